package com.ld.imageoverlay.sound;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays the configured playlist on a background thread.
 *
 * <p>Uses {@link AudioSystem} for format detection. Per-track volume is
 * applied in software to the PCM bytes before writing to the line; master
 * volume is applied through the line's MASTER_GAIN control when available.
 */
public class SoundPlayer {

    private static final Logger LOGGER = LoggerFactory.getLogger("imageoverlay/sound");

    static {
        try {
            // Loading this class is only a probe; when it is absent, MP3 support is logged as
            // missing and other formats still play.
            Class.forName("javazoom.spi.mpeg.sampled.file.MpegAudioFileReader");
        } catch (ClassNotFoundException e) {
            LOGGER.warn("MP3 SPI not found \u2014 MP3 files will not play. ({})", e.getMessage());
        }
    }

    // ── Singleton ─────────────────────────────────────────────────

    private static SoundPlayer instance;

    public static SoundPlayer getInstance() {
        if (instance == null) instance = new SoundPlayer();
        return instance;
    }

    private SoundPlayer() {
        cfg = SoundConfig.getInstance();
    }

    // ── Fields ────────────────────────────────────────────────────

    private final SoundConfig cfg;

    private final ExecutorService executor =
        Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "imageoverlay-sound");
            // As a daemon thread, playback does not keep the JVM alive.
            t.setDaemon(true);
            return t;
        });

    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    private final AtomicBoolean skipRequested = new AtomicBoolean(false);
    private final AtomicBoolean paused        = new AtomicBoolean(false);

    private volatile float masterVolume = 1.0f;   // 0.0 – 1.0
    private volatile boolean playing    = false;
    private volatile String currentFile = null;

    private Future<?> playFuture;

    private SourceDataLine activeLine;

    private Consumer<String> onTrackChange = s -> {};

    private final Random rng = new Random();

    // ── Track change listener ─────────────────────────────────────

    public void setOnTrackChange(Consumer<String> cb) {
        this.onTrackChange = cb;
    }

    // ── Public API ────────────────────────────────────────────────

    /**
     * Play the entry at config-index {@code cfgIndex}.
     * If the entry is not in the playlist, it is added to the playlist first
     * and playback begins from that position within the playlist.
     */
    public void playEntry(int cfgIndex) {
        List<SoundEntry> all = cfg.entries;
        if (cfgIndex < 0 || cfgIndex >= all.size()) return;
        SoundEntry target = all.get(cfgIndex);

        // Ensure it is in the playlist
        List<SoundEntry> pl = cfg.playlistEntries();
        int plIdx = pl.indexOf(target);
        if (plIdx < 0) {
            target.inPlaylist = true;       // auto-add to playlist
            // Setting inPlaylist changes what playlistEntries returns, so the list is fetched
            // again.
            pl = cfg.playlistEntries();
            plIdx = pl.indexOf(target);
        }
        if (plIdx >= 0) play(plIdx);
    }

    public void play(int playlistIndex) {
        List<SoundEntry> pl = cfg.playlistEntries();
        if (pl.isEmpty()) return;
        cfg.currentIndex = Math.max(0, Math.min(playlistIndex, pl.size() - 1));
        startPlayback();
    }

    public void playAll() {
        List<SoundEntry> pl = cfg.playlistEntries();
        if (pl.isEmpty()) return;
        if (cfg.currentIndex < 0 || cfg.currentIndex >= pl.size()) cfg.currentIndex = 0;
        startPlayback();
    }

    public void stop() {
        stopRequested.set(true);
        closeActiveLine();
        if (playFuture != null) playFuture.cancel(true);
        playing     = false;
        currentFile = null;
        onTrackChange.accept(null);
    }

    public void skip() {
        skipRequested.set(true);
        closeActiveLine();
    }

    public void previous() {
        List<SoundEntry> pl = cfg.playlistEntries();
        if (pl.isEmpty()) return;
        // Adding size before the modulo keeps the result non-negative; from index 0 of 5 it wraps
        // to 4.
        cfg.currentIndex = (cfg.currentIndex - 1 + pl.size()) % pl.size();
        skipRequested.set(true);
        closeActiveLine();
    }

    public void togglePause() {
        SourceDataLine line = activeLine;
        if (line == null) return;
        if (paused.get()) {
            line.start();
            paused.set(false);
        } else {
            line.stop();
            paused.set(true);
        }
    }

    public void setVolume(float v) {
        masterVolume = Math.max(0f, Math.min(1f, v));
        applyVolumeToLine();
    }

    public float getVolume()      { return masterVolume; }
    public boolean isPlaying()    { return playing; }
    public boolean isPaused()     { return paused.get(); }
    public String currentFile()   { return currentFile; }

    // ── Internal playback ─────────────────────────────────────────

    private void startPlayback() {
        // The old loop is told to stop first, so it ends without moving currentIndex on. The stop
        // and skip flags are reset by the new task, which runs only after the old one has ended.
        stopRequested.set(true);
        paused.set(false);
        closeActiveLine();
        // cancel(true) interrupts the old task, including its pause sleep.
        if (playFuture != null) playFuture.cancel(true);
        playFuture = executor.submit(() -> {
            stopRequested.set(false);
            skipRequested.set(false);
            playLoop();
        });
    }

    private void playLoop() {
        List<SoundEntry> pl = cfg.playlistEntries();
        if (pl.isEmpty()) return;

        while (!stopRequested.get()) {
            // currentIndex can be changed from other threads, so it is clamped again against the
            // playlist taken at loop start.
            if (cfg.currentIndex < 0 || cfg.currentIndex >= pl.size()) cfg.currentIndex = 0;
            int index = cfg.currentIndex;
            SoundEntry entry = pl.get(index);
            // The skip flag is cleared per track, so one skip ends only the current track.
            skipRequested.set(false);

            playFile(entry);

            // An interrupt from cancel(true) ends the loop too.
            if (stopRequested.get() || Thread.currentThread().isInterrupted()) break;
            // previous() chose the next track while this one played, so it is not moved on.
            if (cfg.currentIndex != index) continue;

            if (cfg.shuffle) {
                cfg.currentIndex = rng.nextInt(pl.size());
            } else {
                cfg.currentIndex++;
                if (cfg.currentIndex >= pl.size()) {
                    if (cfg.repeat) cfg.currentIndex = 0;
                    else break;
                }
            }
        }

        playing = false; currentFile = null; onTrackChange.accept(null);
    }

    private void playFile(SoundEntry entry) {
        Path path = SoundConfig.SOUNDS_DIR.resolve(entry.fileName);
        if (!Files.exists(path)) {
            LOGGER.warn("Sound file not found: {}", entry.fileName);
            return;
        }
        currentFile = entry.fileName; playing = true; onTrackChange.accept(entry.fileName);

        try (InputStream raw = new BufferedInputStream(Files.newInputStream(path))) {

            // Let AudioSystem detect the format from the stream
            AudioInputStream ais;
            try { ais = AudioSystem.getAudioInputStream(raw); }
            catch (UnsupportedAudioFileException e) {
                LOGGER.warn("Unsupported audio format: {} \u2014 {}", entry.fileName, e.getMessage());
                return;
            }

            // Convert to 16-bit signed little-endian PCM when supported
            AudioFormat base   = ais.getFormat();
            // The frame size is channels * 2 bytes at 16 bits. When the source reports no rate or
            // channel count (0 or less), 44100 Hz stereo is used; for example, 48000 Hz stereo
            // gives 4-byte frames at 48000 frames per second.
            AudioFormat target = new AudioFormat(
                AudioFormat.Encoding.PCM_SIGNED,
                base.getSampleRate() > 0 ? base.getSampleRate() : 44100f, 16,
                base.getChannels()   > 0 ? base.getChannels()   : 2,
                base.getChannels()   > 0 ? base.getChannels()*2 : 4,
                base.getSampleRate() > 0 ? base.getSampleRate() : 44100f,
                false);

            // If conversion is not supported, the decoded stream is played in its own format.
            AudioInputStream pcm = AudioSystem.isConversionSupported(target, base)
                ? AudioSystem.getAudioInputStream(target, ais) : ais;

            DataLine.Info info = new DataLine.Info(SourceDataLine.class, pcm.getFormat());
            if (!AudioSystem.isLineSupported(info)) {
                LOGGER.warn("No audio line for: {}", entry.fileName);
                return;
            }

            try (SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info)) {
                activeLine = line;
                line.open(pcm.getFormat(), 65536);
                // Volume is applied after open, because applyVolumeToLine ignores a line that is
                // not open.
                applyVolumeToLine();
                line.start();

                byte[] buf = new byte[8192];
                int read;
                while (!stopRequested.get() && !skipRequested.get()
                    && (read = pcm.read(buf, 0, buf.length)) != -1) {

                    // Pausing polls instead of blocking, and stop or skip also end the wait, so a
                    // paused track can still be skipped.
                    while (paused.get() && !stopRequested.get() && !skipRequested.get()) {
                        Thread.sleep(30);
                    }
                    // Apply per-track gain in software
                    scaleBuffer(buf, read, entry.volume);
                    line.write(buf, 0, read);
                }

                // Drain blocks until queued audio has played, so it runs only at a natural end;
                // stop and skip return at once.
                if (!stopRequested.get() && !skipRequested.get()) line.drain();

            } finally {
                // Clearing activeLine before the line closes keeps togglePause, setVolume and
                // closeActiveLine away from a line that is being closed.
                activeLine = null;
                pcm.close();
            }

        } catch (LineUnavailableException e) {
            LOGGER.error("Audio line unavailable: {}", entry.fileName, e);
        } catch (IOException | InterruptedException e) {
            // The interrupt is kept for playLoop, which then ends.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            LOGGER.error("Error playing: {}", entry.fileName, e);
        }
    }

    // ── Volume helpers ────────────────────────────────────────────

    /**
     * Attempt to set the MASTER_GAIN control on the active line from the
     * master volume. Silently ignored if the line does not support it.
     */
    private void applyVolumeToLine() {
        SourceDataLine line = activeLine;
        if (line == null || !line.isOpen()) return;
        try {
            FloatControl ctrl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
            // Linear volume becomes decibels: 0.5 gives about -6.02 dB and 1.0 gives 0 dB. Zero
            // maps straight to the control minimum, because log10(0) is negative infinity.
            float db = masterVolume <= 0f
                ? ctrl.getMinimum()
                : (float)(20.0 * Math.log10(masterVolume));
            // The value is clamped because setValue rejects anything outside the control's range.
            ctrl.setValue(Math.max(ctrl.getMinimum(), Math.min(ctrl.getMaximum(), db)));
        } catch (IllegalArgumentException ignored) {
            // Line doesn't expose MASTER_GAIN
        }
    }

    /**
     * Scale PCM 16-bit signed little-endian samples in-place by {@code trackVol}.
     */
    private void scaleBuffer(byte[] buf, int len, float trackVol) {
        // A volume of 1.0 or more returns the buffer unchanged, so tracks are never amplified.
        if (trackVol >= 1.0f) return;   // nothing to do
        // Stepping by two with i + 1 < len leaves a trailing odd byte untouched.
        for (int i = 0; i + 1 < len; i += 2) {
            // The high byte is sign-extended and the low byte masked to 0..255, giving one signed
            // little-endian sample. For example, bytes 0x00,0x80 give -32768; at trackVol 0.5 that
            // becomes -16384, written back as 0x00,0xC0.
            short s = (short)((buf[i + 1] << 8) | (buf[i] & 0xFF));
            s = (short)(s * trackVol);
            buf[i]     = (byte)(s & 0xFF);
            buf[i + 1] = (byte)((s >> 8) & 0xFF);
        }
    }

    private void closeActiveLine() {
        SourceDataLine line = activeLine;
        // Stop and flush discard buffered data, so a write blocked on the play thread returns. The
        // line is closed by the try-with-resources in playFile.
        if (line != null) { line.stop(); line.flush(); }
    }
}
