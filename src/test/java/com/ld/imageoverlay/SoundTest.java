/*
 * Tests the sound screen's buttons and the playback they drive, using three silent WAV tracks and
 * one MP3 listed in sounds.json, plus a malformed overlays.json that the start must survive. A
 * daemon thread polls SoundPlayer.currentFile every 5 ms and records each change with its time, so
 * tests assert on the sequence of tracks, with null meaning no track. After each test the stop
 * button is pressed, the recorded lists are cleared and the current index is reset, so each test
 * starts from silence and plays from t1.
 */
package com.ld.imageoverlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ld.imageoverlay.client.SoundScreen;
import com.ld.imageoverlay.sound.SoundConfig;
import com.ld.imageoverlay.sound.SoundPlayer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 8 and 9: the sound screen's buttons and the playback they drive, on the sound card stand-in. */
class SoundTest {
    /** Each change of the current track (null: none), with the time it was seen. */
    private static final List<String> played = new ArrayList<>();
    /**
     * Parallel to played: times.get(i) is when played.get(i) was seen.
     */
    private static final List<Long> times = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        Game.clear();
        // 44.1 kHz, 16-bit, stereo, signed, little-endian: 4 bytes per frame.
        AudioFormat cd = new AudioFormat(44100, 16, 2, true, false);
        for (String name : List.of("t1.wav", "t2.wav", "t3.wav")) {
            // 264600 bytes make 66150 frames of 4 bytes, 1.5 seconds of silence at 44100 frames a
            // second.
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[264600]), cd, 66150),
                    AudioFileFormat.Type.WAVE, Game.DIR.resolve("sounds").resolve(name).toFile());
        }
        // Copied from the test resources, so the playlist mixes an MP3 in with the WAV files.
        try (InputStream mp3 = SoundTest.class.getResourceAsStream("/tone.mp3")) {
            Files.copy(mp3, Game.DIR.resolve("sounds/tone.mp3"));
        }
        Files.writeString(Game.DIR.resolve("sounds.json"), "{\"entries\": [{\"fileName\": \"t1.wav\"},"
                + "{\"fileName\": \"t2.wav\"}, {\"fileName\": \"t3.wav\"}, {\"fileName\": \"tone.mp3\"}]}");
        Files.writeString(Game.DIR.resolve("overlays.json"), "{");     // malformed: the start goes on
        Game.start();
        // The sound screen is reached as a player would reach it, through the settings screen's
        // Sounds button.
        Game.key("i");
        Game.click(115, 462);               // Sounds
        assertInstanceOf(SoundScreen.class, Game.screen());

        SoundPlayer player = SoundPlayer.getInstance();
        // Records only changes, so a steadily playing track adds one entry and the end of playback
        // adds a null.
        Thread recorder = new Thread(() -> {
            String last = null;
            while (true) {
                String now = player.currentFile();
                // last is assigned inside the call, so the next poll compares against what was
                // just recorded.
                if (!Objects.equals(now, last)) record(last = now);
                try { Thread.sleep(5); } catch (InterruptedException e) { return; }
            }
        });
        recorder.setDaemon(true);
        recorder.start();
    }

    /**
     * Synchronized on the class, like played() and the clearing in stop, so the two appends never
     * interleave with a read or a clear.
     */
    private static synchronized void record(String file) {
        played.add(file);
        times.add(System.currentTimeMillis());
    }

    private static synchronized List<String> played() {
        // Returns a copy, giving assertions a stable snapshot while the recorder keeps adding.
        return new ArrayList<>(played);
    }

    private static void waitForTrack(String file) throws Exception {
        assertTrue(Game.waitFor(() -> Objects.equals(file, SoundPlayer.getInstance().currentFile())), "waiting for " + file);
    }

    @AfterEach
    void stop() throws Exception {
        Game.click(313, 90);                // []
        // Waits until the last change is null, playback over, or nothing was recorded at all.
        assertTrue(Game.waitFor(() -> played().isEmpty() || played().get(played().size() - 1) == null));
        SoundConfig.getInstance().currentIndex = -1;    // as after a new start, so that > plays from t1
        synchronized (SoundTest.class) { played.clear(); times.clear(); }
    }

    @Test
    void playlistPlaysInOrderAndEndsOrWrapsWithRepeat() throws Exception {
        Game.click(9, 54);                  // takes t2 out of the playlist
        Game.click(285, 90);                // > plays the playlist
        assertTrue(Game.waitFor(() -> played().size() == 4));
        // t2 is skipped and, with repeat off, the run ends in null after the last track.
        assertEquals(Arrays.asList("t1.wav", "t3.wav", "tone.mp3", null), played());
        // The gap from tone.mp3 starting to the null after it; over 600 ms shows the MP3 was
        // actually played.
        assertTrue(times.get(3) - times.get(2) > 600, "the MP3 plays to its end");

        // Puts t2 back in the playlist before the repeat run.
        Game.click(9, 54);
        Game.click(385, 140);               // Repeat: ON
        assertTrue(SoundConfig.getInstance().repeat);
        Game.click(100, 76);                // selects t3
        Game.click(310, 115);               // Play selected
        assertTrue(Game.waitFor(() -> played().size() == 8));
        // Entries 0 to 3 are the first run; with repeat on, playing from t3 wraps round to t1 and
        // t2.
        assertEquals(Arrays.asList("t3.wav", "tone.mp3", "t1.wav", "t2.wav"), played().subList(4, 8));
        // Turns repeat off again, so later runs end normally.
        Game.click(385, 140);
    }

    @Test
    void skipPreviousPauseAndStop() throws Exception {
        SoundPlayer player = SoundPlayer.getInstance();
        Game.click(285, 90);
        waitForTrack("t1.wav");
        Game.click(341, 90);                // >|
        waitForTrack("t2.wav");
        Game.click(257, 90);                // |<
        assertTrue(Game.waitFor(() -> played().size() == 3));
        // Previous from t2 returns to t1, the third recorded change.
        assertEquals("t1.wav", played().get(2));

        Thread.sleep(500);                  // the track's line opens a moment after it is current
        Game.click(285, 90);                // ||
        // The same button pauses during playback and resumes once paused.
        assertTrue(Game.waitFor(player::isPaused));
        // Two seconds outlast a 1.5-second track, so still being on t1 shows the pause held.
        Thread.sleep(2000);
        assertEquals("t1.wav", player.currentFile());
        Game.click(285, 90);                // >
        assertTrue(Game.waitFor(() -> !player.isPaused()));
        // Resumed, t1 finishes and playback moves on to t2.
        waitForTrack("t2.wav");
        Game.click(313, 90);                // []
        assertTrue(Game.waitFor(() -> !player.isPlaying()));
    }

    @Test
    void playSelectedDuringPlaybackPlaysTheSelectedTrack() throws Exception {
        Game.click(285, 90);
        waitForTrack("t1.wav");
        Game.click(100, 76);                // selects t3
        Game.click(310, 115);               // Play selected
        // The old loop ends (null) as the new one starts: no track comes between the two.
        assertTrue(Game.waitFor(() -> played().contains("t3.wav")));
        // Nulls are filtered out because the old loop's end may be recorded between the two; the
        // non-null sequence shows no other track played.
        assertEquals(List.of("t1.wav", "t3.wav"), played().stream().filter(Objects::nonNull).toList());
    }
}
