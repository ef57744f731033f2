/*
 * Draws a bloom transition. The lower image fills the container, then three circles centred on it
 * grow in turn with ease-in-out. The first two are filled with a flat colour, the first at alpha
 * 80. The third is filled with the upper image through a stretched bitmap shader, so it reveals
 * the new picture. Between positions 0.1 and 0.6, eight white rounded bars at 45-degree steps
 * radiate from the centre. The paint's default shader, colour and alpha are saved in onSetup and
 * restored after every circle and bar pass, so one shared paint serves every shape.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Bloom extends BaseAnimationForDrawing {

    private final int CIRCLE_COLOR = getColor(1f, 0.341f, 0.702f, 0.792f);
    private android.graphics.Paint paint;
    private Shader defPaintShader;
    private int defPaintAlpha;
    private int defPaintColor;
    private BitmapShader upperBitmapShader;

    private final int NUMBER_OF_CIRCLES = 3;
    private final int NUMBER_OF_LINES = 8;
    private float lineBoundWidth;
    private float lineHeight;
    private float lineLeftBound;

    public Bloom(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
        // The bars start from the centre x and move within 43% of the width. Their thickness is
        // about 1.67% of the height.
        lineBoundWidth = containerWidth * 0.43f;
        lineHeight = containerHeight * 0.0167f;
        lineLeftBound = containerWidth / 2f;
    }

    @Override
    public void onSetup(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        paint = getNewDrawPaint();

        // The defaults are captured once, so each circle can change the paint and then undo its
        // changes.
        defPaintAlpha = paint.getAlpha();
        defPaintColor = paint.getColor();
        defPaintShader = paint.getShader();

        upperBitmapShader = getBitmapShader(upperBitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(lowerBitmap, null, getContainerRectF(), paint);

        float minimumVal, defaultVal;
        for (int i = 0; i < NUMBER_OF_CIRCLES; i++) {
            minimumVal = 0;
            defaultVal = 1;

            // Circle 0 runs from 0 over 0.65, circle 1 from 0.15 over 0.7, and circle 2 from 0.25
            // over 0.75, so the image-filled circle finishes exactly at position 1.
            float currentPosition = getDifferentPosition((i == 0 ? 0 : (i * 0.1f + 0.05f)), i * 0.05f + 0.65f, currentFramePosition, null);
            float averageVal = getValue(minimumVal, defaultVal, AnimationHelper.getPositionWithEaseInOutInterpolation(currentPosition));
            // Colour is set before alpha because Paint.setColor also overwrites the alpha.
            if (i < 2) {
                paint.setColor(CIRCLE_COLOR);
            }
            if (i == 0) {
                paint.setAlpha(80);
            }
            if (i >= 2) {
                paint.setShader(upperBitmapShader);
            }
            // The radius scales half the diagonal, so when averageVal is 1 the circle reaches the
            // container's corners.
            canvas.drawCircle(containerWidth / 2f, containerHeight / 2f, getContainerDiagonal() / 2 * averageVal, paint);
            // The shader is reset so the next circle uses the flat colour. Then the colour, and
            // after it the alpha, are restored in the same order as above.
            paint.setShader(defPaintShader);
            paint.setColor(defPaintColor);
            paint.setAlpha(defPaintAlpha);
        }

        // In the first phase, bars grow from zero length to 30% of the bound width while moving
        // from 15% to 65% of it. In the second, they shrink back to zero while moving to 100%.
        // Outside 0.1 to 0.6, no bars are drawn.
        if (currentFramePosition > 0.1f && currentFramePosition <= 0.3f) {
            // Position 0.2 gives a raw 0.5 here before the ease-in.
            float currentPosition = AnimationHelper.getPositionWithEaseInInterpolation(getDifferentPosition(0.1f, 0.2f, currentFramePosition, null));
            float startX = lineBoundWidth * 0.15f;
            float stopX = lineBoundWidth * 0.65f;
            float startWidth = 0f;
            float stopWidth = startWidth + lineBoundWidth * 0.3f;
            drawLines(canvas, startX, stopX, startWidth, stopWidth, currentPosition);
        } else if (currentFramePosition > 0.3f && currentFramePosition <= 0.6f) {
            float currentPosition = AnimationHelper.getPositionWithEaseOutInterpolation(getDifferentPosition(0.3f, 0.3f, currentFramePosition, null));
            float startWidth = lineBoundWidth * 0.3f;
            float stopWidth = 0f;
            float startX = lineBoundWidth * 0.65f;
            float stopX = lineBoundWidth;
            drawLines(canvas, startX, stopX, startWidth, stopWidth, currentPosition);
        }

    }

    private void drawLines(Canvas canvas, float startX, float stopX, float startWidth, float stopWidth, float currentPosition) {
        // The start is offset from the centre x, and the end adds the current bar length to that
        // start.
        startX = lineLeftBound + getValue(startX, stopX, currentPosition);
        stopX = startX + getValue(startWidth, stopWidth, currentPosition);
        float top = containerHeight / 2f - lineHeight / 2f;
        float bottom = top + lineHeight;
        paint.setColor(Color.WHITE);
        for (int i = 0; i < NUMBER_OF_LINES; i++) {
            canvas.save();
            // One bar shape rotated about the centre in 45-degree steps gives eight bars around a
            // full circle.
            canvas.rotate(i * 45f, containerWidth / 2f, containerHeight / 2f);
            canvas.drawRoundRect(startX, top, stopX, bottom, lineHeight * 0.5f, lineHeight * 0.5f, paint);
            canvas.restore();
        }
        // Only the colour needs restoring, because this method changes nothing else on the paint.
        paint.setColor(defPaintColor);
    }
}
