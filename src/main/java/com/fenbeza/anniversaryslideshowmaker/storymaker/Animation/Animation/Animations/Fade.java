/*
 * Cross-fades by stacking the upper bitmap above the lower one and raising the upper view's alpha
 * from 0 to 1. setReset must build the views before perform runs.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Fade extends BaseAnimation {
    private ImageView lowerImageView, upperImageView;

    public Fade(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);
        lowerImageView = new ImageView(context);
        upperImageView = new ImageView(context);
        animationsContainer.addView(lowerImageView);
        // The second view added draws on top, which is why only upperImageView's alpha needs
        // animating.
        animationsContainer.addView(upperImageView);
        lowerImageView.setImageBitmap(lowerBitmap);
        upperImageView.setImageBitmap(upperBitmap);
    }

    @Override
    public void perform(float rate) {
        currentFramePosition = AnimationHelper.getPositionWithAccelerateDecelerateInterpolation(rate);
        // The eased position drives the alpha, while the raw rate is still what reaches
        // super.perform.
        upperImageView.setAlpha(getValue(0f, 1f, currentFramePosition));
        super.perform(rate);
    }
}
