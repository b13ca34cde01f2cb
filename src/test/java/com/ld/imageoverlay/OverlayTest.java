/*
 * Starts the game once for the class with a folder built around edge cases: an unreadable
 * broken.png listed first, a saved entry for a missing gone.png, a .txt file, a disabled blue
 * overlay bound to K, and a malformed sounds.json. The tests then check what the start wrote to
 * overlays.json, read pixels from an F2 screenshot, and press keys through Game. All tests share
 * one running game and its config.
 */
package com.ld.imageoverlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.ld.imageoverlay.client.OverlayScreen;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 3, 5 and 10: start, folder sync, HUD and the per-image hotkey. */
class OverlayTest {
    /**
     * Full alpha matches what BufferedImage.getRGB returns for an opaque pixel.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    @BeforeAll
    static void start() throws Exception {
        Game.clear();
        // Text inside a .png name passes the folder scan, but the texture fails to load.
        Files.writeString(Game.DIR.resolve("broken.png"), "not an image");
        Game.png("red.png", 10, 10, RED);
        Game.png("blue.png", 10, 10, BLUE);
        // Not a .png, so the sync must ignore it.
        Files.writeString(Game.DIR.resolve("notes.txt"), "not an overlay");
        // Saved settings: broken.png fails to load first; blue.png is off and bound to K; gone.png was deleted.
        Files.writeString(Game.DIR.resolve("overlays.json"), "{\"entries\": ["
                + "{\"fileName\": \"broken.png\"}, {\"fileName\": \"gone.png\"},"
                + "{\"fileName\": \"red.png\", \"x\": 100, \"y\": 50, \"scale\": 2.0},"
                + "{\"fileName\": \"blue.png\", \"x\": 300, \"y\": 50, \"enabled\": false, \"boundKey\": 75}]}");
        Files.writeString(Game.DIR.resolve("sounds.json"), "{\"entries\": [");     // malformed: the start goes on
        Game.start();
    }

    @Test
    void startSyncsTheFolderIntoOverlaysJson() throws Exception {
        // Parsed from disk rather than the instance, to check what the start saved.
        OverlayConfig saved = new Gson().fromJson(Files.readString(Game.DIR.resolve("overlays.json")), OverlayConfig.class);
        // gone.png is pruned, notes.txt ignored and the saved order kept; broken.png stays
        // although its texture failed.
        assertEquals(List.of("broken.png", "red.png", "blue.png"), saved.entries.stream().map(e -> e.fileName).toList());
        // Once gone.png is pruned, red.png moves to index 1 and keeps its saved x.
        assertEquals(100, OverlayConfig.getInstance().entries.get(1).x);
    }

    @Test
    void hudDrawsEnabledOverlaysAtTheirPlaceAndScaleAfterAFailedOne() throws Exception {
        BufferedImage frame = Game.screenshot();
        // Red is 10x10 at scale 2.0 from (100, 50), so it covers x 100 to 119 and y 50 to 69; the
        // checks hit both inside corners and the pixels just outside.
        assertEquals(RED, frame.getRGB(100, 50));
        assertEquals(RED, frame.getRGB(119, 69));
        assertTrue(frame.getRGB(120, 70) != RED && frame.getRGB(99, 49) != RED);
        assertTrue(frame.getRGB(305, 55) != BLUE, "a disabled overlay is not drawn");
    }

    @Test
    void boundKeyTogglesOncePerPressAndNotWhileAScreenIsOpen() throws Exception {
        // After pruning, index 2 is blue.png, saved disabled with boundKey 75.
        ImageEntry blue = OverlayConfig.getInstance().entries.get(2);
        // Each press holds K over several ticks yet toggles exactly once: on, then off.
        Game.key("k");
        assertTrue(blue.enabled);
        Game.key("k");
        assertFalse(blue.enabled);

        // With the settings screen open, the next K press must leave blue unchanged.
        Game.key("i");
        assertInstanceOf(OverlayScreen.class, Game.screen());
        Game.key("k");
        assertFalse(blue.enabled);
        Game.key("Escape");
        assertNull(Game.screen());
    }
}
