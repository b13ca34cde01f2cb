/*
 * Settings screen for the overlays. A scrollable list on the left shows each entry with an on/off
 * dot, and a panel on the right edits the selected entry's hotkey and scale. rebuildWidgets clears
 * and recreates every widget whenever the selection, the key prompt or the list changes, because
 * the key button's label and the slider belong to one entry. Drawing, clicking and scrolling use
 * the same row geometry, 22-pixel rows from y 22, so a row's hit area matches where it is drawn.
 * Edits go straight into the shared OverlayConfig entries, and Reload and Close save them.
 */
package com.ld.imageoverlay.client;

import com.ld.imageoverlay.ImageEntry;
import com.ld.imageoverlay.OverlayConfig;

import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Overlay settings screen.
 * All panels and buttons use fixed computed positions, as in {@link SoundScreen}.
 */
public class OverlayScreen extends class_437 {

    private static final int LIST_X = 5;
    private static final int LIST_W = 230;
    private static final int LIST_RIGHT = LIST_X + LIST_W;

    /**
     * The list ends at x 235 and the panel starts at 245, so the 190-wide panel widgets span 245
     * to 435.
     */
    private static final int PANEL_X = LIST_RIGHT + 10;

    /**
     * A row draws 20 pixels of background plus a 2-pixel gap; the click mapping divides by the
     * full 22.
     */
    private static final int ROW_H = 22;

    /** Largest scale the slider sets, at its right end. */
    private static final float MAX_SCALE = 4.0f;

    private final OverlayConfig cfg;

    /**
     * Index of the first row shown; the scroll handler keeps it between 0 and the last entry
     * index.
     */
    private int scrollOffset = 0;
    /**
     * -1 means nothing is selected; every use checks it against the current size, since Reload can
     * shrink the list.
     */
    private int selectedIndex = -1;

    /** True after the key button is clicked, until the next key press binds (or Esc unbinds) the key. */
    private boolean waitingForKey = false;

    public OverlayScreen() {
        super(class_2561.method_43470("Image Overlays"));
        cfg = OverlayConfig.getInstance();
    }

    @Override
    protected void method_25426() {
        rebuildWidgets();
    }

    private void rebuildWidgets() {
        // Clearing first keeps repeated rebuilds from stacking duplicate widgets.
        method_37067();

        method_37063(class_4185.method_46430(class_2561.method_43470("Reload"), btn -> {
            // Order matters: the sync adds and prunes entries, save writes that list, and
            // reloadAll loads textures for it; the rebuild then binds the panel to whatever entry
            // now sits at selectedIndex.
            cfg.syncWithDisk(); cfg.save();
            OverlayTextureManager.getInstance().reloadAll();
            rebuildWidgets();
        }).method_46434(LIST_X, field_22790 - 28, 70, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Sounds"),
                btn -> field_22787.method_1507(new SoundScreen()))
                .method_46434(LIST_X + 75, field_22790 - 28, 70, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), btn -> {
            // Close writes the settings before it leaves the screen.
            cfg.save(); method_25419();
        }).method_46434(field_22789 - 80, field_22790 - 28, 70, 20).method_46431());

