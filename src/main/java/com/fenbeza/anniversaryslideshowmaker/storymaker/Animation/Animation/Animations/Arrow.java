/*
 * Shows the arrow transition between two images using four stacked image views built on each
 * reset. From bottom to top these are the lower image, the upper image held hidden for correction,
 * the upper image cut by the first arrow mask, and the lower image cut by the second. Each frame
 * eases the position with accelerate-decelerate and moves the two masked views in opposite
 * directions between the start and end values passed to getValue. The first masked view fades in
 * and the second fades out, while the full upper image is faded in underneath. setReset must run
 * before perform, because perform uses the views that setReset creates.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Arrow extends BaseAnimation {

    private ImageView lowerImageView;
    private ImageView maskImageView1;
    private ImageView maskImageView2;

    /**
     * Field initializers run after the superclass constructor, so bitmapOperation is already set
     * when these masks load; they load once per instance, not once per reset.
     */
    private Bitmap maskArrowBitmap1 = bitmapOperation.getBitmapFromResource(R.drawable.mask_arrow_1);
    private Bitmap maskArrowBitmap2 = bitmapOperation.getBitmapFromResource(R.drawable.mask_arrow_2);

    public Arrow(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        // The superclass clears the container first, so the four views added below are its only
        // children, and their add order sets their stacking order.
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);

        lowerImageView = new ImageView(context);
        correctingImageView = new ImageView(context);
        maskImageView1 = new ImageView(context);
        maskImageView2 = new ImageView(context);

        animationsContainer.addView(lowerImageView);
        animationsContainer.addView(correctingImageView);
        // Stays hidden until performCorrection sees a position above 0 and makes it visible.
        correctingImageView.setVisibility(View.GONE);
        animationsContainer.addView(maskImageView1);
        animationsContainer.addView(maskImageView2);

        lowerImageView.setImageBitmap(lowerBitmap);
        correctingImageView.setImageBitmap(upperBitmap);
        maskImageView1.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskArrowBitmap1));
        maskImageView2.setImageBitmap(BitmapOperation.getMaskedBitmap(lowerBitmap, maskArrowBitmap2));
    }

    @Override
    public void perform(float position) {
        currentFramePosition = AnimationHelper.getPositionWithAccelerateDecelerateInterpolation(position);

        maskImageView1.setX(getValue(-containerWidth * 0.25f, 0, currentFramePosition));
        maskImageView1.setY(getValue(-containerHeight * 0.25f, 0, currentFramePosition));
        maskImageView1.setAlpha(getValue(0, 1, currentFramePosition));

        maskImageView2.setX(getValue(0, containerWidth * 0.25f, currentFramePosition));
        maskImageView2.setY(getValue(0, containerHeight * 0.25f, currentFramePosition));
        maskImageView2.setAlpha(getValue(1, 0, currentFramePosition));

        // A start of 0 and duration of 1 spread the correction fade over the whole transition,
        // eased like the masks. At position 0 it is skipped and the view stays hidden.
        performCorrection(0, 1, position, "accdec");
        // Runs last so the waiting-condition image is removed once this frame's views are
        // positioned.
        super.perform(position);
    }
}
