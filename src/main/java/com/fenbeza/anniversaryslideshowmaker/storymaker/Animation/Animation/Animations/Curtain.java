/*
 * Cross-fades from the lower bitmap to the upper one while two masked copies trade places. The
 * lower image, cut by the first curtain mask, grows and fades out, while the upper image, cut by
 * the second mask, shrinks into place and fades in. The mask bitmaps are loaded once per instance.
 * setReset builds the view stack for each transition, and perform, which depends on those views,
 * updates them for every rate.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Curtain extends BaseAnimation {
    private ImageView lowerImageView, upperImageView, maskImageView1, maskImageView2;
    private Bitmap maskBitmap1, maskBitmap2;

    public Curtain(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
        // The masks are loaded in the constructor so that repeated setReset calls reuse them.
        maskBitmap1 = bitmapOperation.getBitmapFromResource(R.drawable.curtain_mask_1);
        maskBitmap2 = bitmapOperation.getBitmapFromResource(R.drawable.curtain_mask_2);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);
        lowerImageView = new ImageView(context);
        animationsContainer.addView(lowerImageView);
        lowerImageView.setImageBitmap(lowerBitmap);
        upperImageView = new ImageView(context);
        animationsContainer.addView(upperImageView);
        upperImageView.setImageBitmap(upperBitmap);
        maskImageView1 = new ImageView(context);
        maskImageView2 = new ImageView(context);
        // Views added later draw on top, so the stack from bottom to top is lower, upper, masked
        // lower, masked upper.
        animationsContainer.addView(maskImageView1);
        animationsContainer.addView(maskImageView2);
        maskImageView1.setImageBitmap(BitmapOperation.getMaskedBitmap(lowerBitmap, maskBitmap1));
        maskImageView2.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskBitmap2));
    }

    @Override
    public void perform(float rate) {
        currentFramePosition = AnimationHelper.getPositionWithAccelerateDecelerateInterpolation(rate);
        // Every scale and alpha value comes from the one accelerate-decelerate position, so the
        // growing, shrinking and fading stay in step.
        maskImageView1.setScaleX(getValue(1, 1.3f, currentFramePosition));
        maskImageView1.setScaleY(getValue(1, 1.3f, currentFramePosition));
        maskImageView1.setAlpha(getValue(1, 0, currentFramePosition));
        maskImageView2.setScaleX(getValue(1.3f, 1, currentFramePosition));
        maskImageView2.setScaleY(getValue(1.3f, 1, currentFramePosition));
        maskImageView2.setAlpha(getValue(0, 1, currentFramePosition));
        upperImageView.setAlpha(getValue(0, 1, currentFramePosition));
        // This runs only after all views have been updated for this rate.
        super.perform(rate);
    }
}
