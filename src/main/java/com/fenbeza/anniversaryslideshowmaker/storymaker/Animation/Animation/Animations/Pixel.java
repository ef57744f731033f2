/*
 * Assembles the upper image from four masked copies that slide in from the top, left, right and
 * bottom over the lower image. setReset stacks the views in this order: the lower image, a hidden
 * correcting view holding the full upper image, then the four copies. Each copy is cut with the
 * same mask at a different rotation. perform moves all four copies with one decelerated position,
 * then passes the raw position to performCorrection and the base class.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Pixel extends BaseAnimation {

    /**
     * This field initialiser runs after the superclass constructor, so bitmapOperation must
     * already be set by then.
     */
    private Bitmap maskPixelBitmap1 = bitmapOperation.getBitmapFromResource(R.drawable.mask_pixel_1);

    private ImageView lowerImageView;
    private ImageView maskImageView1;
    private ImageView maskImageView2;
    private ImageView maskImageView3;
    private ImageView maskImageView4;

    public Pixel(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);

        lowerImageView = new ImageView(context);
        correctingImageView = new ImageView(context);
        maskImageView1 = new ImageView(context);
        maskImageView2 = new ImageView(context);
        maskImageView3 = new ImageView(context);
        maskImageView4 = new ImageView(context);

        animationsContainer.addView(lowerImageView);
        // The correcting view goes under the masks and starts hidden; the masks are added after
        // it, so they draw on top.
        animationsContainer.addView(correctingImageView);
        correctingImageView.setVisibility(View.GONE);
        animationsContainer.addView(maskImageView1);
        animationsContainer.addView(maskImageView2);
        animationsContainer.addView(maskImageView3);
        animationsContainer.addView(maskImageView4);

        lowerImageView.setImageBitmap(lowerBitmap);
        correctingImageView.setImageBitmap(upperBitmap);
        // The one mask is rotated by 0, -90, 180 and 90 degrees, so each copy keeps a different
        // part of the upper image.
        maskImageView1.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskPixelBitmap1, 0));
        maskImageView2.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskPixelBitmap1, -90));
        maskImageView3.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskPixelBitmap1, 180));
        maskImageView4.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskPixelBitmap1, 90));
    }

    @Override
    public void perform(float position) {
        currentFramePosition = AnimationHelper.getPositionWithDecelerateInterpolation(position);

        // With a height of 1000, the first copy starts at y = -1000, wholly above the container,
        // and eases to 0. The others come in from the left, from the right and from below.
        maskImageView1.setY(getValue(-containerHeight, 0, currentFramePosition));
        maskImageView2.setX(getValue(-containerWidth, 0, currentFramePosition));
        maskImageView3.setX(getValue(containerWidth, 0, currentFramePosition));
        maskImageView4.setY(getValue(containerHeight, 0, currentFramePosition));

        // performCorrection gets the raw position rather than the decelerated one, together with
        // the "dec" mode string.
        performCorrection(0, 1, position, "dec");

        super.perform(position);
    }
}
