/*
 * Shows the upper image straight away with no motion. setReset adds one view holding the upper
 * bitmap, and perform only calls the base-class step.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class NoAnimation extends BaseAnimation {
    public static final int NO_ANIMATION_ID = -5000000;

    private ImageView imageView;

    public NoAnimation(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);

        imageView = new ImageView(context);

        animationsContainer.addView(imageView);

        // Only the upper bitmap is placed in a view; the lower bitmap is never shown by this
        // class.
        imageView.setImageBitmap(upperBitmap);

    }

    @Override
    public void perform(float position) {
        super.perform(position);
    }

}
