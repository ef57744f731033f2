/*
 * Plays a shutter transition. The outgoing image is cut into eight vertical strips, and each strip
 * slides its picture to the right inside its own frame and then fades out. Behind them, the
 * incoming image slides in from one strip width to the left. setReset builds the strips, and
 * perform moves them on each frame with a decelerating curve. From the halfway point, perform also
 * fades the strips over a separate window.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Shutter extends BaseAnimation {
    private ImageView lowerImageViewShutter;
    private ImageView[] imageViewsShutter;
    private FrameLayout[] frameLayoutsShutter;
    /**
     * Number of strips. Each strip frame and its inner view are containerWidth / 8 wide.
     */
    private int divisionShutter = 8;

    public Shutter(AnimationLayerFrameLayout animationsContainer, int type, int subtype) {
        super(animationsContainer, type, subtype);
    }

    @Override
    public void setReset(Bitmap bitmap1, Bitmap bitmap2,int currentBitmapIndex) {
        super.setReset(bitmap1, bitmap2,currentBitmapIndex);


        lowerImageViewShutter = new ImageView(context);
        // Added before the strips, so the incoming image sits underneath them.
        animationsContainer.addView(lowerImageViewShutter);

        lowerImageViewShutter.setImageBitmap(bitmap2);

        imageViewsShutter = new ImageView[divisionShutter];
        frameLayoutsShutter = new FrameLayout[divisionShutter];

        for (int j = 0; j < divisionShutter; j++) {

            // Each strip frame is placed at its own column and holds one image view. The frame
            // bounds crop that view when it slides sideways.
            frameLayoutsShutter[j] = new FrameLayout(context);
            animationsContainer.addView(frameLayoutsShutter[j]);
            setWidthHeight(frameLayoutsShutter[j], containerWidth / divisionShutter, containerHeight);

            frameLayoutsShutter[j].setX((containerWidth / divisionShutter) * j);

            imageViewsShutter[j] = new ImageView(context);
            frameLayoutsShutter[j].addView(imageViewsShutter[j]);
            setWidthHeight(imageViewsShutter[j], containerWidth / divisionShutter, containerHeight);

            Matrix illustrationMatrix = new Matrix();
            // Scales the whole outgoing bitmap to container size, then shifts it left by the
            // strip's x offset, so each strip shows its own column. With width 1080, strip 3 is
            // shifted by 405.
            illustrationMatrix.postScale((float) (containerWidth) / bitmap1.getWidth(), (float) (containerHeight) / bitmap1.getHeight());
            illustrationMatrix.postTranslate(-((containerWidth / divisionShutter) * j), 0);

            imageViewsShutter[j].setScaleType(ImageView.ScaleType.MATRIX);
            imageViewsShutter[j].setImageMatrix(illustrationMatrix);

            imageViewsShutter[j].setImageBitmap(bitmap1);
        }
    }

    @Override
    public void perform(float position) {
        currentFramePosition = AnimationHelper.getPositionWithDecelerateInterpolation(position);
        float startPosition = currentFramePosition;

        lowerImageViewShutter.setX(getValue(-containerWidth / divisionShutter, 0, currentFramePosition));
        for (int j = 0; j < divisionShutter; j++) {
            // The fade branch below overwrites currentFramePosition, so it is reset to the slide
            // value before each strip uses it.
            currentFramePosition = startPosition;
            // Each picture slides one strip width right within its frame, so the frame crops it
            // away.
            imageViewsShutter[j].setX(getValue(0, containerWidth / divisionShutter, currentFramePosition));
            if(position > 0.5) {
                // After the halfway point, alpha goes from 1 to 0 over the window from 0.5
                // spanning 0.3, using the "accdec" curve.
                currentFramePosition = getDifferentPosition(0.5f, 0.3f, position, "accdec");
                imageViewsShutter[j].setAlpha(getValue(1, 0, currentFramePosition));
            }
        }


        super.perform(position);
    }

}
