/*
 * Cross-fades the current image into the next one through two grid-shaped masks. setReset must run
 * before perform: it stacks the plain current image, a hidden copy of the next image and two
 * masked layers, and it fixes the slide direction from subCategory. Each perform call eases the
 * frame position and uses it to move and fade both masked layers against each other. The
 * correcting view and the raw frame position then go to the base class.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Grid extends BaseAnimation {

    private ImageView maskImageView1, maskImageView2, lowerImageView;
    /**
     * Fraction of the container size that a masked layer slides over; with a 1080-pixel-wide
     * container and a horizontal offset of ±1, that is 135 pixels.
     */
    private float factValGrid = 0.125f;
    /**
     * These initializers run after the superclass constructor has returned, so bitmapOperation
     * must already be set by that constructor when they run.
     */
    private Bitmap maskGridBitmap1 = bitmapOperation.getBitmapFromResource(R.drawable.mask_grid_1);
    private Bitmap maskGridBitmap2 = bitmapOperation.getBitmapFromResource(R.drawable.mask_grid_2);
    /**
     * Unit direction of the slide, each value in -1, 0 or 1; it stays 0,0 for subCategory 0 or any
     * value not matched below, and then the masked layers only fade without moving.
     */
    private int offsetX = 0, offsetY = 0;


    public Grid(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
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

        // Views added later draw on top, so this order puts the two masked layers above the base
        // image and the hidden correcting view.
        animationsContainer.addView(lowerImageView);
        animationsContainer.addView(correctingImageView);
        correctingImageView.setVisibility(View.GONE);
        animationsContainer.addView(maskImageView1);
        animationsContainer.addView(maskImageView2);

        // setting the images
        lowerImageView.setImageBitmap(currImage);
        correctingImageView.setImageBitmap(corrImage);
        // Layer 1 shows the outgoing image through grid mask 1 and layer 2 shows the incoming
        // image through grid mask 2, so together they make the grid pattern.
        maskImageView1.setImageBitmap(BitmapOperation.getMaskedBitmap(currImage, maskGridBitmap1));

        maskImageView2.setImageBitmap(BitmapOperation.getMaskedBitmap(corrImage, maskGridBitmap2));

        //adding the mixing effect
        performMixing(4);

        // subCategory 1 and 2 slide horizontally and 3 and 4 slide vertically. Example:
        // subCategory 2 gives offsetX 1, so layer 2 moves in from +containerWidth/8 while layer 1
        // moves out toward -containerWidth/8.
        if (subCategory == 0) {
        } else if (subCategory == 1) {
            offsetX = -1;
            offsetY = 0;
        } else if (subCategory == 2) {
            offsetX = 1;
            offsetY = 0;
        } else if (subCategory == 3) {
            offsetX = 0;
            offsetY = -1;
        } else if (subCategory == 4) {
            offsetX = 0;
            offsetY = 1;
        }
    }

    public void perform(float framePosition) {
        this.currentFramePosition = AnimationHelper.getPositionWithAccelerateDecelerateInterpolation(framePosition);

        // Layer 1 starts in place and moves opposite to the offset, while layer 2 starts displaced
        // by the offset and ends in place, so the two grids pass each other.
        maskImageView1.setX(getValue(0, -offsetX * containerWidth * factValGrid, currentFramePosition));
        maskImageView1.setY(getValue(0, -offsetY * containerHeight * factValGrid, currentFramePosition));
        maskImageView2.setX(getValue(offsetX * containerWidth * factValGrid, 0, currentFramePosition));
        maskImageView2.setY(getValue(offsetY * containerHeight * factValGrid, 0, currentFramePosition));

        // The outgoing grid fades from 1 to 0 while the incoming grid fades from 0 to 1 over the
        // same eased position.
        maskImageView1.setAlpha(getValue(1f, 0, currentFramePosition));
        maskImageView2.setAlpha(getValue(0, 1f, currentFramePosition));

        // This is given the raw frame position, not the eased one, together with the "accdec"
        // mode.
        performCorrection(0, 1f, framePosition, "accdec");
        super.perform(framePosition);
    }
}
