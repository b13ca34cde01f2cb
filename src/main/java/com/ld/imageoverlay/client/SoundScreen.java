/*
 * Shows the sound playlist screen: a scrollable track list on the left and playback controls on
 * the right, both working on the shared SoundConfig and SoundPlayer singletons. The constructor
 * syncs the config with the sounds folder and registers a track-change callback that updates the
 * now-playing label; closing swaps that callback for a no-op. rebuildWidgets recreates every
 * control from current state and runs again after a reload, a track selection or play/pause, so
 * labels and the track slider follow state. List clicks and scrolls are mapped by hand with the
 * same row geometry the render method uses.
 */
package com.ld.imageoverlay.client;

import com.ld.imageoverlay.sound.SoundConfig;
import com.ld.imageoverlay.sound.SoundEntry;
import com.ld.imageoverlay.sound.SoundPlayer;

import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Sound screen.
 * All panels and buttons use fixed computed positions.
 * Slider track volumes write directly to SoundEntry.volume.
 */
public class SoundScreen extends class_437 {

    private static final int LIST_X = 5;
    private static final int LIST_W = 230;
    /**
     * LIST_RIGHT is 235, so PANEL_X is 245, leaving a 10-pixel gap between list and panel.
     */
    private static final int LIST_RIGHT = LIST_X + LIST_W;

    private static final int PANEL_X = LIST_RIGHT + 10;

    /**
     * Rows are filled 20 pixels tall, leaving a 2-pixel gap, and the click handler divides by this
     * same height.
     */
    private static final int ROW_H = 22;

    private final SoundConfig cfg;
    private final SoundPlayer player;

    /**
     * Counts rows, not pixels; the scroll handler clamps it to between 0 and the last entry index.
     */
    private int scrollOffset = 0;
    /**
     * Indexes cfg.entries (all entries, not just playlist ones); -1 means nothing selected, and
     * each use re-checks it against the list size because Reload can shrink the list.
     */
    private int selectedIndex = -1;

    private String nowPlaying = "—";

    public SoundScreen() {
        super(class_2561.method_43470("Sound Playlist"));
        cfg = SoundConfig.getInstance();
        player = SoundPlayer.getInstance();
        cfg.syncWithDisk();

        player.setOnTrackChange(file -> nowPlaying = file != null ? file : "—");
        // The callback only fires on later changes, so a track already playing is read once here.
        if (player.currentFile() != null) nowPlaying = player.currentFile();
    }

    @Override
    protected void method_25426() {
        rebuildWidgets();
    }

    private void rebuildWidgets() {
        method_37067();

        method_37063(class_4185.method_46430(class_2561.method_43470("Reload"), btn -> {
            // Rebuilding after the sync drops the track slider if the selected index is now past
            // the end of the list.
            cfg.syncWithDisk(); cfg.save(); rebuildWidgets();
        }).method_46434(LIST_X, field_22790 - 28, 70, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), btn -> {
            // Saving on Close writes inPlaylist toggles and track volumes changed here; shuffle
            // and repeat are transient and are not stored.
            cfg.save(); method_25419();
        }).method_46434(field_22789 - 80, field_22790 - 28, 70, 20).method_46431());

        // Transport buttons are 24 wide with 4-pixel gaps, so they sit at x 245, 273, 301 and 329.
        int cx = PANEL_X, cy = 80;

        method_37063(class_4185.method_46430(class_2561.method_43470("|<"), btn -> player.previous())
                .method_46434(cx, cy, 24, 20).method_46431());

