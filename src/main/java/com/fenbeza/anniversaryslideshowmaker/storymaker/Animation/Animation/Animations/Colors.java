/*
 * Reveals the upper bitmap through a circle that grows from one corner of the container, first as
 * a flat flash color and then with the upper image fading in over it. onSetup picks the corner and
 * the color from subCategory and prepares the paint and shader that onDraw reuses, so it must run
 * first.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Colors extends BaseAnimationForDrawing {
    private Paint drawPaint;
    private float circleCx, circleCy;
    private int flashColor;
    private int defPaintColor;
    private int defPaintAlpha;
    private Shader defPaintShader;
    private BitmapShader upperBitmapShader;

    public Colors(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void onSetup(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        performMixing(4);
        String color;
        int cx = 0, cy = 0;
        // The x factor is 0 in every branch. The y factor is 0 for subCategory 0 and 1, giving the
        // top-left corner, and 1 otherwise, giving the bottom-left corner. Any value outside 0–4
        // falls back to bottom-left with the same color as subCategory 0.
        if (subCategory == 0) {
            cx = 0;
            cy = 0;
            color = "#FF7350";
        } else if (subCategory == 1) {
            cx = 0;
            cy = 0;
            color = "#FF7350";
        } else if (subCategory == 2) {
            cx = 0;
            cy = 1;
            color = "#36E0F7";
        } else if (subCategory == 3) {
            cx = 0;
            cy = 1;
            color = "#FF4CBE";
        } else if (subCategory == 4) {
            cx = 0;
            cy = 1;
            color = "#F2DC5C";
        } else {
            cx = 0;
            cy = 1;
            color = "#FF7350";
        }
        flashColor = Color.parseColor(color);
        // Multiplying the 0 or 1 factors by the container size turns them into the chosen corner's
        // pixel coordinates.
        circleCx = cx * containerWidth;
        circleCy = cy * containerHeight;

        drawPaint = getNewDrawPaint();
        defPaintColor = drawPaint.getColor();
        defPaintAlpha = drawPaint.getAlpha();
        defPaintShader = drawPaint.getShader();
        upperBitmapShader = getBitmapShader(upperBitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(lowerBitmap, null, getContainerRectF(), drawPaint);
        // Because the radius ends at the diagonal, the circle, centered on a corner, finally
        // covers the whole container.
        float radius = getValue(0f, getContainerDiagonal(), AnimationHelper.getPositionWithDecelerateInterpolation(currentFramePosition));
        drawPaint.setColor(flashColor);
        canvas.drawCircle(circleCx, circleCy, radius, drawPaint);
        drawPaint.setColor(defPaintColor);
        // The alpha follows the raw position rather than the decelerated one, so the image's
        // opacity and the circle's size follow different curves.
        drawPaint.setAlpha((int) getValue(0.0f, 255.0f, currentFramePosition));
        drawPaint.setShader(upperBitmapShader);
        canvas.drawCircle(circleCx, circleCy, radius, drawPaint);
        // Restoring the alpha and shader keeps the next frame's full-container lowerBitmap draw
        // opaque and untextured.
        drawPaint.setAlpha(defPaintAlpha);
        drawPaint.setShader(defPaintShader);
    }
}
