package com.fenbeza.anniversaryslideshowmaker.music;

import java.io.Serializable;

/**
 * One track: file path, duration in milliseconds and display name. Serializable, so it can go in a
 * Bundle or Intent extra.
 */
public class MyAudioVideo implements Serializable {

    /**
     * This Class Use For Storing Data
     */

    public String music_path;
    public long duration;
    public String display_name;

}
