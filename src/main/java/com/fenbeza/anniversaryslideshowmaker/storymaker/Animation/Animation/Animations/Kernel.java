/*
 * Draws a transition in which the upper image shows through three centred squares that grow and
 * turn over the full-size lower image. onSetup builds the paint, a reusable path, an inner path, a
 * rotation matrix and a shader of the upper bitmap. onDraw then walks the squares in order. For
 * each square it eases progress inside its own window of the frame position, sizes and rotates the
 * path about the container centre, and fills it with the upper-bitmap shader. The first square is
 * a hollow frame, the second fills that frame's hole, and the third grows from half width to full
 * width.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Shader;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Kernel extends BaseAnimationForDrawing {
    private final int NUMBER_OF_RECTS = 3;

    private Path path;
    private Path firsRectInnerPath;
    private Matrix pathMatrix;
    private android.graphics.Paint paint;

    private Shader defPaintShader;
    private BitmapShader upperBitmapShader;

    public Kernel(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void onSetup(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        paint = getNewDrawPaint();
        path = new Path();
        firsRectInnerPath = new Path();
        pathMatrix = new Matrix();

        // The paint's own shader is kept so it can be put back after each square has been filled
        // with the upper bitmap.
        defPaintShader = paint.getShader();
        upperBitmapShader = getBitmapShader(upperBitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(lowerBitmap, null, getContainerRectF(), paint);

        for (int rectNumber = 0; rectNumber < NUMBER_OF_RECTS; rectNumber++) {
            // This is a side of width/√2, so the square's diagonal equals the container width; for
            // a width of 1000 the side is about 707.
            float rectWidth = (float) Math.sqrt( (Math.pow(containerWidth, 2)) / 2 );
            float value1 = 0;
            float value2 = 0.4f;
            float sizeStartValue = 0;
            float rotationStartValue = -75;
            float rotationEndValue = 45;

            if (rectNumber == 1) {
                // second rect fits inside the border of the first one
                float borderSize = rectWidth * 0.15f;
                // Tracing a width of 1000: the side is 707, the border is 106, so the new side is
                // 707 - 212 + 10.6 ≈ 505, about 10 px wider than the first square's 495 px hole,
                // so the edges overlap with no gap. The end angles are 45 and -45, which give the
                // same orientation for a square.
                rectWidth = rectWidth - borderSize * 2 + borderSize * 0.1f;
                value1 = 0.35f;
                value2 = 0.35f;
                rotationStartValue = 65;
                rotationEndValue = -45;
            } else if (rectNumber == 2) {
                rectWidth = containerWidth;
                value1 = 0.7f;
                value2 = 0.3f;
                sizeStartValue = 0.5f;
                rotationStartValue = 0;
                rotationEndValue = 0;
            }

            // value1 and value2 go with the frame position into getDifferentPosition, so each
            // square animates in its own part of the transition, and the result is then eased.
            float currentPosition = AnimationHelper.getPositionWithEaseOutInterpolation(
                    getDifferentPosition(value1, value2, currentFramePosition, null));
            float sizeFraction = getValue(sizeStartValue, 1, currentPosition);
            float rotation = getValue(rotationStartValue, rotationEndValue, currentPosition);

            // Until the frame position passes this square's start value, the size and the angle
            // are forced to 0, so the square is not drawn at all.
            if (currentFramePosition <= value1) {
                sizeFraction = 0;
                rotation = 0;
            }
            float rectSize = rectWidth * sizeFraction;

            // The square is centred on the container, which is also the pivot used for the
            // rotation below.
            float rectLeft = containerWidth / 2f - rectSize / 2;
            float rectTop = containerHeight / 2f - rectSize / 2;
            float rectRight = rectLeft + rectSize;
            float rectBottom = rectTop + rectSize;

            path.reset();
            path.addRect(rectLeft, rectTop, rectRight, rectBottom, Path.Direction.CW);
            if (rectNumber == 0) {
                // The hole is inset by 15% of the current side on every edge, so the frame's
                // thickness scales with the square as it grows.
                float innerRectSize = rectSize * 0.15f;

                firsRectInnerPath.reset();
                firsRectInnerPath.addRect(rectLeft + innerRectSize,
                        rectTop + innerRectSize,
                        rectRight - innerRectSize,
                        rectBottom - innerRectSize,
                        Path.Direction.CW
                );

                path.op(firsRectInnerPath, Path.Op.DIFFERENCE);
            }

            // The rotation is applied to the path geometry, not to the canvas, so the lower bitmap
            // and the later squares are not affected.
            pathMatrix.setRotate(rotation, containerWidth / 2f, containerHeight / 2f);
            path.transform(pathMatrix);

            paint.setShader(upperBitmapShader);
            canvas.drawPath(path, paint);
            // The default shader is restored so the next frame's lower-bitmap draw is not tiled
            // with the upper image.
            paint.setShader(defPaintShader);
        }
    }

}
