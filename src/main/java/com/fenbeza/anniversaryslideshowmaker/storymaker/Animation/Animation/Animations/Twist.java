/*
 * Cuts the lower image into four quarter tiles. Each tile spins one full turn while flying out
 * past its own corner, uncovering the upper image shown full size behind them. setReset must run
 * first: it computes the half sizes and places the tiles. perform then moves all four from the
 * same accelerate-decelerate eased position.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Twist extends BaseAnimation {

    //Common
    private ImageView lowerImageView;
    private ImageView imageView1, imageView2, imageView3, imageView4;
    /**
     * Integer halves of the container, e.g. 540 and 960 for 1080x1920. They are 0 until setReset
     * sets them, and perform uses them as travel distances.
     */
    private int halfWidth = 0, halfHeight = 0;

    public Twist(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);

        lowerImageView = new ImageView(context);
        animationsContainer.addView(lowerImageView);
        // This view shows the upper bitmap despite its name. Added first, it lies beneath the four
        // tiles.
        lowerImageView.setImageBitmap(upperBitmap);
        
        imageView1 = new ImageView(context);
        imageView2 = new ImageView(context);
        imageView3 = new ImageView(context);
        imageView4 = new ImageView(context);

        animationsContainer.addView(imageView1);
        animationsContainer.addView(imageView2);
        animationsContainer.addView(imageView3);
        animationsContainer.addView(imageView4);

        halfWidth = containerWidth / 2;
        halfHeight = containerHeight / 2;

        // Top-left, top-right, bottom-left and bottom-right, in the same order perform moves them.
        setImageViews(imageView1, lowerBitmap, 0, 0);
        setImageViews(imageView2, lowerBitmap, halfWidth, 0);
        setImageViews(imageView3, lowerBitmap, 0, halfHeight);
        setImageViews(imageView4, lowerBitmap, halfWidth, halfHeight);
    }

    @Override
    public void perform(float position) {
        currentFramePosition = AnimationHelper.getPositionWithAccelerateDecelerateInterpolation(position);

        // Each tile ends one half-size beyond its nearest edges, e.g. the top-left at (-halfWidth,
        // -halfHeight), just fully off screen.
        performImageViews(imageView1, -360f, 0, -halfWidth, 0, -halfHeight);
        performImageViews(imageView2, 360f, halfWidth, containerWidth, 0, -halfHeight);
        performImageViews(imageView3, -360f, 0, -halfWidth, halfHeight, containerHeight);
        performImageViews(imageView4, 360f, halfWidth, containerWidth, halfHeight, containerHeight);


        super.perform(position);
    }

    private void setImageViews(ImageView imageView, Bitmap bitmap, int x, int y) {
        setWidthHeight(imageView, halfWidth, halfHeight);

        imageView.setX(x);
        imageView.setY(y);

        // Fits the full bitmap to the container and shifts it by the tile's corner, so a half-size
        // view shows one quadrant. A 2160x3840 bitmap in a 1080x1920 container scales by 0.5, and
        // the bottom-right tile shifts by (-540, -960).
        Matrix tempMatrix = new Matrix();
        tempMatrix.postScale(
                containerWidth / (float) bitmap.getWidth(),
                containerHeight / (float) bitmap.getHeight());
        tempMatrix.postTranslate(-x, -y);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(tempMatrix);

        imageView.setImageBitmap(bitmap);
    }

    private void performImageViews(ImageView imageView, float endR, float startX, float endX, float startY, float endY) {
        // Views rotate about their centre by default, so each tile spins in place while
        // travelling. Negative end angles turn the left tiles counter-clockwise; positive ones
        // turn the right tiles clockwise.
        imageView.setRotation(getValue(0, endR, currentFramePosition));
        imageView.setX(getValue(startX, endX, currentFramePosition));
        imageView.setY(getValue(startY, endY, currentFramePosition));
    }
}
