/*
 * Draws the transition straight onto a canvas. The lower image is painted first, then the upper
 * image opens as a diagonal strip widening from the centre, and blurred bands sweep across each
 * layer. onSetup builds the shaders and matrix that every onDraw reuses. onDraw paints the lower
 * layer before the upper one so the upper lands on top. The canvas is turned -45 degrees while the
 * shaders carry a +45 degree turn, so the image stays upright and every rectangle lies on the
 * diagonal.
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
import com.fenbeza.anniversaryslideshowmaker.storymaker.Filter.RenderScriptFilter;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.Helper;

public class Surge extends BaseAnimationForDrawing {

    //Common
    private BitmapShader upperBitmapShader, upperBlurredBitmapShader, lowerBlurredBitmapShader;
    private Matrix shaderMatrix, tempShaderMatrix;
    private Paint paint;
    private Shader defPaintShader;
    /**
     * Used as the side of a square centred on the container; every band and the upper strip span
     * this full width.
     */
    private float containerDiagonal;

    /**
     * Opened region of the upper image in rotated canvas coordinates; the upper layer's blurred
     * bands are clipped to it.
     */
    private RectF upperRect;

    //For Blur
    private RenderScriptFilter renderScriptFilter;

    public Surge(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
        containerDiagonal = getContainerDiagonal();

        //For Blur
        renderScriptFilter = new RenderScriptFilter(context);
    }

    @Override
    public void onSetup(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        upperRect = new RectF();

        paint = getNewDrawPaint();
        defPaintShader = paint.getShader();

        shaderMatrix = new Matrix();
        // Fits the bitmap to the container, then turns it 45 degrees about the centre to cancel
        // the canvas rotation used when drawing.
        shaderMatrix.postScale(containerWidth / (float) upperBitmap.getWidth(),
                containerHeight / (float) upperBitmap.getHeight());
        shaderMatrix.postRotate(45, containerWidth / 2f, containerHeight / 2f);
        upperBitmapShader = getBitmapShader(upperBitmap, shaderMatrix);
        // The blurred shaders share this matrix, so blurred and sharp pixels line up under a band.
        lowerBlurredBitmapShader = getBitmapShader(renderScriptFilter.getBlurredBitmap(lowerBitmap, 4f), shaderMatrix);
        upperBlurredBitmapShader = getBitmapShader(renderScriptFilter.getBlurredBitmap(upperBitmap, 4f), shaderMatrix);
        tempShaderMatrix = new Matrix();

    }

    @Override
    public void onDraw(Canvas canvas) {
        draw(canvas, false);
        draw(canvas, true);
    }

    private void draw(Canvas canvas, boolean isForUpper) {

        // The lower layer is drawn up to about 0.67 and the upper from 0.45, so between these both
        // are drawn and the upper covers the lower inside its strip. The cut-off matches the end
        // of the upper window, 0.45 + 0.22.
        if ((isForUpper && currentFramePosition > 0.45f) || (!isForUpper && currentFramePosition <= 0.66999996f)) {
            if (isForUpper) {
                float pos = getDifferentPosition(0.45f, 0.22f, currentFramePosition, null);
                pos = AnimationHelper.getPositionWithEaseInOutInterpolation(pos);
                upperRect.set(getCropRect(pos));
                canvas.save();
                canvas.rotate(-45, containerWidth / 2f, containerHeight / 2f);
                paint.setShader(upperBitmapShader);
                canvas.drawRect(upperRect, paint);
                paint.setShader(defPaintShader);
                canvas.restore();
            } else {
                canvas.drawBitmap(lowerBitmap, getBitmapRect(lowerBitmap), getContainerRectF(), paint);
            }

            BitmapShader tempBitmapShader = isForUpper ? upperBlurredBitmapShader : lowerBlurredBitmapShader;
            paint.setShader(tempBitmapShader);

            float left = containerWidth / 2f - containerDiagonal / 2f;
            float top = containerHeight / 2f - containerDiagonal / 2f;
            float right = left + containerDiagonal;
            float bottom = top + containerDiagonal;

            for (int i = 0; i < 3; i++) {
                // Band i starts 0.06 after the one before; with length 0.88 the three finish at
                // 0.88, 0.94 and 1.0.
                float pos = getDifferentPosition((i) * 0.06f, 0.88f, currentFramePosition, null);
                pos = AnimationHelper.getPositionWithEaseInOutInterpolation(pos);
                float scale;
                float bandFraction;
                // The middle band is thinner and less magnified. At a 1920 height it is about 228
                // px at 1.2x, against about 266 px at 1.4x for the outer two.
                if (i == 1) {
                    bandFraction = 0.1188f;
                    scale = 1.2f;
                } else {
                    bandFraction = 0.1386f;
                    scale = 1.4f;
                }
                // Two blurred bands sweep across the frame in opposite directions
                float bandHeight = containerHeight * bandFraction;
                // Start and end lie one band height beyond the square, so each band enters and
                // leaves fully outside the frame.
                float bandStartY = top - bandHeight;
                float bandEndY = bottom + bandHeight;

                canvas.save();
                canvas.rotate(-45f, containerWidth / 2f, containerHeight / 2f);

                // The base matrix is copied in first so scales don't compound across bands or
                // frames. The shader is reset after the pair is drawn.
                tempShaderMatrix.set(shaderMatrix);
                tempShaderMatrix.postScale(scale, scale, containerWidth / 2f, containerHeight / 2f);
                tempBitmapShader.setLocalMatrix(tempShaderMatrix);

                for (int j = 0; j < 2; j++) {
                    float bandY;
                    // j = 0 runs forward and j = 1 runs the reverse path, so the two bands cross
                    // at mid-window.
                    if (j == 0) {
                        bandY = getValue(bandStartY, bandEndY, pos);
                    } else {
                        bandY = getValue(bandEndY, bandStartY, pos);
                    }
                    RectF rect = new RectF(left, bandY, right, bandY + bandHeight);
                    if (isForUpper) {
                        // Clipping keeps upper blur from showing where the upper image has not yet
                        // opened.
                        rect = Helper.getIntersectionRect(rect, upperRect);
                        canvas.drawRect(rect, paint);
                    } else {
                        canvas.drawRect(rect, paint);
                    }
                }
                tempBitmapShader.setLocalMatrix(shaderMatrix);
                canvas.restore();
            }
            paint.setShader(defPaintShader);
        }
    }

    private RectF getCropRect(float p) {
        float tempWidth, tempHeight;
        tempWidth = containerDiagonal;
        // Width stays full while height grows from 0, so the strip widens from the centre line
        // until it covers the container.
        tempHeight = getValue(0, containerDiagonal, p);
        float left = containerWidth / 2f - tempWidth / 2f;
        float top = containerHeight / 2f - tempHeight / 2f;

        return new RectF(left, top, left + tempWidth, top + tempHeight);
    }
}
