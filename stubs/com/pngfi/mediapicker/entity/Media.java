/*
 * Stand-in for the pngfi media picker's picked item: a local file path and, for a video, its
 * length in milliseconds (filled by MediaPickerActivity).
 */
package com.pngfi.mediapicker.entity;

public class Media {
    private String path;
    private long duration;

    public Media(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
