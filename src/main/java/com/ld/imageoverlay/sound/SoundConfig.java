package com.ld.imageoverlay.sound;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages sounds.json (persisted sound settings) and the
 * config/CustomOverlay/sounds/ directory for audio files.
 */
public class SoundConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("imageoverlay");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Matching lowercases the name, so ".OGG" is accepted, but the entry keeps the original case.
     */
    private static final Set<String> SUPPORTED_EXTS = Set.of(".wav", ".ogg", ".mp3", ".flac", ".aiff", ".aif");

    public static final Path SOUNDS_DIR =
            FabricLoader.getInstance().getConfigDir().resolve("CustomOverlay").resolve("sounds");

    private static final Path CONFIG_FILE =
            FabricLoader.getInstance().getConfigDir()
                    .resolve("CustomOverlay").resolve("sounds.json");

    /** Ordered list of discovered/configured sounds. */
    public List<SoundEntry> entries = new ArrayList<>();

    /** Current playback index into the playlist (non-persisted). */
    public transient int currentIndex = -1;

    /** Shuffle and repeat toggles (non-persisted). */
    public transient boolean shuffle = false;
    public transient boolean repeat = false;

    private static SoundConfig instance;

    // ── Singleton ─────────────────────────────────────────────────────────────

    public static SoundConfig getInstance() {
        // Lazily loaded on first use with no locking. Later calls return the same object.
        if (instance == null) instance = load();
        return instance;
    }

    // ── Disk sync ─────────────────────────────────────────────────────────────

    /** Scan sounds/ folder, add new files, prune deleted ones. */
    public void syncWithDisk() {
        try {
            Files.createDirectories(SOUNDS_DIR);
            try (Stream<Path> s = Files.list(SOUNDS_DIR)) {
                s.filter(p -> {
                    String n = p.getFileName().toString().toLowerCase();
                    return SUPPORTED_EXTS.stream().anyMatch(n::endsWith);
                }).forEach(p -> {
                    String name = p.getFileName().toString();
                    // Files are deduplicated by exact file name. New files are appended, so
                    // existing order is kept.
                    boolean exists = entries.stream().anyMatch(e -> e.fileName.equals(name));
                    if (!exists) entries.add(new SoundEntry(name));
                });
            }
            // Pruning runs after adding, so any entry whose file is gone is dropped, whether it
            // came from JSON or from the scan.
            entries.removeIf(e -> !Files.exists(SOUNDS_DIR.resolve(e.fileName)));
        } catch (IOException e) {
            // On failure, whatever was added before the error stays in the list.
            LOGGER.error("Failed to sync sounds folder", e);
        }
    }

    // ── I/O ───────────────────────────────────────────────────────────────────

    public static SoundConfig load() {
        if (Files.exists(CONFIG_FILE)) {
            try (Reader r = Files.newBufferedReader(CONFIG_FILE)) {
                SoundConfig cfg = GSON.fromJson(r, SoundConfig.class);
                // Gson returns null for an empty file. That case, an I/O error and malformed JSON
                // fall back to an empty default config.
                if (cfg != null) return cfg;
            } catch (IOException | JsonParseException e) {
                LOGGER.error("Failed to load sound config", e);
            }
        }
        return new SoundConfig();
    }

    public void save() {
        try {
            // The parent of SOUNDS_DIR is the CustomOverlay folder that holds sounds.json.
            Files.createDirectories(SOUNDS_DIR.getParent());
            try (Writer w = Files.newBufferedWriter(CONFIG_FILE)) {
                GSON.toJson(this, w);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to save sound config", e);
        }
    }

    /** Returns only entries that are part of the playlist, in order. */
    public List<SoundEntry> playlistEntries() {
        // Returns an unmodifiable snapshot. Later changes to entries are not reflected in it.
        return entries.stream().filter(e -> e.inPlaylist).toList();
    }
}
