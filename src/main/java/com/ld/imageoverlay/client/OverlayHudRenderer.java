package com.ld.imageoverlay.client;

import com.ld.imageoverlay.ImageEntry;
import com.ld.imageoverlay.OverlayConfig;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_10799;
import net.minecraft.class_2960;

/**
 * Draws every enabled overlay whose texture loaded, at its position and scale.
 */
public class OverlayHudRenderer {

    public void register() {
        HudElementRegistry.addLast(class_2960.method_60655("imageoverlay", "overlays"), (context, tickCounter) -> {
            for (ImageEntry e : OverlayConfig.getInstance().entries) {
                OverlayTextureManager.Texture t = OverlayTextureManager.getInstance().get(e.fileName);
                if (!e.enabled || t == null) continue;
                context.method_25293(class_10799.field_56883, t.id(), e.x, e.y, 0, 0,
                        scaled(t.width(), e), scaled(t.height(), e),
                        t.width(), t.height(), t.width(), t.height(), 0xFFFFFFFF);
            }
        });
    }

    /** A texture size in pixels times the entry's scale, as drawn. */
    static int scaled(int size, ImageEntry e) {
        return Math.round(size * e.scale);
    }
}
