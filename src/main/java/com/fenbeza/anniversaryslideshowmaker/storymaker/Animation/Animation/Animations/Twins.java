/*
 * Brings in the upper image as two masked pieces that slide in diagonally, one from the top-left
 * and one from the bottom-right, until they meet over the lower image. The constructor loads the
 * two masks once. setReset builds the views for one pair of images. perform moves the pieces every
 * frame and hands the end of the transition to the base class's correction step.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Twins extends BaseAnimation {

    //Common
    private ImageView lowerImageView;
    private ImageView maskImageView1, maskImageView2;
    private Bitmap maskTwinsBitmapUp;
    private Bitmap maskTwinsBitmapDown;

    public Twins(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
        maskTwinsBitmapDown = bitmapOperation.getBitmapFromResource(R.drawable.mask_twins_down);
        maskTwinsBitmapUp = bitmapOperation.getBitmapFromResource(R.drawable.mask_twins_up);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);

        lowerImageView = new ImageView(context);
        correctingImageView = new ImageView(context);
        maskImageView1 = new ImageView(context);
        maskImageView2 = new ImageView(context);

        // Add order sets the stacking: the lower image at the bottom, the hidden full upper image
        // above it, and the two sliding pieces on top.
        animationsContainer.addView(lowerImageView);
        animationsContainer.addView(correctingImageView);
        correctingImageView.setVisibility(View.GONE);
        animationsContainer.addView(maskImageView1);
        animationsContainer.addView(maskImageView2);

        lowerImageView.setImageBitmap(lowerBitmap);
        correctingImageView.setImageBitmap(upperBitmap);
        maskImageView1.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskTwinsBitmapUp));
        maskImageView2.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskTwinsBitmapDown));
    }

    @Override
    public void perform(float position) {
        currentFramePosition = AnimationHelper.getPositionWithDecelerateInterpolation(position);
        // Decelerate easing moves both pieces fast at first and slows them as they reach (0, 0).
        // At position 0 the first piece sits one full container width and height up-left, wholly
        // out of view.
        maskImageView1.setX(getValue(-containerWidth, 0, currentFramePosition));
        maskImageView1.setY(getValue(-containerHeight, 0, currentFramePosition));
        maskImageView2.setX(getValue(containerWidth, 0, currentFramePosition));
        maskImageView2.setY(getValue(containerHeight, 0, currentFramePosition));

        // Takes the raw position rather than the eased one, with the window starting at 0.7 and
        // lasting 0.3.
        performCorrection(0.7f, 0.3f, position, "accdec");
        super.perform(position);
    }
}
