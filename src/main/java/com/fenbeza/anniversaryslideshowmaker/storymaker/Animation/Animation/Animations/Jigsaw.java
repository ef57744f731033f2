/*
 * Builds the next image out of sixteen jigsaw pieces that fly in from scattered positions, sizes
 * and angles to their places. setReset crops each piece from the incoming bitmap and matching
 * mask, cuts the piece with its mask and stores its start rectangle, end rectangle and start
 * rotation. Rectangles are in a 600-unit coordinate space and are scaled to image pixels when
 * cropping and to container pixels when positioning. perform decelerates the frame position and
 * moves every piece from its start to its end values, then hands off to the correction step and
 * the base class.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Jigsaw extends BaseAnimation {

    /**
     * One mask sheet is used for pieces that stand upright and the other for pieces that lie flat;
     * each piece picks one and crops from it.
     */
    private Bitmap maskBitmapJig1 = bitmapOperation.getBitmapFromResource(R.drawable.mask_jigsaw_verticle);
    private Bitmap maskBitmapJig2 = bitmapOperation.getBitmapFromResource(R.drawable.mask_jigsaw_horizontal);
    private ImageView lowerImageView;
    /**
     * Must match the number of branches in the setReset loop, since every array is sized by it and
     * each index needs a rectangle.
     */
    private int portionsJig = 16;
    private float viewRatio, imageRatio;
    /**
     * Each RectF is read as left, top, width, height: right holds the width and bottom holds the
     * height, and they are passed that way to Bitmap.createBitmap and to setWidthHeight.
     */
    private RectF[] fromRectJig, toRectJig;
    /**
     * Start angle in degrees for each piece; perform turns it to 0 as the piece lands.
     */
    private float[] rotationsJig;
    private ImageView[] imageViewsJig;

    public Jigsaw(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap currImage, Bitmap corrImage, int currentBitmapIndex) {
        super.setReset(currImage, corrImage, currentBitmapIndex);

        // current image
        lowerImageView = new ImageView(context);
        animationsContainer.addView(lowerImageView);
        lowerImageView.setImageBitmap(currImage);

        // corrected image
        correctingImageView = new ImageView(context);
        animationsContainer.addView(correctingImageView);
        correctingImageView.setVisibility(View.GONE);
        correctingImageView.setImageBitmap(corrImage);

        // matrix values
        PointF[] pointFSJig = new PointF[portionsJig];
        fromRectJig = new RectF[portionsJig];
        toRectJig = new RectF[portionsJig];
        rotationsJig = new float[portionsJig];
        imageViewsJig = new ImageView[portionsJig];

        // Ratios
        imageRatio = corrImage.getWidth() / (float) 600;
        // Scales 600-unit coordinates to container pixels; with a 1080-pixel container it is 1.8,
        // so a left of 477 places the piece at 858.6.
        viewRatio = containerWidth / (float) 600;
        Bitmap maskBitmap = null;

        //  Creating Views for the jig
        for (int i = 0; i < portionsJig; i++) {
            // initializing current mask Bitmap and values of rects.
            if (i == 0) {
                maskBitmap = maskBitmapJig1;
                pointFSJig[i] = new PointF(0, 0);
                // Start rectangles may lie outside 0..600 or have negative coordinates, so a piece
                // can begin off screen and fly in.
                fromRectJig[i] = new RectF(941, 463, 123, 183);
                toRectJig[i] = new RectF(477, 417, 123, 183);
                rotationsJig[i] = 95;
            } else if (i == 1) {
                maskBitmap = maskBitmapJig2;
                pointFSJig[i] = new PointF(0, 0);
                fromRectJig[i] = new RectF(348, 898, 315, 124);
                toRectJig[i] = new RectF(234, 476, 315, 124);
                rotationsJig[i] = -90;
            } else if (i == 2) {
                maskBitmap = maskBitmapJig1;
                pointFSJig[i] = new PointF(0, 0);
                fromRectJig[i] = new RectF(188, 677, 39, 37);
                toRectJig[i] = new RectF(109, 417, 197, 183);
                rotationsJig[i] = 0;
            } else if (i == 3) {
                maskBitmap = maskBitmapJig2;
                // The crop starts 182 pixels before the mask's right edge, so this piece takes the
                // rightmost 182 columns of the horizontal mask, which match its width of 182.
                pointFSJig[i] = new PointF(maskBitmap.getWidth() - 182, 0);
                fromRectJig[i] = new RectF(-336, 797, 237, 161);
                toRectJig[i] = new RectF(0, 476, 182, 124);
                rotationsJig[i] = 80;
            } else if (i == 4) {
                maskBitmap = maskBitmapJig2;
                pointFSJig[i] = new PointF(0, 0);
                // A width and height of 0 make this piece grow from nothing at its start point to
                // its full size.
                fromRectJig[i] = new RectF(773, 391, 0, 0);
                toRectJig[i] = new RectF(418, 292, 182, 197);
                rotationsJig[i] = 0;
            } else if (i == 5) {
                maskBitmap = maskBitmapJig1;
                pointFSJig[i] = new PointF(0, 0);
                fromRectJig[i] = new RectF(793, 460, 349, 558);
                toRectJig[i] = new RectF(293, 233, 197, 315);
                rotationsJig[i] = 90;
            } else if (i == 6) {
                maskBitmap = maskBitmapJig2;
                pointFSJig[i] = new PointF(0, 0);
                fromRectJig[i] = new RectF(-108, 667, 523, 327);
                toRectJig[i] = new RectF(50, 292, 315, 197);
                rotationsJig[i] = -44;
            } else if (i == 7) {
                maskBitmap = maskBitmapJig1;
                pointFSJig[i] = new PointF(maskBitmap.getWidth() - 123, 0);
                fromRectJig[i] = new RectF(-500, 115, 215, 551);
                toRectJig[i] = new RectF(0, 233, 123, 315);
                rotationsJig[i] = 0;
            } else if (i == 8) {
                maskBitmap = maskBitmapJig1;
                pointFSJig[i] = new PointF(0, 0);
                fromRectJig[i] = new RectF(602, -62, 210, 539);
                toRectJig[i] = new RectF(477, 50, 123, 315);
                rotationsJig[i] = 0;
            } else if (i == 9) {
                maskBitmap = maskBitmapJig2;
                pointFSJig[i] = new PointF(0, 0);
                fromRectJig[i] = new RectF(615, 171, 501, 313);
                toRectJig[i] = new RectF(234, 109, 315, 197);
                rotationsJig[i] = -121;
            } else if (i == 10) {
                maskBitmap = maskBitmapJig2;
                pointFSJig[i] = new PointF(maskBitmap.getWidth() - 182, 0);
                fromRectJig[i] = new RectF(-184, 109, 182, 197);
                toRectJig[i] = new RectF(0, 109, 182, 197);
                rotationsJig[i] = 0;
            } else if (i == 11) {
                maskBitmap = maskBitmapJig2;
                pointFSJig[i] = new PointF(0, maskBitmap.getHeight() - 123);
                fromRectJig[i] = new RectF(509, 61, 0, 0);
                toRectJig[i] = new RectF(418, 0, 182, 123);
                rotationsJig[i] = 0;
            } else if (i == 12) {
                maskBitmap = maskBitmapJig2;
                pointFSJig[i] = new PointF(0, maskBitmap.getHeight() - 123);
                fromRectJig[i] = new RectF(208, 61, 0, 0);
                toRectJig[i] = new RectF(50, 0, 315, 123);
                rotationsJig[i] = 0;
            } else if (i == 13) {
                maskBitmap = maskBitmapJig1;
                pointFSJig[i] = new PointF(0, maskBitmap.getHeight() - 182);
                fromRectJig[i] = new RectF(353, -216, 197, 182);
                toRectJig[i] = new RectF(293, 0, 197, 182);
                rotationsJig[i] = -52;
            } else if (i == 14) {
                maskBitmap = maskBitmapJig1;
                pointFSJig[i] = new PointF(maskBitmap.getWidth() - 123, maskBitmap.getHeight() - 182);
                fromRectJig[i] = new RectF(-195, -293, 153, 226);
                toRectJig[i] = new RectF(0, 0, 123, 182);
                rotationsJig[i] = 90;
            } else if (i == 15) {
                maskBitmap = maskBitmapJig1;
                pointFSJig[i] = new PointF(0, 0);
                fromRectJig[i] = new RectF(-663, -104, 494, 791);
                toRectJig[i] = new RectF(109, 50, 197, 315);
                rotationsJig[i] = 81;
            }

            // creating view
            imageViewsJig[i] = new ImageView(context);
            // source image
            Bitmap sourceBitmap = Bitmap.createBitmap(corrImage, (int) (toRectJig[i].left * imageRatio), (int) (toRectJig[i].top * imageRatio), (int) (toRectJig[i].right * imageRatio), (int) (toRectJig[i].bottom * imageRatio));
            // source image mask
            Bitmap maskBitmapCopy = Bitmap.createBitmap(maskBitmap, (int) (pointFSJig[i].x), (int) (pointFSJig[i].y), (int) toRectJig[i].right, (int) toRectJig[i].bottom);
            // The image crop is scaled by imageRatio, but the mask crop uses the unscaled width
            // and height, so each mask is cut in its own pixel units starting at the piece's
            // offset in pointFSJig; both crops must stay inside their bitmaps or createBitmap
            // throws.
            imageViewsJig[i].setImageBitmap(BitmapOperation.getMaskedBitmap(sourceBitmap, maskBitmapCopy));
            animationsContainer.addView(imageViewsJig[i]);
        }
    }

    public void perform(float framePosition) {
        this.currentFramePosition = AnimationHelper.getPositionWithDecelerateInterpolation(framePosition);

        for (int i = 0; i < portionsJig; i++) {
            // Position is blended from the start rectangle to the end rectangle, both scaled by
            // viewRatio, so at full position each piece sits at its end spot in container pixels.
            imageViewsJig[i].setX(getValue(fromRectJig[i].left * viewRatio, toRectJig[i].left * viewRatio, currentFramePosition));
            imageViewsJig[i].setY(getValue(fromRectJig[i].top * viewRatio, toRectJig[i].top * viewRatio, currentFramePosition));
            // Width and height come from the right and bottom fields and are cut to int after
            // blending.
            setWidthHeight(imageViewsJig[i], (int) getValue(fromRectJig[i].right * viewRatio, toRectJig[i].right * viewRatio, currentFramePosition), (int) getValue(fromRectJig[i].bottom * viewRatio, toRectJig[i].bottom * viewRatio, currentFramePosition));
            // Rotation goes from the stored start angle to 0, so every piece ends upright.
            imageViewsJig[i].setRotation(getValue(rotationsJig[i], 0, currentFramePosition));
        }

        // Takes the raw frame position with 0.5 for both values and the "accdec" mode, unlike the
        // decelerated position that moves the pieces.
        performCorrection(0.5f, 0.5f, framePosition, "accdec");
        super.perform(framePosition);
    }
}
