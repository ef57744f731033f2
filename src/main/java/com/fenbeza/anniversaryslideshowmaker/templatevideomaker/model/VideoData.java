package com.fenbeza.anniversaryslideshowmaker.templatevideomaker.model;

import java.io.Serializable;

/**
 * The unpacked template that the editor works on: its folder, its length in seconds and its
 * premium flag. Serializable, so it goes whole through the "videodata" extra.
 */
public class VideoData implements Serializable {
    String DirPath;
    int VideoSecond;
    int Premium;
    /** The template's length in seconds, the same as VideoSecond; render progress divides by it. */
    public int duration;

    public String getDirPath() {
        return DirPath;
    }

    public void setDirPath(String dirPath) {
        DirPath = dirPath;
    }

    public int getVideoSecond() {
        return VideoSecond;
    }

    public void setVideoSecond(int videoSecond) {
        VideoSecond = videoSecond;
        duration = videoSecond;
    }

    public void setPremium(int premium) {
        Premium = premium;
    }
}
