/*
 * Makes a transition in which two masked copies of the upper image slide in from opposite sides
 * while fading in over the lower image. setReset stacks the views in this order: the lower image,
 * a hidden correcting view holding the whole upper image, then the two masked copies. perform
 * drives the copies with a decelerated position, then hands the raw position to performCorrection
 * and the base class.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Midst extends BaseAnimation {

    /**
     * These field initialisers run only after the superclass constructor returns, so they depend
     * on that constructor having already set bitmapOperation.
     */
    private Bitmap maskMidstBitmapLeft = bitmapOperation.getBitmapFromResource(R.drawable.mask_midst_left);
    private Bitmap maskMidstBitmapRight = bitmapOperation.getBitmapFromResource(R.drawable.mask_midst_right);

    private ImageView lowerImageView;
    private ImageView maskImageView1;
    private ImageView maskImageView2;

    public Midst(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);

        lowerImageView = new ImageView(context);
        correctingImageView = new ImageView(context);
        maskImageView1 = new ImageView(context);
        maskImageView2 = new ImageView(context);

        // The order of addView sets the stacking order: each view added later draws above the ones
        // before it, so the masks cover the lower image.
        animationsContainer.addView(lowerImageView);
        animationsContainer.addView(correctingImageView);
        correctingImageView.setVisibility(View.GONE);
        animationsContainer.addView(maskImageView1);
        animationsContainer.addView(maskImageView2);

        lowerImageView.setImageBitmap(lowerBitmap);
        correctingImageView.setImageBitmap(upperBitmap);
        // Each copy keeps only the part of the upper image allowed by its own left or right mask.
        maskImageView1.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskMidstBitmapLeft));
        maskImageView2.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskMidstBitmapRight));
    }

    @Override
    public void perform(float position) {
        currentFramePosition = AnimationHelper.getPositionWithDecelerateInterpolation(position);

        // With a width of 1000, the left copy starts at x = -400 and the right copy starts at x =
        // 400. Both reach 0, and their alpha goes from 0 to 1 on the same eased curve.
        maskImageView1.setX(getValue(-containerWidth * 0.4f, 0, currentFramePosition));
        maskImageView1.setAlpha(getValue(0, 1, currentFramePosition));

        maskImageView2.setX(getValue(containerWidth * 0.4f, 0, currentFramePosition));
        maskImageView2.setAlpha(getValue(0, 1, currentFramePosition));

        // The raw position is passed here, not the decelerated one, together with the "dec" mode
        // string.
        performCorrection(0, 1, position, "dec");

        super.perform(position);
    }
}
