/*
 * Draws a transition in which the incoming image arrives as three full-height vertical panels.
 * Each panel slides in from the right edge to its own column over the outgoing image. onSetup
 * prepares the shared paint and a shader from the incoming bitmap. onDraw paints the panels with
 * that shader and then restores the paint's own shader.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Sideways extends BaseAnimationForDrawing {
    private final int NUMBER_OF_PORTIONS = 3;

    private Paint paint;
    private Shader defPaintShader;

    private float portionWidth;
    private float portionHeight;

    private BitmapShader complementaryBitmapShader;

    /**
     * Each panel is drawn 2% of a panel width wider than its column, so neighbouring panels
     * overlap.
     */
    private float correctionPixel;

    public Sideways(AnimationLayerFrameLayout animationsContainer, int type, int subtype) {
        super(animationsContainer, type, subtype);

        portionHeight = containerHeight;
        portionWidth = containerWidth / (float) NUMBER_OF_PORTIONS;

        correctionPixel = portionWidth * 0.02f;
    }

    @Override
    public void onSetup(Bitmap source, Bitmap complementary, int currentBitmapIndex) {
        paint = getNewDrawPaint();
        defPaintShader = paint.getShader();

        complementaryBitmapShader = getBitmapShader(complementary);

    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(lowerBitmap, null, getContainerRectF(), paint);

        paint.setShader(complementaryBitmapShader);
        float maxLeft = containerWidth;

        for (int j = 0; j < NUMBER_OF_PORTIONS; j++) {
            // Panel windows are 0 to 0.8, 0.3 to 0.9 and 0.6 to 1.0, so the panels set off in turn
            // from left to right. Each one is at its final left edge, j * portionWidth, once its
            // window ends.
            float y = getDifferentPosition(0.3f * j, 0.4f + 0.2f * (NUMBER_OF_PORTIONS - 1- j), currentFramePosition, "dec");
            float portionLeft = getValue(maxLeft, j * portionWidth, y);
            canvas.drawRect(portionLeft, 0.0f, portionLeft + portionWidth + correctionPixel, 0.0f + portionHeight, paint);
        }

        // Restores the plain shader so the next frame's background bitmap is drawn without the
        // panel fill.
        paint.setShader(defPaintShader);
    }
}