        if (selectedIndex >= 0 && selectedIndex < cfg.entries.size()) {
            ImageEntry entry = cfg.entries.get(selectedIndex);
            // While waiting, the label becomes the prompt, which is why the click handler
            // rebuilds.
            String key = waitingForKey ? "press a key (Esc: none)" : keyName(entry.boundKey);
            method_37063(class_4185.method_46430(class_2561.method_43470("Key: " + key), btn -> {
                waitingForKey = true; rebuildWidgets();
            }).method_46434(PANEL_X, 45, 190, 20).method_46431());

            // The slider holds this entry object, so its changes land in the config directly.
            method_37063(new ScaleSlider(PANEL_X, 85, 190, 20, entry));
        }
    }

    private static String keyName(int key) {
        // -1 is the stored value for no binding.
        if (key == -1) return "none";
        String name = GLFW.glfwGetKeyName(key, 0);
        // Keys with a printable name show in capitals, so J (code 74) shows as J; keys without one
        // show as # and the code.
        return name != null ? name.toUpperCase() : "#" + key;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Dims the whole screen, then draws the list backdrop down to 35 pixels above the bottom,
        // clear of the buttons at height - 28.
        context.method_25294(0, 0, field_22789, field_22790, 0xAA000000);
        context.method_25294(LIST_X, 5, LIST_RIGHT, field_22790 - 35, 0x88000000);
        context.method_25303(field_22793, "Images", LIST_X + 5, 8, 0xFFFFFFFF);

        List<ImageEntry> entries = cfg.entries;
        int visibleStart = 22;
        int visibleEnd = field_22790 - 40;

        // The clip cuts a partly visible row at the list's edge instead of letting it spill over.
        context.method_44379(LIST_X, visibleStart, LIST_RIGHT, visibleEnd);
        for (int i = 0; i < entries.size(); i++) {
            // Row i sits i - scrollOffset rows below the top; with scrollOffset 1, row 0 is drawn
            // at y 0, clipped away, and row 3 at y 66.
            int drawY = visibleStart + (i - scrollOffset) * ROW_H;
            // Rows wholly above the list or starting below it are skipped; one partly above is
            // kept for the clip to trim.
            if (drawY < visibleStart - ROW_H || drawY > visibleEnd) continue;

            ImageEntry e = entries.get(i);
            // The hover band is 2 pixels shorter than ROW_H, matching the drawn background.
            boolean hovered = mouseX >= LIST_X+3 && mouseX <= LIST_RIGHT-3
                    && mouseY >= drawY && mouseY < drawY + ROW_H - 2;
            // Selection takes priority over hover.
            int bg = i == selectedIndex ? 0xCC4466AA : hovered ? 0xCC333333 : 0xCC1A1A1A;
            context.method_25294(LIST_X+3, drawY, LIST_RIGHT-3, drawY + ROW_H - 2, bg);

            // Toggle dot
            context.method_25294(LIST_X+6, drawY+7, LIST_X+13, drawY+14,
                    e.enabled ? 0xFF44FF44 : 0xFF666666);

            // Text starts 17 pixels in and stays 5 pixels clear of the right edge, leaving 208
            // pixels.
            int maxW = LIST_W - 17 - 5;
            String name = e.fileName;
            // A long name is cut to 10 pixels less than that, leaving room for the two dots
            // appended.
            if (field_22793.method_1727(name) > maxW)
                name = field_22793.method_27523(name, maxW - 10) + "..";
            context.method_25303(field_22793, name, LIST_X + 17, drawY + 6, 0xFFFFFFFF);
        }
        // Ends the clip so the panel draws unclipped.
        context.method_44380();

        // Right panel
        context.method_25294(PANEL_X - 5, 5, field_22789 - 5, field_22790 - 35, 0x88000000);
        context.method_25303(field_22793, "Overlay", PANEL_X, 10, 0xFFFFFFFF);
        // Checked against the current size, since Reload can shrink the list under a stale index.
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
            context.method_25303(field_22793, entries.get(selectedIndex).fileName, PANEL_X, 25, 0xFF44FF44);
            context.method_25303(field_22793, "Scale:", PANEL_X, 73, 0xFFCCCCCC);
        } else {
            context.method_25303(field_22793, "Select an image.", PANEL_X, 25, 0xFFAAAAAA);
        }

        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798(), mouseY = click.comp_4799();
        int visibleStart = 22;
        if (mouseX >= LIST_X + 3 && mouseX <= LIST_RIGHT - 3
                && mouseY >= visibleStart && mouseY < field_22790 - 40) {
            // A click at y 32 with scrollOffset 0 gives (32 - 22) / 22 = 0, the first row; the
            // full 22-pixel height is used, so the 2-pixel gap counts toward the row above it.
            int i = (int)((mouseY - visibleStart) / ROW_H) + scrollOffset;
            // Clicks below the last entry fall through to super; within a row, x up to 19 is the
            // dot column.
            if (i >= 0 && i < cfg.entries.size()) {
                // The dot column toggles the overlay; the rest of the row selects it.
                if (mouseX <= LIST_X + 14) cfg.entries.get(i).enabled = !cfg.entries.get(i).enabled;
                else { selectedIndex = i; waitingForKey = false; rebuildWidgets(); }
                // Handled either way, so super never sees a click on a row; a toggle needs no
                // rebuild because the dot is drawn each frame.
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only scrolling over the list's x range counts; the cast to int drops fractional amounts,
        // so 0.5 scrolls nothing.
        if (mouseX >= LIST_X && mouseX <= LIST_RIGHT) {
            // A negative amount raises the offset, so from 2 with -1 it becomes 3; the inner max
            // keeps the upper bound at 0 for an empty list.
            scrollOffset = Math.max(0, Math.min(scrollOffset - (int) verticalAmount, Math.max(0, cfg.entries.size()-1)));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // A key is taken only while waiting with a valid selection; otherwise super handles it.
        if (waitingForKey && selectedIndex >= 0 && selectedIndex < cfg.entries.size()) {
            // Esc while waiting unbinds the key instead of closing the screen.
            int key = input.comp_4795();
            // Any other key is stored as its code, even one already bound to another entry.
            cfg.entries.get(selectedIndex).boundKey = key == GLFW.GLFW_KEY_ESCAPE ? -1 : key;
            waitingForKey = false;
            // Rebuilding relabels the key button with the new binding.
            rebuildWidgets();
            return true;
        }
        return super.method_25404(input);
    }

    @Override public boolean method_25421() { return false; }

    // ── Slider ────────────────────────────────────────────────────────────────

    private static class ScaleSlider extends class_357 {
        private final ImageEntry entry;

        ScaleSlider(int x, int y, int w, int h, ImageEntry entry) {
            // The start position is scale over MAX_SCALE, so scale 2.0 places the handle at 0.5.
            super(x, y, w, h, label(entry.scale), entry.scale / MAX_SCALE);
            this.entry = entry;
        }
        private static class_2561 label(float scale) {
            return class_2561.method_43470(String.format("Scale: %.2fx", scale));
        }
        @Override protected void method_25346() {
            // Reads the entry rather than the slider, so the label shows the stored scale with its
            // floor applied.
            method_25355(label(entry.scale));
        }
        /**
         * Writes the slider value straight into the entry's scale, never below 0.1.
         */
        @Override protected void method_25344() {
            // The middle position gives 0.5 * 4 = 2.0; the left end gives 0, which the floor
            // raises to 0.1.
            entry.scale = Math.max(0.1f, (float) field_22753 * MAX_SCALE);
        }
    }
}
