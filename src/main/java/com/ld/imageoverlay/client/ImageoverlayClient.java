/*
 * Sets up the client: registers two key bindings in one "imageoverlay"/"general" category,
 * registers the HUD renderer and hooks two Fabric events. On client start the overlay and sound
 * configs are each synced with disk and saved, with overlay textures reloaded in between. At the
 * end of every client tick the two bindings are checked to open the settings or drag screen. Each
 * ImageEntry's own raw GLFW key is then polled to flip its enabled flag, but only when
 * client.field_1755 is null.
 */
package com.ld.imageoverlay.client;

import com.ld.imageoverlay.ImageEntry;
import com.ld.imageoverlay.OverlayConfig;
import com.ld.imageoverlay.sound.SoundConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Main client initializer.
 */
public class ImageoverlayClient implements ClientModInitializer {

    /**
     * Both binding fields stay null until onInitializeClient fills them; the tick callback reads
     * them.
     */
    public static class_304 openSettingsKey;
    public static class_304 openDragKey;

    private static final class_304.class_11900 CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655("imageoverlay", "general"));

    @Override
    public void onInitializeClient() {
        openSettingsKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.imageoverlay.settings",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_I,
                CATEGORY
        ));

        openDragKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.imageoverlay.drag",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_O,
                CATEGORY
        ));

        // Register the HUD renderer
        new OverlayHudRenderer().register();

        // Load configs and textures on startup
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            OverlayConfig cfg = OverlayConfig.getInstance();
            cfg.syncWithDisk();
            cfg.save();
            OverlayTextureManager.getInstance().reloadAll();
            // SoundConfig.syncWithDisk adds new audio files from the sounds folder and drops
            // entries whose files are gone, so saving right after makes sounds.json match the
            // folder.
            SoundConfig scfg = SoundConfig.getInstance();
            scfg.syncWithDisk();
            scfg.save();
        });

        // Keybind polling
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (openSettingsKey.method_1436()) {
                client.method_1507(new OverlayScreen());
            }
            if (openDragKey.method_1436()) {
                client.method_1507(new OverlayDragScreen());
            }
            // While field_1755 is non-null the loop is skipped, so each keyWasDown keeps its last
            // value until polling resumes.
            if (client.field_1755 == null) {
                long handle = client.method_22683().method_4490();
                for (ImageEntry entry : OverlayConfig.getInstance().entries) {
                    // -1 means no key is bound. The toggle fires once per press: keyWasDown
                    // latches until the key is released.
                    if (entry.boundKey != -1 && GLFW.glfwGetKey(handle, entry.boundKey) == GLFW.GLFW_PRESS) {
                        if (!entry.keyWasDown) {
                            // Holding a key for three ticks toggles once on the first tick; later
                            // ticks see keyWasDown set, and release clears it.
                            entry.enabled = !entry.enabled;
                            entry.keyWasDown = true;
                        }
                    } else {
                        entry.keyWasDown = false;
                    }
                }
            }
        });
    }
}
