package com.fenbeza.anniversaryslideshowmaker.storymaker.Helper;

/**
 * A pair of floats, such as an animation's id and sub-id or a point.
 */
public class TwoValues {
    public float val1, val2;

    public TwoValues(float val1, float val2) {
        this.val1 = val1;
        this.val2 = val2;
    }
}
