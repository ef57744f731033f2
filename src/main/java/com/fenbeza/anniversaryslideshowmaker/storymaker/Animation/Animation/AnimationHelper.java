/*
 * Provides static easing functions that map a linear progress value to an eased one. Two of them
 * are closed formulas. The other four use cubic Bezier curves from (0,0) to (1,1), which are built
 * once in the static initializer and sampled into lookup tables by MyInterpolator. Each lookup
 * evaluates its curve by binary search plus linear interpolation between neighbouring samples.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation;

import android.graphics.Path;
import android.graphics.PathMeasure;

public class AnimationHelper {
    /**
     * Written only in the static block and then shared by every caller.
     */
    private static MyInterpolator decelerateInterpolator, easeInInterpolator, easeOutInterpolator, easeInOutInterpolator;

    static {
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        // Control points (0.23,1) and (0.32,1) make the curve rise steeply and then flatten toward
        // 1, giving a fast start and a slow finish.
        path.cubicTo(0.23f, 1.0f, 0.32f, 1.0f, 1.0f, 1.0f);
        decelerateInterpolator = new MyInterpolator(path);

        Path easeIn = new Path();
        easeIn.moveTo(0.0f, 0.0f);
        easeIn.cubicTo(0.420f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
        easeInInterpolator = new MyInterpolator(easeIn);

        Path easeOut = new Path();
        easeOut.moveTo(0.0f, 0.0f);
        easeOut.cubicTo(0.0f, 0.0f, 0.580f, 1, 1.0f, 1.0f);
        easeOutInterpolator = new MyInterpolator(easeOut);

        Path easeInOut = new Path();
        easeInOut.moveTo(0.0f, 0.0f);
        easeInOut.cubicTo(0.420f, 0.0f, 0.580f, 1.0f, 1.0f, 1.0f);
        easeInOutInterpolator = new MyInterpolator(easeInOut);
    }

    /**
     * Power curve whose exponent is twice modulator: position 0.5 with modulator 1 gives 0.25, and
     * modulator 0.5 returns the position unchanged.
     */
    public static float getPositionWithAccelerateInterpolation(float position, float modulator) {
        return (float) Math.pow(position, modulator * 2);
    }

    public static float getPositionWithDecelerateInterpolation(float position) {
        return decelerateInterpolator.getInterpolation(position);
    }

    public static float getPositionWithAccelerateDecelerateInterpolation(float position) {
        // Half a cosine period shifted into 0..1, slow at both ends and fast in the middle:
        // position 0 gives 0, 0.5 gives 0.5 and 1 gives 1.
        return ((float) Math.cos((position + 1.0f) * Math.PI) / 2.0f) + 0.5f;
    }

    public static float getPositionWithEaseInInterpolation(float position) {
        return easeInInterpolator.getInterpolation(position);
    }

    public static float getPositionWithEaseOutInterpolation(float position) {
        return easeOutInterpolator.getInterpolation(position);
    }

    public static float getPositionWithEaseInOutInterpolation(float position) {
        return easeInOutInterpolator.getInterpolation(position);
    }

    private static class MyInterpolator {

        /**
         * Arc-length spacing between samples; a smaller value means more table entries.
         */
        private static final float PRECISION = 0.002f;

        private final float[] mX; // x coordinates in the line
        private final float[] mY; // y coordinates in the line

        /**
         * Create a discrete interpolator object using the given path for a cubic Bezier curve
         */
        public MyInterpolator(Path path) {
            // The points in the long form of the path (with all curves converted to line segments)
            PathMeasure pathMeasure = new PathMeasure(path, false);
            float length = pathMeasure.getLength();

            // One sample per PRECISION of curve length, plus the end point, so a curve 1.5 units
            // long gets 751 samples.
            int numPoints = (int) (length / PRECISION) + 1;
            mX = new float[numPoints];
            mY = new float[numPoints];

            float[] position = new float[2];
            for (int i = 0; i < numPoints; ++i) {
                // Distances are evenly spaced from 0 to the full length, so the last sample lands
                // exactly on the end point (1,1).
                float distance = (i * length) / (numPoints - 1);
                pathMeasure.getPosTan(distance, position, null);
                mX[i] = position[0];
                mY[i] = position[1];
            }
        }

        /**
         * Maps x to y on the sampled curve; inputs at or outside 0 and 1 are clamped to 0 or 1.
         */
        public float getInterpolation(float input) {
            // Clamp to the end points
            if (input <= 0) {
                return 0;
            }
            if (input >= 1) {
                return 1;
            }

            // Do a binary search for the correct x to interpolate between
            int startIndex = 0;
            int endIndex = mX.length - 1;

            // Keeps mX[startIndex] <= input < mX[endIndex] until the two indices are neighbours,
            // which relies on mX rising along the curve.
            while (endIndex - startIndex > 1) {
                int midIndex = (startIndex + endIndex) / 2;
                if (input < mX[midIndex]) {
                    endIndex = midIndex;
                } else {
                    startIndex = midIndex;
                }
            }

            float xRange = mX[endIndex] - mX[startIndex];
            // Repeated x samples would cause a division by zero, so the start y is returned
            // directly.
            if (xRange == 0) {
                return mY[startIndex];
            }

            float tInRange = input - mX[startIndex];
            float fraction = tInRange / xRange;

            float startY = mY[startIndex];
            float endY = mY[endIndex];
            // Linear blend: if input sits 30% of the way from mX[startIndex] to mX[endIndex], the
            // result is 30% of the way from startY to endY.
            return startY + (fraction * (endY - startY));
        }
    }
}
