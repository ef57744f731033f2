/*
 * Serializable record of one media item: file path, display name and duration in milliseconds.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.music;

import java.io.Serializable;

public class MyAudioVideo implements Serializable {

        public String music_path;
        public String display_name;
        public long duration;
    }
