// Stand-in for Minecraft's DrawContext (class_332): paints one frame into a BufferedImage with Java2D.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_332 {
    public final BufferedImage image;
    private final Graphics2D graphics;

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25303(class_327 textRenderer, String text, int x, int y, int argb) {
        graphics.setColor(new Color(argb, true));
        // Drawn without a shadow in a Java2D font, unlike Minecraft's drawTextWithShadow.
        graphics.drawString(text, x, y + 8);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        // Replaces the whole clip; Minecraft instead pushes onto a scissor stack that
        // disableScissor pops.
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void method_44380() {
        graphics.setClip(null);
    }

    /** Draws the region (u, v, regionWidth, regionHeight) of a texture into (x, y, width, height); no tint. */
    public void method_25293(RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight, int argb) {
        if (class_310.method_1551().method_1531().get(id) instanceof class_1043 texture) {
            graphics.drawImage(texture.image.image, x, y, x + width, y + height,
                    (int) u, (int) v, (int) u + regionWidth, (int) v + regionHeight, null);
        }
    }
}
