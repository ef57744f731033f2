package com.fenbeza.anniversaryslideshowmaker.storymaker.Helper;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interpolation, range mapping and view placement shared by the slideshow screens and animations.
 */
public class Helper {

    /**
     * Linear interpolation. Example: from 10 to 20 at 0.25 gives 12.5.
     */
    public static float getCurrentValue(float start, float end, float position) {
        return start + (end - start) * position;
    }

    /**
     * Eases in and out: slow at 0 and 1, fastest at 0.5, which maps to itself.
     */
    public static float getPositionWithAccelerateDecelerateInterpolation(float position) {
        return (float) (Math.cos((position + 1) * Math.PI) / 2.0) + 0.5f;
    }

    /**
     * Maps value from one range onto another. Example: 5 in 0..10 onto 0..100 gives 50.
     */
    public static float mapValueToNewRange(float value, float oldMin, float oldMax, float newMin, float newMax) {
        return newMin + (value - oldMin) * (newMax - newMin) / (oldMax - oldMin);
    }

    /**
     * Sizes in pixels.
     */
    public static void setViewsWidthHeight(View view, float width, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) width;
        params.height = (int) height;
        view.setLayoutParams(params);
    }

    public static void setViewsXY(View view, float x, float y) {
        view.setX(x);
        view.setY(y);
    }

    /**
     * Places the view so that its centre lands on the given point, using its current size.
     */
    public static void setViewsCenterXY(View view, float centerX, float centerY) {
        setViewsXY(view, centerX - view.getWidth() / 2f, centerY - view.getHeight() / 2f);
    }

    /**
     * The overlap of both rects, or an empty rect when they do not overlap.
     */
    public static RectF getIntersectionRect(RectF rect1, RectF rect2) {
        RectF rect = new RectF();
        if (!rect.setIntersect(rect1, rect2)) rect.setEmpty();
        return rect;
    }

    /**
     * Sizes from the given one down to half of it, largest first, for text that must shrink to
     * fit. Example: 40 gives 40, 39, ... 20.
     */
    public static int[] getFlexibleTextSizeArray(int textSize) {
        int count = textSize - textSize / 2 + 1;
        int[] sizes = new int[count];
        for (int i = 0; i < count; i++) sizes[i] = textSize - i;
        return sizes;
    }
}
