/*
 * Draws a wipe in which four colored bands, each carrying a translucent circle, swing in one after
 * another over the lower bitmap, followed by a final band textured with the upper bitmap. onSetup
 * builds the geometry, palette, paint and shader that onDraw reuses every frame, so it must run
 * before onDraw. Every layer rotates the same off-screen square about one corner, and each layer
 * starts a fixed delay after the one before it.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Chroma extends BaseAnimationForDrawing {

    /**
     * Layer i starts at i * delay, so the five layers begin at 0, .15, .3, .45 and .6 of the
     * transition.
     */
    private final float delay = .15f;
    /**
     * Length of each layer's window; the last layer starts at .6, so its window ends at exactly 1.
     */
    private final float duration = .4f;
    private final int numberOfColors = 4;
    private final int circleColor = getColor(.4f, 1f, 1f, 1f);

    private int[] colors;
    private RectF colorRect;
    private Paint paint;
    private int defPaintColor;
    private Shader defPaintShader;
    private Matrix shaderMatrix;
    private Matrix tempShaderMatrix;
    private BitmapShader upperBitmapShader;

    public Chroma(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void onSetup(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        // Using the diagonal as the side makes the square large enough to cover the whole
        // container once it has turned 90 degrees.
        float radius = getContainerDiagonal();
        float left = -radius;
        float top = containerHeight - radius;
        // The square lies just left of the container, with its right edge at x = 0 and its bottom
        // at containerHeight. Rotated 90 degrees clockwise about that corner, it spans x
        // 0..diagonal and y containerHeight - diagonal..containerHeight. For example, a 1000 x
        // 1500 container (diagonal about 1803) is then fully covered.
        colorRect = new RectF(left, top, left + radius, top + radius);

        colors = new int[numberOfColors];
        for (int i = 0; i < numberOfColors; i++) {
            colors[i] = getColor(1f, 0.871f, 0.126f, 0.322f);
            if (i == 1) colors[i] = getColor(1f, 0.937f, 0.353f, 0.298f);
            else if (i == 2) colors[i] = getColor(1f, 0.973f, 0.757f, 0.251f);
            else if (i == 3) colors[i] = getColor(1f, 0.341f, 0.702f, 0.792f);
        }

        paint = getNewDrawPaint();
        // The defaults are captured so that onDraw can restore the paint after switching it to a
        // color or a shader. The next frame's lowerBitmap draw relies on that restored paint.
        defPaintColor = paint.getColor();
        defPaintShader = paint.getShader();
        upperBitmapShader = getBitmapShader(upperBitmap);
        shaderMatrix = new Matrix();
        tempShaderMatrix = new Matrix();
        // shaderMatrix keeps the shader's base local matrix, so each frame's counter-rotation
        // starts from it instead of building on the previous frame's rotation.
        upperBitmapShader.getLocalMatrix(shaderMatrix);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(lowerBitmap, null, getContainerRectF(), paint);
        float startAngle, endAngle, cx, cy, radius;
        float start;
        // The loop runs numberOfColors + 1 times: indexes 0 to 3 draw colored bands, and the extra
        // last pass draws the upper bitmap on top of them.
        for (int i = 0; i <= numberOfColors; i++) {
            start = i * delay;
            startAngle = 0f;
            endAngle = 90f;
            // Each layer's eased position inside its own staggered window chooses its angle
            // between 0 and 90 degrees.
            startAngle = getValue(startAngle, endAngle, AnimationHelper.getPositionWithEaseOutInterpolation(getDifferentPosition(start,
                    duration, currentFramePosition, null)));
            // xMul scales the circle radius, yMul its vertical offset
            float xMul = .3f;
            float yMul = .3f;
            if (i == 1) {
                xMul = .4f;
                yMul = .5f;
            } else if (i == 2) {
                xMul = .3f;
                yMul = .15f;
            } else if (i == 3) {
                xMul = .3f;
                yMul = .4f;
            }
            radius = xMul * containerWidth;
            // Worked example with width 1000 and i = 1: radius is 400, cx is -340 and cy is
            // containerHeight - 900. These are in the unrotated frame, so the circle turns
            // together with its band.
            cx = colorRect.right - radius * .85f;
            cy = colorRect.bottom - radius - yMul * containerWidth;
            canvas.save();
            canvas.rotate(startAngle, colorRect.right, colorRect.bottom);
            if (i == numberOfColors) {
                tempShaderMatrix.set(shaderMatrix);
                // Rotating the canvas also rotates the shader. The opposite rotation keeps the
                // upper image fixed to the screen while only the band's edge sweeps across.
                tempShaderMatrix.postRotate(-startAngle, colorRect.right, colorRect.bottom);
                upperBitmapShader.setLocalMatrix(tempShaderMatrix);
                paint.setShader(upperBitmapShader);
                canvas.drawRect(colorRect, paint);
                paint.setShader(defPaintShader);
                // Putting the base matrix back keeps the next frame's counter-rotation from
                // compounding on this one.
                upperBitmapShader.setLocalMatrix(shaderMatrix);
            } else {
                // The circle can extend beyond the square, so clipping to the band keeps it
                // inside; restore() removes the clip before the next layer is drawn.
                canvas.clipRect(colorRect);
                paint.setColor(colors[i]);
                canvas.drawRect(colorRect, paint);
                paint.setColor(circleColor);
                canvas.drawCircle(cx, cy, radius, paint);
                paint.setColor(defPaintColor);
            }
            canvas.restore();
        }
    }
}
