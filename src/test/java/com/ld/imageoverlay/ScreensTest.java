/*
 * Drives the settings screen and the drag screen through real clicks and key presses on a game
 * started with two overlays, a.png at the origin and d.png at (200, 100). Each test checks both
 * the live entries and what overlays.json holds after its screen closes. Click coordinates are
 * window pixels taken from the screens' fixed layout; the bottom-row clicks at y 462 fall in
 * buttons placed 28 pixels above the bottom edge.
 */
package com.ld.imageoverlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.Gson;
import com.ld.imageoverlay.client.OverlayDragScreen;
import com.ld.imageoverlay.client.OverlayScreen;
import com.ld.imageoverlay.client.OverlayTextureManager;
import com.ld.imageoverlay.client.SoundScreen;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 4, 6 and 7: keys I and O, the settings screen and the drag screen. */
class ScreensTest {

    @BeforeAll
    static void start() throws Exception {
        Game.clear();
        Game.png("a.png", 10, 10, 0xFF0000);
        // d.png is 20x20, leaving room to grab it at an offset.
        Game.png("d.png", 20, 20, 0x00FF00);
        Files.writeString(Game.DIR.resolve("overlays.json"), "{\"entries\": [{\"fileName\": \"a.png\"},"
                + "{\"fileName\": \"d.png\", \"x\": 200, \"y\": 100}]}");
        Game.start();
    }

    /**
     * Parsed afresh on each call, so it shows what the last save wrote, not the live entry.
     */
    private static ImageEntry saved(int index) throws Exception {
        return new Gson().fromJson(Files.readString(Game.DIR.resolve("overlays.json")), OverlayConfig.class).entries.get(index);
    }

    @Test
    void settingsScreenTogglesBindsScalesReloadsAndSavesOnClose() throws Exception {
        ImageEntry a = OverlayConfig.getInstance().entries.get(0);
        Game.key("i");
        assertInstanceOf(OverlayScreen.class, Game.screen());

        Game.click(9, 32);                  // the dot of the first row
        assertFalse(a.enabled);
        Game.click(100, 32);                // selects the row
        Game.click(300, 55);                // Key: none
        Game.key("j");
        assertEquals(74, a.boundKey);       // GLFW_KEY_J
        Game.click(300, 55);
        Game.key("Escape");                 // unbinds instead of closing
        assertEquals(-1, a.boundKey);
        assertInstanceOf(OverlayScreen.class, Game.screen());
        Game.click(340, 95);                // the middle of the scale slider
        // The slider spans x 245 to 435, so x 340 is its midpoint, 0.5 * 4 = 2.0; the tolerance
        // allows for the exact pixel mapping.
        assertEquals(2.0f, a.scale, 0.05f);

        Game.png("new.png", 5, 5, 0x0000FF);
        Game.click(40, 462);                // Reload
        // The new file is appended after a.png and d.png, so it lands at index 2, and Reload has
        // loaded its texture.
        assertEquals("new.png", OverlayConfig.getInstance().entries.get(2).fileName);
        assertNotNull(OverlayTextureManager.getInstance().get("new.png"));

        Game.click(115, 462);               // Sounds
        assertInstanceOf(SoundScreen.class, Game.screen());
        // Esc leaves the sound screen, so the settings screen is reopened with I.
        Game.key("Escape");

        Game.key("i");
        Game.click(809, 462);               // Close
        assertNull(Game.screen());
        // Read from the file, so the toggle and the scale are shown to have been saved.
        assertFalse(saved(0).enabled);
        assertEquals(2.0f, saved(0).scale, 0.05f);
    }

    @Test
    void dragScreenMovesAnOverlayAndSavesItOnClose() throws Exception {
        Game.key("o");
        assertInstanceOf(OverlayDragScreen.class, Game.screen());
        // Grabs d.png 5 pixels inside its top-left corner and moves 120 right and 70 down, taking
        // the corner from (200, 100) to (320, 170).
        Game.drag(205, 105, 120, 70);
        ImageEntry d = OverlayConfig.getInstance().entries.get(1);
        assertEquals(320, d.x);
        assertEquals(170, d.y);
        // Esc closes through the drag screen's close, which saves.
        Game.key("Escape");
        assertNull(Game.screen());
        assertEquals(320, saved(1).x);
        assertEquals(170, saved(1).y);
    }
}