        // The label is fixed when the widget is built, which is why the handler calls
        // rebuildWidgets to refresh it.
        method_37063(class_4185.method_46430(
                class_2561.method_43470(player.isPaused() ? ">" : "||"),
                btn -> {
                    if (player.isPlaying()) player.togglePause();
                    else player.playAll();
                    rebuildWidgets();
                }).method_46434(cx + 28, cy, 24, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("[]"), btn -> player.stop())
                .method_46434(cx + 56, cy, 24, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470(">|"), btn -> player.skip())
                .method_46434(cx + 84, cy, 24, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Play selected"), btn -> {
                    if (selectedIndex >= 0 && selectedIndex < cfg.entries.size())
                        player.playEntry(selectedIndex);
                }).method_46434(cx, cy + 25, 130, 20).method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43470("Shuffle: " + (cfg.shuffle ? "ON" : "OFF")),
                btn -> { cfg.shuffle = !cfg.shuffle;
                    // Shuffle and Repeat relabel their own button instead of rebuilding the whole
                    // screen.
                    btn.method_25355(class_2561.method_43470("Shuffle: " + (cfg.shuffle ? "ON" : "OFF"))); })
                .method_46434(cx, cy + 50, 90, 20).method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43470("Repeat: " + (cfg.repeat ? "ON" : "OFF")),
                btn -> { cfg.repeat = !cfg.repeat;
                    btn.method_25355(class_2561.method_43470("Repeat: " + (cfg.repeat ? "ON" : "OFF"))); })
                .method_46434(cx + 95, cy + 50, 90, 20).method_46431());

        // Master volume slider
        method_37063(new VolumeSlider(cx, cy + 75, 190, 20, player));

        // Track volume slider, only when a track is selected
        if (selectedIndex >= 0 && selectedIndex < cfg.entries.size()) {
            // Placed at cy + 100 = 180, under the "Track vol:" label drawn at y 168.
            method_37063(new TrackVolumeSlider(cx, cy + 100, 190, 20, cfg.entries.get(selectedIndex)));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xAA000000);
        context.method_25294(LIST_X, 5, LIST_RIGHT, field_22790 - 35, 0x88000000);
        context.method_25303(field_22793, "Tracks", LIST_X + 5, 8, 0xFFFFFFFF);

        List<SoundEntry> entries = cfg.entries;
        int visibleStart = 22;
        int visibleEnd = field_22790 - 40;

        // Row drawing is bracketed by this call with the list rectangle and method_44380 below.
        context.method_44379(LIST_X, visibleStart, LIST_RIGHT, visibleEnd);

        for (int i = 0; i < entries.size(); i++) {
            // With scrollOffset 2, entry 5 lands at 22 + 3 * 22 = 88; entries above the offset get
            // smaller y values and are dropped by the next check.
            int drawY = visibleStart + (i - scrollOffset) * ROW_H;
            // Allows one partly visible row just above visibleStart and skips everything further
            // up or past visibleEnd.
            if (drawY < visibleStart - ROW_H || drawY > visibleEnd) continue;

            SoundEntry e = entries.get(i);
            boolean selected = i == selectedIndex;
            boolean hovered = mouseX >= LIST_X+3 && mouseX <= LIST_RIGHT-3
                    && mouseY >= drawY && mouseY < drawY + ROW_H - 2;
            // currentFile may be null, and equals then gives false, so no row is marked current.
            boolean isCurrent = e.fileName.equals(player.currentFile());

            // Colour priority is current track, then selected, then hovered, then the default.
            int bg = isCurrent ? 0xCC226622 : selected ? 0xCC4466AA :
                    hovered  ? 0xCC333333 : 0xCC1A1A1A;
            context.method_25294(LIST_X+3, drawY, LIST_RIGHT-3, drawY + ROW_H - 2, bg);

            // Toggle dot
            context.method_25294(LIST_X+6, drawY+7, LIST_X+13, drawY+14,
                    e.inPlaylist ? 0xFF44FF44 : 0xFF666666);

            // Now playing indicator
            if (isCurrent) {
                // Yellow while paused, green while playing.
                context.method_25294(LIST_X+16, drawY+7, LIST_X+23, drawY+14,
                        player.isPaused() ? 0xFFFFFF00 : 0xFF00FF00);
            }

            int nameX = LIST_X + 27;
            // Width left for the name: 230 - 27 - 5 = 198 pixels.
            int maxW = LIST_W - 27 - 5;
            if (maxW > 10) {
                String name = e.fileName;
                // Cuts the name to 10 pixels under the limit to leave room for the appended "..".
                if (field_22793.method_1727(name) > maxW)
                    name = field_22793.method_27523(name, maxW - 10) + "..";
                context.method_25303(field_22793, name, nameX, drawY + 6, 0xFFFFFFFF);
            }
        }

        context.method_44380();

        // Right panel
        context.method_25294(PANEL_X - 5, 5, field_22789 - 5, field_22790 - 35, 0x88000000);
        context.method_25303(field_22793, "Playback", PANEL_X, 10, 0xFFFFFFFF);
        context.method_25303(field_22793, "Now playing:", PANEL_X, 30, 0xFFAAAAAA);

        String np = nowPlaying;
        // Available width runs from PANEL_X to 10 pixels short of the screen edge, and the cut
        // leaves exactly the width of "..." for the suffix.
        int maxNpW = field_22789 - PANEL_X - 10;
        if (field_22793.method_1727(np) > maxNpW)
            np = field_22793.method_27523(np, maxNpW - field_22793.method_1727("...")) + "...";
        context.method_25303(field_22793, np, PANEL_X, 42, 0xFF44FF44);

        context.method_25303(field_22793, "Transport:", PANEL_X, 68, 0xFFAAAAAA);
        // These labels sit 12 pixels above the sliders at cy + 75 = 155 and cy + 100 = 180.
        context.method_25303(field_22793, "Master vol:", PANEL_X, 143, 0xFFCCCCCC);

        if (selectedIndex >= 0 && selectedIndex < cfg.entries.size())
            context.method_25303(field_22793, "Track vol:", PANEL_X, 168, 0xFFCCCCCC);

        // The superclass draws last, so the widgets appear over the panels filled above.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798(), mouseY = click.comp_4799();
        int visibleStart = 22;
        if (mouseX >= LIST_X + 3 && mouseX <= LIST_RIGHT - 3
                && mouseY >= visibleStart && mouseY < field_22790 - 40) {
            // Inverse of the render formula: with scrollOffset 1, mouseY 80 gives (80 - 22) / 22 =
            // 2, plus 1, so entry 3.
            int i = (int)((mouseY - visibleStart) / ROW_H) + scrollOffset;
            if (i >= 0 && i < cfg.entries.size()) {
                // Clicks up to x 23 cover the dot and flip inPlaylist; clicks further right select
                // the row and rebuild so the track slider appears.
                if (mouseX <= LIST_X + 18) cfg.entries.get(i).inPlaylist = !cfg.entries.get(i).inPlaylist;
                else { selectedIndex = i; rebuildWidgets(); }
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseX >= LIST_X && mouseX <= LIST_RIGHT) {
            // One wheel unit scrolls one row; the int cast drops fractions, and an empty list
            // clamps the offset to 0.
            scrollOffset = Math.max(0, Math.min(scrollOffset - (int) verticalAmount, Math.max(0, cfg.entries.size()-1)));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /** The player no longer updates this screen once it is closed. */
    @Override
    public void method_25419() {
        // Keeps the player from writing nowPlaying on a screen that is no longer shown.
        player.setOnTrackChange(file -> {});
        super.method_25419();
    }

    @Override public boolean method_25421() { return false; }

    // ── Sliders ───────────────────────────────────────────────────────────────

    private static class VolumeSlider extends class_357 {
        private final SoundPlayer player;

        VolumeSlider(int x, int y, int w, int h, SoundPlayer player) {
            // Starts at the player's current volume; the label rounds the percentage, so 0.755
            // shows as 76%.
            super(x, y, w, h,
                    class_2561.method_43470("Master Vol: " + Math.round(player.getVolume()*100) + "%"),
                    player.getVolume());
            this.player = player;
        }
        @Override protected void method_25346() {
            // The label is recomputed from field_22753 each time this runs.
            method_25355(class_2561.method_43470("Master Vol: " + Math.round(field_22753*100) + "%"));
        }
        @Override protected void method_25344() {
            // Hands field_22753 to the player as a float.
            player.setVolume((float) field_22753);
        }
    }

    private static class TrackVolumeSlider extends class_357 {
        private final SoundEntry entry;

        TrackVolumeSlider(int x, int y, int w, int h, SoundEntry entry) {
            super(x, y, w, h,
                    class_2561.method_43470("Track Vol: " + Math.round(entry.volume*100) + "%"),
                    entry.volume); // start at current value
            this.entry = entry;
        }
        @Override protected void method_25346() {
            method_25355(class_2561.method_43470("Track Vol: " + Math.round(field_22753*100) + "%"));
        }
        /**
         * Writes the slider value straight into the entry's volume.
         */
        @Override protected void method_25344() {
            // The new value reaches sounds.json only when Close saves the config.
            entry.volume = (float) field_22753;
        }
    }
}
