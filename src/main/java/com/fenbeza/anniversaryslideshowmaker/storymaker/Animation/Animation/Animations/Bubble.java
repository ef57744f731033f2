/*
 * Draws a bubble transition. The lower image fills the container, then three circles filled with
 * the upper image travel along fixed cubic curves while growing. The curve points and diameters
 * are given as fractions of the container and turned into pixel paths and sizes in onSetup. Each
 * frame, a circle's sub-range position drives both its scale, via its KeyFrame after ease-out, and
 * its place on the path, via accelerate-decelerate and PathMeasure. Each circle starts DELAY after
 * the previous one and runs for DURATION, so the last one starts at about 0.35 and ends at about
 * 1.0.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Bubble extends BaseAnimationForDrawing {

    /**
     * 2 × DELAY + DURATION comes to about 1, so the third circle's movement completes at the end
     * of the transition.
     */
    private final float DELAY = 0.17500001f;
    private final float DURATION = 0.65f;
    private final int NUMBER_OF_CIRCLES = 3;
    private android.graphics.Paint paint;

    private Path[] circleMovePaths;
    private float[] circleDiameters;
    private KeyFrame[] circleScaleInterpolations;

    private PathMeasure pathMeasure;

    public Bubble(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void onSetup(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        circleMovePaths = new Path[NUMBER_OF_CIRCLES];
        circleDiameters = new float[NUMBER_OF_CIRCLES];
        circleScaleInterpolations = new KeyFrame[NUMBER_OF_CIRCLES];

        for (int i = 0; i < NUMBER_OF_CIRCLES; i++) {
            PointF startPoint = new PointF(0.07f, 0.93f);
            PointF controlPoint1 = new PointF(0.35f, 0.78f);
            PointF controlPoint2 = new PointF(0.41f, 0.52f);
            PointF endPoint = new PointF(0.18f, 0.32f);
            float circleDiameterPercent = 0.75f;
            // Five values make four quarter segments. The scale climbs to 0.25 over the first
            // three quarters and then to full size over the last one.
            KeyFrame currentKeyFrame = new KeyFrame(0f, 0.15f, 0.2f, 0.25f, 1f);

            if (i == 1) {
                startPoint = new PointF(0.84f, 0.93f);
                controlPoint1 = new PointF(0.61f, 0.83f);
                controlPoint2 = new PointF(0.52f, 0.43f);
                endPoint = new PointF(0.68f, 0.31f);
                circleDiameterPercent = 0.9f;
                currentKeyFrame = new KeyFrame(0f, 0.1f, 0.2f, 0.25f, 1f);
            } else if (i == 2) {
                startPoint = new PointF(0.93f, 0.65f);
                controlPoint1 = new PointF(0.7f, 0.72f);
                controlPoint2 = new PointF(0.52f, 0.9f);
                // A y fraction above 1 puts this circle's end point below the container's bottom
                // edge.
                endPoint = new PointF(0.5f, 1.12f);
                circleDiameterPercent = 1.45f;
                currentKeyFrame = new KeyFrame(0f, 0.05f, 0.1f, 0.15f, 1f);
            }
            Path path = new Path();
            // x fractions scale by the width and y fractions by the height, so the paths stretch
            // with the container's shape.
            path.moveTo(containerWidth * startPoint.x, containerHeight * startPoint.y);
            path.cubicTo(containerWidth * controlPoint1.x, containerHeight * controlPoint1.y, containerWidth * controlPoint2.x, containerHeight * controlPoint2.y, containerWidth * endPoint.x, containerHeight * endPoint.y);
            circleMovePaths[i] = path;
            // Diameters depend on the width only, so circle 2, at 1.45 times the width, is wider
            // than the container.
            circleDiameters[i] = containerWidth * circleDiameterPercent;
            circleScaleInterpolations[i] = currentKeyFrame;
        }

        paint = getNewDrawPaint();
        // The shader is stretched to fill the container, so each circle shows the part of the
        // upper image beneath it.
        paint.setShader(getBitmapShader(upperBitmap));
        pathMeasure = new PathMeasure();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(lowerBitmap, null, getContainerRectF(), paint);

        for (int i = 0; i < NUMBER_OF_CIRCLES; i++) {
            Path currentMovePath = circleMovePaths[i];
            // Circle i starts at i × 0.175 and runs for 0.65 of the overall position.
            float circlePosition = getDifferentPosition(i * DELAY, DURATION, currentFramePosition, null);

            // Scale and movement use different easings of the same position. With an eased
            // position of 0.6, circle 0 is in segment 3, interpolating between 0.2 and 0.25 at 0.4
            // of the way.
            float scale = circleScaleInterpolations[i].getValue(AnimationHelper.getPositionWithEaseOutInterpolation(circlePosition));
            float movePosition = AnimationHelper.getPositionWithAccelerateDecelerateInterpolation(circlePosition);

            float[] point = new float[2];
            pathMeasure.setPath(currentMovePath, false);
            // The distance along the path is its length times the eased position. getPosTan writes
            // the x and y there into point, and the tangent is not needed.
            pathMeasure.getPosTan(pathMeasure.getLength() * movePosition, point, null);

            canvas.save();
            canvas.drawCircle(point[0], point[1], circleDiameters[i] / 2 * scale, paint);
            canvas.restore();
        }
    }
}
