package com.ld.imageoverlay.client;

import com.ld.imageoverlay.ImageEntry;
import com.ld.imageoverlay.OverlayConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the overlay images as textures, keyed by file name.
 */
public class OverlayTextureManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("imageoverlay");

    /** A loaded texture: its identifier and its size in pixels. */
    public record Texture(class_2960 id, int width, int height) {}

    private static OverlayTextureManager instance;

    public static OverlayTextureManager getInstance() {
        if (instance == null) instance = new OverlayTextureManager();
        return instance;
    }

    private final Map<String, Texture> textures = new HashMap<>();

    /** Frees the textures loaded before, then loads one for each entry; a file that fails is skipped. */
    public void reloadAll() {
        class_1060 manager = class_310.method_1551().method_1531();
        textures.values().forEach(t -> manager.method_4615(t.id()));
        textures.clear();

        List<ImageEntry> entries = OverlayConfig.getInstance().entries;
        for (int i = 0; i < entries.size(); i++) {
            ImageEntry entry = entries.get(i);
            try (InputStream in = Files.newInputStream(OverlayConfig.IMAGES_DIR.resolve(entry.fileName))) {
                class_1011 image = class_1011.method_4309(in);
                // Identifiers take only [a-z0-9/._-]; the index keeps names that differ in other characters apart.
                class_2960 id = class_2960.method_60655("imageoverlay",
                        "overlay/" + i + "_" + entry.fileName.toLowerCase().replaceAll("[^a-z0-9/._-]", "_"));
                manager.method_4616(id, new class_1043(() -> "imageoverlay:" + entry.fileName, image));
                textures.put(entry.fileName, new Texture(id, image.method_4307(), image.method_4323()));
            } catch (IOException e) {
                LOGGER.warn("Failed to load overlay image {}", entry.fileName, e);
            }
        }
    }

    /** The texture loaded for this file, or null when it did not load. */
    public Texture get(String fileName) {
        return textures.get(fileName);
    }
}
