/*
 * Plays a slide transition by drawing on a canvas each frame. It first draws the outgoing bitmap
 * over the whole container. Two triangles then grow out of the bottom-left and top-right corners
 * in three staggered layers: two flat tint layers, then the incoming bitmap on top.
 * Mid-transition, two pairs of white rounded bars grow and then slide along the diagonal. onSetup
 * builds the fixed geometry and the shared paint once, and onDraw changes that paint's colour and
 * alpha on every frame.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Rhyme extends BaseAnimationForDrawing {
    /**
     * The paint's colour and alpha as onSetup first gets them. onDraw sets these back so the
     * shared paint ends every frame in its starting state.
     */
    private int defPaintAlpha;
    private int defPaintColor;
    private Matrix drawMatrix;
    private Path drawPath;
    private final int NUMBER_OF_SECTIONS = 2;
    private final int NUMBER_OF_TRIANGLE_LAYERS = 3;
    private Paint paint;
    private Path lowerTrianglePath;
    private Path upperTrianglePath;
    /**
     * A horizontal inset and a vertical overshoot for the triangle tips, as fractions of the
     * container size; the constructor sets both.
     */
    private float triangleBaseOffset;
    private float triangleHeightOffset;
    private int triangleColor;
    /**
     * Alpha of the first tint layer; the second layer uses the paint's default alpha instead.
     */
    private int triangleAlpha = 80;

    /**
     * Centre of the square region around which the bars are rotated. Both values are fractions of
     * containerWidth.
     */
    private float lineBoundMidX, lineBoundMidY;
    private float lineBoundWidth;
    private float lineHeight;
    private float lineLeftBound;

    public Rhyme(AnimationLayerFrameLayout animationsContainer, int type, int subtype) {
        super(animationsContainer, type, subtype);

        // For a 1080x1920 container this gives a 81 px base offset and a 172.8 px height offset.
        triangleBaseOffset = containerWidth * 0.075f;
        triangleColor = getColor(1.0f, 0.971f, 0.757f, 0.251f);
        triangleHeightOffset = containerHeight * 0.09f;
    }

    @Override
    public void onSetup(Bitmap source, Bitmap complementary, int currentBitmapIndex) {
        // Right triangle on the bottom edge whose third corner sits above the top edge. Its
        // slanted side runs from near the bottom-right to just past the top-left.
        lowerTrianglePath = new Path();
        lowerTrianglePath.moveTo(0.0f, containerHeight);
        lowerTrianglePath.lineTo(containerWidth - triangleBaseOffset, containerHeight);
        lowerTrianglePath.lineTo(0.0f, -triangleHeightOffset);
        lowerTrianglePath.close();

        // Mirror of the lower triangle, anchored on the top edge, with its tip below the bottom
        // edge.
        upperTrianglePath = new Path();
        upperTrianglePath.moveTo(containerWidth, 0.0f);
        upperTrianglePath.lineTo(triangleBaseOffset, 0.0f);
        upperTrianglePath.lineTo(containerWidth, containerHeight + triangleHeightOffset);
        upperTrianglePath.close();

        lineBoundMidX = containerWidth * 0.37f;
        lineBoundMidY = containerWidth * 0.37f;
        // Diagonal of the 2*midX by 2*midY square, shortened to 85%; for width 1080, 2*midX is
        // 799.2, so the diagonal is about 1130 and the bound is about 961. The left bound is midX
        // minus half of that, about -81, so each bar is centred on the rotation point.
        lineBoundWidth = (float) ((Math.sqrt(Math.pow(2.0f * lineBoundMidX, 2) + Math.pow(2.0f * lineBoundMidY, 2)) * 0.85f));
        lineLeftBound = lineBoundMidX - lineBoundWidth / 2.0f;
        lineHeight = containerHeight * 0.01f;

        paint = getNewDrawPaint();
        drawPath = new Path();
        drawMatrix = new Matrix();
        // Read right after the paint is created and before onDraw changes it, so these keep the
        // defaults.
        defPaintColor = paint.getColor();
        defPaintAlpha = paint.getAlpha();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Outgoing image as the full-container background under every layer.
        canvas.drawBitmap(lowerBitmap, null, getContainerRectF(), paint);

        // Each layer has its own time window: layer 0 runs 0 to 0.65, layer 1 runs 0.18 to 0.90,
        // layer 2 runs 0.22 to 1.0. Each later layer finishes later, so it covers the one before.
        for (int j = 0; j < NUMBER_OF_TRIANGLE_LAYERS; j++) {
            int color = triangleColor;
            int alpha = triangleAlpha;
            float layerStart = 0.0f;
            float layerLength = 0.65f;
            if(j==1) {
                layerStart = 0.18f;
                layerLength = 0.72f;
                alpha = defPaintAlpha;
            } else if(j==2) {
                layerStart = 0.22f;
                layerLength = 0.78f;
                color = defPaintColor;
                alpha = defPaintAlpha;
            }
            paint.setColor(color);
            paint.setAlpha(alpha);
            // Local progress of this layer inside its window, using the "dec" curve. It becomes a
            // scale factor from 0 to 1.
            float y = getDifferentPosition(layerStart, layerLength, currentFramePosition, "dec");
            float scale = getValue(0.0f, 1.0f, y);

            for (int i = 0; i < NUMBER_OF_SECTIONS; i++) {
                if(i==0) {
                    // Scaling about the bottom-left corner keeps the lower triangle pinned there
                    // while it grows.
                    drawMatrix.setScale(scale, scale, 0.0f, containerHeight);
                    lowerTrianglePath.transform(drawMatrix, drawPath);
                } else {
                    // Scaling about the top-right corner pins the upper triangle to that corner.
                    drawMatrix.setScale(scale, scale, containerWidth, 0.0f);
                    upperTrianglePath.transform(drawMatrix, drawPath);
                }

                canvas.save();
                // Clipping to the scaled triangle limits the fill or bitmap to it; save and
                // restore drop the clip before the next section.
                canvas.clipPath(drawPath);
                // Only the last layer shows the incoming image. The two earlier layers fill the
                // triangle with the tint colour set above.
                if(j==NUMBER_OF_TRIANGLE_LAYERS-1) {
                    canvas.drawBitmap(upperBitmap, null, getContainerRectF(), paint);
                } else {
                    canvas.drawRect(getContainerRectF(), paint);
                }
                canvas.restore();
            }
        }

        boolean execute = false;
        float y1 = 0, y2 = 0;
        float x1Start = 0, x1End = 0, w1Start = 0, w1End = 0;
        float x2Start = 0, x2End = 0, w2Start = 0, w2End = 0;

        // Bars grow between 0.15 and 0.4 and slide between 0.4 and 0.7. Outside both ranges
        // nothing is drawn.
        float growStart = 0.15f, growEnd = 0.4f, slideStart = 0.4f, slideLength = 0.3f;

        // First the lines grow in, then they slide out to the end of the bound
        if (currentFramePosition > growStart && currentFramePosition <= growEnd) {
            execute = true;
            // During growth, the bars' offsets and widths rise from 0 to 10%/65% of the bound for
            // the first bar and 30%/45% for the second. At the ease-in midpoint they are partway
            // there.
            float y = getDifferentPosition(growStart, 0.25f, currentFramePosition, null);

            float interpolation = AnimationHelper.getPositionWithEaseInInterpolation(y);
            y1 = interpolation;
            y2 = interpolation;
            x1End = lineBoundWidth * 0.1f;
            w1End = lineBoundWidth * 0.65f;
            x2End = lineBoundWidth * 0.3f;
            w2End = lineBoundWidth * 0.45f;
        } else if (currentFramePosition > slideStart && currentFramePosition <= 0.70000005f) {
            execute = true;
            float y = getDifferentPosition(slideStart, slideLength, currentFramePosition, null);

            float interpolationY1 = AnimationHelper.getPositionWithEaseInOutInterpolation(y);
            float interpolationY2 = AnimationHelper.getPositionWithEaseOutInterpolation(y);

            y1 = interpolationY1;
            y2 = interpolationY2;
            x1Start = lineBoundWidth * 0.1f;
            x1End = lineBoundWidth;
            w1Start = lineBoundWidth * 0.65f;
            x2Start = lineBoundWidth * 0.3f;
            x2End = lineBoundWidth;
            w2Start = lineBoundWidth * 0.45f;
        }

        // Both bars share the same vertical band, centred on lineBoundMidY and lineHeight thick,
        // before rotation.
        if (execute) {
            float rectDistanceTop = lineBoundMidY - lineHeight / 2.0f;
            float rectDistanceLeft1 = lineLeftBound + getValue(x1Start, x1End, y1);
            RectF line1 = new RectF(rectDistanceLeft1, rectDistanceTop, rectDistanceLeft1 + getValue(w1Start, w1End, y1), rectDistanceTop + lineHeight);

            rectDistanceTop = lineBoundMidY - lineHeight / 2.0f;
            float rectDistanceLeft2 = lineLeftBound + getValue(x2Start, x2End, y2);
            RectF line2 = new RectF(rectDistanceLeft2, rectDistanceTop, rectDistanceLeft2 + getValue(w2Start, w2End, y2), rectDistanceTop + lineHeight);

            paint.setColor(Color.WHITE);
            // The first pass rotates the bars 135 degrees around the centre point. The second
            // shifts the frame by the container size minus the square size and turns them -45
            // degrees, which sends that pair along the same diagonal near the opposite corner.
            for (int i = 0; i < 2; i++) {
                float translationX = 0;
                float translationY = 0;
                float drawDegree = 135.0f;

                if (i==1) {
                    translationX = containerWidth - lineBoundMidX * 2.0f;
                    translationY = containerHeight - lineBoundMidY * 2.0f;
                    drawDegree = -45.0f;
                }

                canvas.save();
                canvas.translate(translationX, translationY);
                canvas.rotate(drawDegree, lineBoundMidX, lineBoundMidY);
                // The first bar is drawn faint with alpha 50 and the second at the default alpha.
                // That leaves alpha at its default for the next frame.
                paint.setAlpha(50);
                canvas.drawRoundRect(line1, lineHeight * 0.5f, lineHeight * 0.5f, paint);
                paint.setAlpha(defPaintAlpha);
                canvas.drawRoundRect(line2, lineHeight * 0.5f, lineHeight * 0.5f, paint);
                canvas.restore();
            }

            // The bars changed the colour to white, so this puts the default colour back for the
            // next frame's background draw.
            paint.setColor(defPaintColor);
        }
    }
}
