/*
 * Holds one audio file's playlist state: its file name, playlist flag and volume.
 */
package com.ld.imageoverlay.sound;

/**
 * A single audio file entry.
 */
public class SoundEntry {
    public String  fileName;
    public boolean inPlaylist = true;
    public float   volume     = 1.0f;

    public SoundEntry() {}
    public SoundEntry(String fileName) {
        this.fileName = fileName;
    }
}
