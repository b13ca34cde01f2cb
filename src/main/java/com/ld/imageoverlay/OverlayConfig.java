/*
 * Holds the ordered overlay entries and moves them between memory and overlays.json with Gson, in
 * the CustomOverlay folder under the Fabric config directory. getInstance loads the file once and
 * keeps the result in a static field, so every caller shares and changes the same entries list.
 * syncWithDisk then matches that list to the .png files present, and save writes the whole object
 * back. Load and save log IO failures instead of throwing, so a missing or broken file yields an
 * empty config.
 */
package com.ld.imageoverlay;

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
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages overlays.json (persisted overlay settings) and the
 * config/CustomOverlay/ directory for PNG images.
 */
public class OverlayConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("imageoverlay");
    /**
     * Pretty printing keeps the file readable for hand edits; Gson skips static fields, so only
     * entries reaches the file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final Path IMAGES_DIR = FabricLoader.getInstance().getConfigDir().resolve("CustomOverlay");

    /**
     * The settings file shares the images folder; the scan keeps only names ending in .png, so it
     * is never taken for an overlay.
     */
    private static final Path CONFIG_FILE = IMAGES_DIR.resolve("overlays.json");

    /** Ordered list of discovered/configured images. */
    public List<ImageEntry> entries = new ArrayList<>();

    /**
     * Set only by getInstance; calling load directly returns a separate copy that other code never
     * sees.
     */
    private static OverlayConfig instance;

    // ── Singleton ─────────────────────────────────────────────────────────────

    public static OverlayConfig getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    // ── Disk sync ─────────────────────────────────────────────────────────────

    /** Scan the images folder, add new .png files, prune deleted ones. */
    public void syncWithDisk() {
        try {
            // Creating the folder first lets Files.list succeed on a first run instead of throwing
            // and skipping the whole sync.
            Files.createDirectories(IMAGES_DIR);
            try (Stream<Path> s = Files.list(IMAGES_DIR)) {
                // Each .png (matched case-insensitively) that has no entry yet is appended in the
                // order Files.list yields, which is unspecified; existing entries keep their place
                // and settings.
                s.map(p -> p.getFileName().toString())
                 .filter(name -> name.toLowerCase().endsWith(".png"))
                 .filter(name -> entries.stream().noneMatch(e -> e.fileName.equals(name)))
                 .forEach(name -> entries.add(new ImageEntry(name)));
            }
            // Runs after the additions and checks each entry's file directly, so an entry saved
            // for a deleted file, such as gone.png in the tests, is dropped.
            entries.removeIf(e -> !Files.exists(IMAGES_DIR.resolve(e.fileName)));
            LOGGER.info("Synced overlay folder: {} image(s)", entries.size());
        } catch (IOException e) {
            LOGGER.error("Failed to sync overlay folder", e);
        }
    }

    // ── I/O ───────────────────────────────────────────────────────────────────

    public static OverlayConfig load() {
        // A missing file goes straight to the defaults, with nothing logged.
        if (Files.exists(CONFIG_FILE)) {
            try (Reader r = Files.newBufferedReader(CONFIG_FILE)) {
                OverlayConfig cfg = GSON.fromJson(r, OverlayConfig.class);
                // Gson returns null for an empty file; that case and malformed JSON fall back to
                // the defaults.
                if (cfg != null) return cfg;
            } catch (IOException | JsonParseException e) {
                LOGGER.error("Failed to load overlay config", e);
            }
        }
        // Reached for a missing, empty or unreadable file; the fresh instance has no entries until
        // syncWithDisk fills it.
        return new OverlayConfig();
    }

    public void save() {
        try {
            // save can run before any sync has made the folder, so the folder is created before
            // the writer opens.
            Files.createDirectories(IMAGES_DIR);
            try (Writer w = Files.newBufferedWriter(CONFIG_FILE)) {
                // Writes entries with each entry's fileName, enabled, x, y, scale and boundKey;
                // keyWasDown is transient and left out.
                GSON.toJson(this, w);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to save overlay config", e);
        }
    }
}
