package com.ld.imageoverlay;

/**
 * A single overlay image entry.
 */
public class ImageEntry {
    public String  fileName;
    public boolean enabled  = true;
    public int     x, y;
    public float   scale    = 1.0f;
    /** GLFW key code that toggles this overlay; -1 means none. */
    public int     boundKey = -1;

    /** Hotkey latch, so that one press toggles once (non-persisted). */
    public transient boolean keyWasDown;

    /**
     * Gson uses this constructor, so fields missing from JSON keep these defaults.
     */
    public ImageEntry() {}
    public ImageEntry(String fileName) {
        this.fileName = fileName;
    }
}
