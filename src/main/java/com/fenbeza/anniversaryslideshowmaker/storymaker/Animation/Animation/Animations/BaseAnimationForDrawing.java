/*
 * Provides the base for effects that paint each frame onto a canvas instead of moving image views.
 * setReset clears the container, adds one DrawView and then calls the subclass's onSetup. perform
 * stores the raw position and invalidates that view, so the subclass's onDraw renders it on the
 * next draw pass, after handleMotion has applied the container's motion settings to the canvas.
 * The helpers give container-sized rectangles, the container diagonal, a smoothed paint and bitmap
 * shaders stretched to the container. KeyFrame splits the 0..1 position into equal segments, each
 * interpolated between consecutive values.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;

public abstract class BaseAnimationForDrawing extends BaseAnimation {

    private DrawView drawView;
    private float containerDiagonal;
    private Rect containerRect;
    private RectF containerRectF;

    public BaseAnimationForDrawing(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
        // Uses the construction-time size, so a 300 by 400 container gives 500.
        containerDiagonal = (float) Math.sqrt(Math.pow(containerWidth, 2) + Math.pow(containerHeight, 2));
        containerRect = new Rect(0, 0, containerWidth, containerHeight);
        containerRectF = new RectF(0, 0, containerWidth, containerHeight);
        // Marks this effect as wanting handleMotion to apply the container's motion settings to
        // its canvas.
        motionHandled = true;
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        // The base call empties the container, so the DrawView must be added after it. onSetup
        // runs last, with the view already in place.
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);

        drawView = new DrawView();
        animationsContainer.addView(drawView);

        onSetup(lowerBitmap, upperBitmap, currentBitmapIndex);
    }

    @Override
    public void perform(float position) {
        super.perform(position);
        // Unlike view-based effects, the position is stored without easing; subclasses apply their
        // own easing per element.
        currentFramePosition = position;
        // drawView is null until the first setReset, so perform can run earlier without drawing.
        if (drawView != null) {
            drawView.invalidate();
        }
    }

    public abstract void onSetup(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex);

    public abstract void onDraw(Canvas canvas);

    /**
     * The container's motion settings are applied to the canvas only when the container reports it
     * is not performing the motion itself.
     */
    public void handleMotion(Canvas canvas) {
        if (isMotionHandled()) {
            if (!animationsContainer.isPerformingMotionEnabled()) {
                animationsContainer.setMotionParamsToCanvas(canvas);
            }
        }
    }

    public View getDrawView() {
        return drawView;
    }

    public Rect getContainerRect() {
        return containerRect;
    }

    public RectF getContainerRectF() {
        return containerRectF;
    }

    /**
     * A new Rect on every call, covering the whole bitmap.
     */
    public Rect getBitmapRect(Bitmap bitmap) {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public float getContainerDiagonal() {
        return containerDiagonal;
    }

    public int getColor(float a, float r, float g, float b) {
        return UtilityClass.getColor(a, r, g, b);
    }

    public android.graphics.Paint getNewDrawPaint() {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        return paint;
    }

    /**
     * Scales x and y separately so the bitmap fills the container exactly, which can stretch it. A
     * 1080-wide bitmap in a 540-wide container gets an x scale of 0.5.
     */
    public BitmapShader getBitmapShader(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) containerWidth / bitmap.getWidth(), (float) containerHeight / bitmap.getHeight());
        return getBitmapShader(bitmap, matrix);
    }

    public BitmapShader getBitmapShader(Bitmap bitmap, Matrix matrix) {
        // CLAMP repeats the edge pixels for any area the shader covers beyond the scaled bitmap.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (matrix != null) {
            bitmapShader.setLocalMatrix(matrix);
        }
        return bitmapShader;
    }

    private class DrawView extends View {

        DrawView() {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            handleMotion(canvas);
            BaseAnimationForDrawing.this.onDraw(canvas);
        }
    }

    /**
     * With n values, the 0..1 position is split into n-1 equal segments, and segment k
     * interpolates from values[k-1] to values[k].
     */
    protected class KeyFrame {

        private float[] values;
        private int fraction;
        private float fractionValue;

        KeyFrame(float... values) {
            // At least two values are needed to form one segment.
            if (values == null || values.length < 2) {
                throw new IllegalArgumentException("Length of values array must be greater than 1.");
            }
            this.values = values;
            setupFraction(values.length - 1);
        }

        KeyFrame(int fraction) {
            setupFraction(fraction);
        }

        private void setupFraction(int fraction) {
            if (fraction <= 0) {
                throw new IllegalArgumentException("Fraction must be greater than 0.");
            }
            this.fraction = fraction;
            this.fractionValue = 1f / fraction;
        }

        public int getCurrentFractionPortion(float position) {
            // Segment k covers ((k-1)/fraction, k/fraction]. With fraction 4, position 0.6 gives
            // ceil(2.4) = 3, position 0 is raised to 1, and positions above 1 are capped at 4.
            return Math.min(Math.max(1, (int) Math.ceil(position / fractionValue)), fraction);
        }

        public float getApplicablePositionValue(int fractionPortion, float position) {
            float lower = fractionValue * (fractionPortion - 1);
            float upper = fractionValue * fractionPortion;
            // Rescales the position within its segment to 0..1. Segment 3 of 4 spans 0.5 to 0.75,
            // so 0.6 gives 0.4.
            return Math.min(Math.max(0, (position - lower) / (upper - lower)), 1);
        }

        public float getValue(float position) {
            int fractionPortion = getCurrentFractionPortion(position);
            float valPosition = getApplicablePositionValue(fractionPortion, position);
            return getValue(fractionPortion, valPosition);
        }

        public float getValue(int fractionPortion, float valPosition) {
            return BaseAnimationForDrawing.this.getValue(values[fractionPortion - 1], values[fractionPortion], valPosition);
        }
    }
}
