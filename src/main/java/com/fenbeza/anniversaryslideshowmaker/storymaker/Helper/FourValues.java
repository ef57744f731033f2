package com.fenbeza.anniversaryslideshowmaker.storymaker.Helper;

/**
 * Four floats, such as x, y, width and height, or x, y, scale x and scale y.
 */
public class FourValues {
    public float val1, val2, val3, val4;

    public FourValues(float val1, float val2, float val3, float val4) {
        this.val1 = val1;
        this.val2 = val2;
        this.val3 = val3;
        this.val4 = val4;
    }
}
