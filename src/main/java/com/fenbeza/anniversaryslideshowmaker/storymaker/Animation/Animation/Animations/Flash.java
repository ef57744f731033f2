/*
 * Cross-fades to the upper bitmap under a blurred, tinted overlay that rises and then clears. A
 * FrameLayout sized to the container holds both images, and a BlurView added above it uses that
 * FrameLayout as its blurred source. perform fades the upper image in and drives the blur's alpha
 * in two phases.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.BlurView;

public class Flash extends BaseAnimation {
    private ImageView lowerImageView, imageViewFlash;
    private BlurView blurViewFlash;
    private FrameLayout frameLayout;

    public Flash(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);
        frameLayout = new FrameLayout(context);
        blurViewFlash = new BlurView(context);
        animationsContainer.addView(frameLayout);
        // Sizing the FrameLayout explicitly makes the blurred source match the container.
        setWidthHeight(frameLayout, containerWidth, containerHeight);
        animationsContainer.addView(blurViewFlash);
        blurViewFlash.setOverlayColor(ContextCompat.getColor(context, R.color.blurViewOverlayColorFlash));
        // The blur reads from frameLayout, so both images must sit inside it rather than directly
        // in the container.
        blurViewFlash.setBlurredView(frameLayout);
        lowerImageView = new ImageView(context);
        imageViewFlash = new ImageView(context);
        frameLayout.addView(lowerImageView);
        frameLayout.addView(imageViewFlash);
        lowerImageView.setImageBitmap(lowerBitmap);
        imageViewFlash.setImageBitmap(upperBitmap);
    }

    @Override
    public void perform(float rate) {
        currentFramePosition = AnimationHelper.getPositionWithAccelerateDecelerateInterpolation(rate);
        imageViewFlash.setAlpha(getValue(0f, 1f, currentFramePosition));
        // The blurred content changes every frame as the upper image fades in, so the blur view
        // has to be redrawn each time.
        blurViewFlash.invalidate();
        // The blur's alpha rises over the first 40% of the rate and falls over the remaining 60%,
        // so the blur is strongest at rate 0.4.
        if (rate <= 0.4) {
            // currentFramePosition is reused here, so from this point it holds the blur's
            // sub-position rather than the image-fade position.
            currentFramePosition = getDifferentPosition(0f, 0.4f, rate, "accdec");
            blurViewFlash.setAlpha(getValue(0f, 1f, currentFramePosition));
        } else {
            currentFramePosition = getDifferentPosition(0.4f, 0.6f, rate, "accdec");
            blurViewFlash.setAlpha(getValue(1f, 0f, currentFramePosition));
        }
        super.perform(rate);
    }
}
