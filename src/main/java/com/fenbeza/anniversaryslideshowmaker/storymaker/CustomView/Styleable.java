/*
 * Attribute index constants for a blur view styleable; the array entries are read by position
 * through the indices below.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

public class Styleable {
    public static final int[] BlurView = new int[]{2130968688, 2130968905, 2130969351};
    public static final int BlurView_blurRadius = 0;
    public static final int BlurView_downSampleFactor = 1;
    public static final int BlurView_overlayColor = 2;
}
