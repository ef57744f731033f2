/*
 * Shows the upper bitmap closing in over the lower one as three copies of it shrink to normal size
 * at different speeds. setReset stacks the lower image under the full upper image and two copies
 * cut by the devour masks. perform then scales all three copies from their own start factors down
 * to 1, using a decelerating position.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Devour extends BaseAnimation {
    private ImageView lowerImageView, maskImageView1, maskImageView2, maskImageView3;
    private Bitmap maskDevourBitmap1, maskDevourBitmap2;

    public Devour(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
        // The masks are loaded once here, and every setReset reuses them.
        maskDevourBitmap1 = bitmapOperation.getBitmapFromResource(R.drawable.mask_devour_1);
        maskDevourBitmap2 = bitmapOperation.getBitmapFromResource(R.drawable.mask_devour_2);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);
        lowerImageView = new ImageView(context);
        maskImageView1 = new ImageView(context);
        maskImageView2 = new ImageView(context);
        maskImageView3 = new ImageView(context);
        animationsContainer.addView(lowerImageView);
        animationsContainer.addView(maskImageView1);
        animationsContainer.addView(maskImageView2);
        // The add order sets the stacking, so the two masked copies sit above the full upper
        // image, and the one scaled most sits on top.
        animationsContainer.addView(maskImageView3);
        lowerImageView.setImageBitmap(lowerBitmap);
        maskImageView1.setImageBitmap(upperBitmap);
        maskImageView2.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskDevourBitmap1));
        maskImageView3.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskDevourBitmap2));
    }

    @Override
    public void perform(float rate) {
        currentFramePosition = AnimationHelper.getPositionWithDecelerateInterpolation(rate);
        // With start factors of 1.5, 2.5 and 4, the outer copies travel furthest. All three reach
        // scale 1 together at the end of the transition, leaving the layers aligned.
        maskImageView1.setScaleX(getValue(1.5f, 1, currentFramePosition));
        maskImageView1.setScaleY(getValue(1.5f, 1, currentFramePosition));
        maskImageView2.setScaleX(getValue(2.5f, 1, currentFramePosition));
        maskImageView2.setScaleY(getValue(2.5f, 1, currentFramePosition));
        maskImageView3.setScaleX(getValue(4f, 1, currentFramePosition));
        maskImageView3.setScaleY(getValue(4f, 1, currentFramePosition));
        // The raw rate, not the decelerated position, is what gets passed on here.
        super.perform(rate);
    }
}
