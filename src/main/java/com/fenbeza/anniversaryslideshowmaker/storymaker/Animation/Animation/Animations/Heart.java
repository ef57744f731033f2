/*
 * Brings in the next image through two heart-shaped masks that scale toward their final size.
 * setReset stacks the plain current image, a hidden copy of the next image, and two copies of the
 * next image cut by a lower and an upper heart mask. perform eases the frame position with
 * deceleration, grows the lower heart from nothing and shrinks the upper heart from double size.
 * Both hearts reach scale 1 together, and the raw position then goes to the correction step and
 * the base class.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Heart extends BaseAnimation {

    private ImageView maskImageView1, maskImageView2, lowerImageView;
    /**
     * These are loaded in field initializers, which run after the superclass constructor has set
     * bitmapOperation.
     */
    private Bitmap maskLoveBitmapLower = bitmapOperation.getBitmapFromResource(R.drawable.mask_love_lower);
    private Bitmap maskLoveBitmapUpper = bitmapOperation.getBitmapFromResource(R.drawable.mask_love_upper);


    public Heart(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap currImage, Bitmap corrImage, int currentBitmapIndex) {
        super.setReset(currImage, corrImage, currentBitmapIndex);

        // creating and adding views
        lowerImageView = new ImageView(context);
        correctingImageView = new ImageView(context);
        maskImageView1 = new ImageView(context);
        maskImageView2 = new ImageView(context);

        // The order of addView sets drawing order, so the two heart layers draw above the current
        // image and the correcting view.
        animationsContainer.addView(lowerImageView);
        animationsContainer.addView(correctingImageView);
        correctingImageView.setVisibility(View.GONE);
        animationsContainer.addView(maskImageView1);
        animationsContainer.addView(maskImageView2);

        // setting the images
        lowerImageView.setImageBitmap(currImage);
        correctingImageView.setImageBitmap(corrImage);
        // Both hearts cut the incoming image; only the mask differs between them.
        maskImageView1.setImageBitmap(BitmapOperation.getMaskedBitmap(corrImage, maskLoveBitmapLower));
        maskImageView2.setImageBitmap(BitmapOperation.getMaskedBitmap(corrImage, maskLoveBitmapUpper));
    }

    public void perform(float framePosition) {
        this.currentFramePosition = AnimationHelper.getPositionWithDecelerateInterpolation(framePosition);

        // Scaling starts from 0, so the lower heart is invisible at the first frame.
        maskImageView1.setScaleX(getValue(0, 1, currentFramePosition));
        maskImageView1.setScaleY(getValue(0, 1, currentFramePosition));

        // The upper heart starts at twice its size and shrinks to 1 as the decelerating position
        // nears its end.
        maskImageView2.setScaleX(getValue(2, 1, currentFramePosition));
        maskImageView2.setScaleY(getValue(2, 1, currentFramePosition));

        // This uses the raw frame position with 0.3 and 0.7 and the "accdec" mode, not the
        // decelerated value that drives the hearts.
        performCorrection(0.3f, 0.7f, framePosition, "accdec");
        super.perform(framePosition);
    }
}
