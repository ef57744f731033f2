/*
 * Cross-fades from the current image to the next one with two copies of one mask that drift
 * vertically against each other. setReset stacks the current image, the next image on top, then
 * the current and next images each cut by the same mask. perform eases the position and fades the
 * full next image in. The current image's masked layer drifts down and fades out, while the next
 * image's masked layer drops into place and fades in.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Holography extends BaseAnimation {

    private ImageView maskImageView1, maskImageView2, lowerImageView, upperImageView;
    /**
     * The same mask is used for both layers, so the outgoing and incoming images show through
     * identical shapes.
     */
    private Bitmap maskBitmap1 = bitmapOperation.getBitmapFromResource(R.drawable.holography_mask_1);


    public Holography(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap currImage, Bitmap corrImage, int currentBitmapIndex) {
        super.setReset(currImage, corrImage, currentBitmapIndex);

        // creating and adding views
        lowerImageView = new ImageView(context);
        animationsContainer.addView(lowerImageView);
        lowerImageView.setImageBitmap(currImage);

        // The full incoming image sits above the outgoing one; its alpha, starting from the first
        // perform call, makes it fade in over the transition.
        upperImageView = new ImageView(context);
        animationsContainer.addView(upperImageView);
        upperImageView.setImageBitmap(corrImage);

        maskImageView1 = new ImageView(context);
        maskImageView2 = new ImageView(context);
        animationsContainer.addView(maskImageView1);
        animationsContainer.addView(maskImageView2);

        // Masked layers are added last, so they draw above both full images.
        maskImageView1.setImageBitmap(BitmapOperation.getMaskedBitmap(currImage, maskBitmap1));
        maskImageView2.setImageBitmap(BitmapOperation.getMaskedBitmap(corrImage, maskBitmap1));
    }

    public void perform(float framePosition) {
        this.currentFramePosition = AnimationHelper.getPositionWithAccelerateDecelerateInterpolation(framePosition);

        // The outgoing masked layer drops by 5% of the container height; with a 1920-pixel
        // container it ends at 96 pixels, while it fades to 0.
        maskImageView1.setY(getValue(1f, containerHeight * 0.05f, currentFramePosition));
        maskImageView1.setAlpha(getValue(1f, 0f, currentFramePosition));
        // The incoming masked layer starts 5% above its place, for example at -96 pixels in a
        // 1920-pixel container, and settles at 0 as it fades in.
        maskImageView2.setY(getValue(-containerHeight * 0.05f, 0, currentFramePosition));
        maskImageView2.setAlpha(getValue(0f, 1f, currentFramePosition));
        upperImageView.setAlpha(getValue(0f, 1f, currentFramePosition));

        super.perform(framePosition);
    }

}
