/*
 * Reveals the upper image over the lower one in five horizontal brush strokes that alternate
 * direction. onDraw draws the lower bitmap, then saves a layer holding the upper bitmap. It saves
 * a second layer with DST_IN and draws the brush masks into it, so the upper image survives only
 * where strokes have been painted. A KeyFrame splits the frame position into FRACTION parts, so
 * each stroke starts after the one before it. The two restores at the end composite the layers
 * back down.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Paint extends BaseAnimationForDrawing {
    private final int FRACTION = 5;

    private final BaseAnimationForDrawing.KeyFrame keyFrame = new BaseAnimationForDrawing.KeyFrame(FRACTION);

    private Xfermode dstInXfermode;
    private Xfermode defPaintXfermode;

    private android.graphics.Paint paint;

    private Bitmap maskImage1;
    private Bitmap maskImage2;

    private float correctionPixel;
    float fractionHeight, verticalOffset;

    public Paint(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);

        // This runs in the constructor and relies on the base constructor having set
        // containerHeight. With a height of 1000, each strip is 200 high and the offset is 40.
        fractionHeight = this.containerHeight / (float) FRACTION;
        verticalOffset = fractionHeight / 5;

        maskImage1 = bitmapOperation.getBitmapFromResource(R.drawable.mask_paintbrush_1);
        // A copy mirrored on x is used for the strokes that are drawn from right to left.
        maskImage2 = BitmapOperation.getFlippedBitmap(maskImage1, "x");
    }

    @Override
    public void onSetup(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        // A small overshoot, 7 px on a width of 1000, pushes each stroke past the container edge.
        correctionPixel = containerWidth * 0.007f;

        paint = getNewDrawPaint();
        defPaintXfermode = paint.getXfermode();
        dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(lowerBitmap, null, getContainerRectF(), paint);

        canvas.saveLayer(getContainerRectF(), paint);

        canvas.drawBitmap(upperBitmap, null, getContainerRectF(), paint);

        // The DST_IN mode is set only while the layer is saved, so it applies when that layer is
        // composited. Resetting it straight away lets the brush masks be drawn with the normal
        // mode.
        paint.setXfermode(dstInXfermode);
        canvas.saveLayer(getContainerRectF(), paint);
        paint.setXfermode(defPaintXfermode);

        canvas.drawColor(Color.TRANSPARENT);

        // This is the number of strokes that have begun, counted from 1, and each of them is drawn
        // on every frame.
        int applicableFraction = keyFrame.getCurrentFractionPortion(currentFramePosition);

        for (int currentFraction = 1; currentFraction <= applicableFraction; currentFraction++) {
            float myPosition = keyFrame.getApplicablePositionValue(currentFraction, currentFramePosition);
            final float animationPosition = AnimationHelper
                    .getPositionWithAccelerateDecelerateInterpolation(myPosition);

            float left, right, top;
            // The stroke widens to 1.12 times the container width, so a full stroke spans the
            // strip even with its brush-shaped ends; for a width of 1000 that is 1120.
            float bitmapWidth = getValue(0, containerWidth * 1.12f, animationPosition);

            left = 0 - correctionPixel;
            right = left + bitmapWidth;
            Bitmap bitmap = maskImage1;

            // Even-numbered strokes use the mirrored mask and are anchored to the right edge, so
            // they grow leftwards.
            if (currentFraction % 2 == 0) {
                bitmap = maskImage2;
                right = containerWidth + correctionPixel;
                left = right - bitmapWidth;
            }

            // Each stroke is shifted up by 0.4 of the offset and is offset taller than a strip, so
            // neighbouring strokes overlap. For stroke 2 with a strip of 200 and an offset of 40,
            // the stroke runs from 184 to 424.
            top = (fractionHeight * (currentFraction - 1)) - (verticalOffset * 0.4f);

            canvas.drawBitmap(
                    bitmap,
                    getBitmapRect(bitmap),
                    new RectF(left, top, right, top + fractionHeight + verticalOffset),
                    paint);
        }

        // The pops must mirror the two saveLayer calls: the first restores the mask layer into the
        // upper-image layer, and the second restores that layer onto the lower bitmap.
        canvas.restore();
        canvas.restore();
    }

}
