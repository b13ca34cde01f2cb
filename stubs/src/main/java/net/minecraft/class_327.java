// Stand-in for Minecraft's TextRenderer (class_327): a plain fixed width of 6 pixels a character.
package net.minecraft;

public class class_327 {
    public static final int CHAR_WIDTH = 6;

    public int method_1727(String text) {
        return CHAR_WIDTH * text.length();
    }

    public String method_27523(String text, int width) {
        return text.substring(0, Math.max(0, Math.min(text.length(), width / CHAR_WIDTH)));
    }
}
