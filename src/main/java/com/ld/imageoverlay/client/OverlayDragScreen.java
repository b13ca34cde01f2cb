/*
 * Lets the player move overlays with the mouse. Rendering frames each enabled overlay that has a
 * loaded texture and labels it with its file name. A press picks the topmost overlay under the
 * cursor, dragging moves it and release drops it. Positions go straight into the shared
 * OverlayConfig entries, so the HUD shows them at once, and closing saves them. Bounds come from
 * OverlayHudRenderer.scaled, the size the HUD draws, so frames and hit tests match the image.
 */
package com.ld.imageoverlay.client;

import com.ld.imageoverlay.ImageEntry;
import com.ld.imageoverlay.OverlayConfig;

import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Drag screen: each enabled overlay gets a frame and can be moved with the mouse.
 * The HUD keeps drawing the overlays under it, so they move while dragged.
 */
public class OverlayDragScreen extends class_437 {

    /**
     * The shared singleton, so edits here are the live settings.
     */
    private final OverlayConfig cfg;

    /**
     * The grabbed entry, or null; set on a hit, cleared on release.
     */
    private ImageEntry dragging;
    /** Where the overlay was grabbed, relative to its top-left corner. */
    private double grabX, grabY;

    public OverlayDragScreen() {
        super(class_2561.method_43470("Move Overlays"));
        cfg = OverlayConfig.getInstance();
    }

    @Override
    protected void method_25426() {
        rebuildWidgets();
    }

    private void rebuildWidgets() {
        method_37067();
        // Centres the 70-pixel Done button: its left edge is half the width minus 35.
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), btn -> method_25419())
                .method_46434(field_22789 / 2 - 35, field_22790 - 28, 70, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25303(field_22793, "Drag an overlay to move it. Esc or Done saves.", 5, field_22790 - 45, 0xFFFFFFFF);
        for (ImageEntry e : cfg.entries) {
            OverlayTextureManager.Texture t = OverlayTextureManager.getInstance().get(e.fileName);
            if (!e.enabled || t == null) continue;
            // Right and bottom edges are exclusive: a 10x10 texture at scale 2.0 placed at (100,
            // 50) gives x2 = 120 and y2 = 70.
            int x2 = e.x + OverlayHudRenderer.scaled(t.width(), e), y2 = e.y + OverlayHudRenderer.scaled(t.height(), e);
            // The grabbed overlay's frame and label turn yellow.
            int color = e == dragging ? 0xFFFFFF00 : 0xFFFFFFFF;
            // Frame
            context.method_25294(e.x - 1, e.y - 1, x2 + 1, e.y, color);
            // Each bar lies one pixel outside the image, so the frame never covers its pixels.
            context.method_25294(e.x - 1, y2, x2 + 1, y2 + 1, color);
            context.method_25294(e.x - 1, e.y, e.x, y2, color);
            context.method_25294(x2, e.y, x2 + 1, y2, color);
            // The label sits 11 pixels above the image's top edge, just over the frame.
            context.method_25303(field_22793, e.fileName, e.x, e.y - 11, color);
        }
        // super runs after the frames, so the Done button draws over them.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Widgets see the click first, so Done wins over an overlay under it.
        if (super.method_25402(click, doubled)) return true;
        double mouseX = click.comp_4798(), mouseY = click.comp_4799();
        // The last one drawn is on top, so it is grabbed first.
        List<ImageEntry> entries = cfg.entries;
        for (int i = entries.size() - 1; i >= 0; i--) {
            ImageEntry e = entries.get(i);
            OverlayTextureManager.Texture t = OverlayTextureManager.getInstance().get(e.fileName);
            if (!e.enabled || t == null) continue;
            // Same half-open bounds as the frame: a press at (205, 105) on a 20x20 overlay at
            // (200, 100) hits it with a grab offset of (5, 5).
            if (mouseX >= e.x && mouseX < e.x + OverlayHudRenderer.scaled(t.width(), e)
                    && mouseY >= e.y && mouseY < e.y + OverlayHudRenderer.scaled(t.height(), e)) {
                dragging = e;
                grabX = mouseX - e.x;
                grabY = mouseY - e.y;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        // With nothing grabbed, the drag goes to the widgets.
        if (dragging == null) return super.method_25403(click, deltaX, deltaY);
        // Subtracting the grab offset keeps the grabbed point under the cursor: offset (5, 5) and
        // a cursor at (325, 175) put the overlay at (320, 170).
        dragging.x = (int) Math.round(click.comp_4798() - grabX);
        dragging.y = (int) Math.round(click.comp_4799() - grabY);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Cleared before super, so a release always ends the drag, even one super handles.
        dragging = null;
        return super.method_25406(click);
    }

    /** Esc and Done both close through here, so the new positions are always saved. */
    @Override
    public void method_25419() {
        // Saving before super closes writes the moved positions to overlays.json.
        cfg.save();
        super.method_25419();
    }

    @Override public boolean method_25421() { return false; }
}
