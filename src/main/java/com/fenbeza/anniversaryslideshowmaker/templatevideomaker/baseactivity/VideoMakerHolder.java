/*
 * Holds the VideoMakerActivity passed in at construction in a public final field, so code that
 * takes a HolderContract can reach that activity.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker.baseactivity;

import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.contract.HolderContract;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.videomaker.VideoMakerActivity;

public class VideoMakerHolder implements HolderContract {
    public final VideoMakerActivity activity;

    public VideoMakerHolder(VideoMakerActivity activity) {
        this.activity = activity;
    }
}
