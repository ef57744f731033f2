/*
 * Slides the upper image in from one edge while the lower image moves away by half the container.
 * setReset stacks the lower view under the upper one and calls performMixing(4). perform applies a
 * decelerated position to the direction chosen by subCategory.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Move extends BaseAnimation {

    private ImageView lowerImageView;
    private ImageView upperImageView;

    public Move(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);

        lowerImageView = new ImageView(context);
        upperImageView = new ImageView(context);

        // The upper view is added second, so it draws over the lower one wherever the two overlap.
        animationsContainer.addView(lowerImageView);
        animationsContainer.addView(upperImageView);

        lowerImageView.setImageBitmap(lowerBitmap);
        upperImageView.setImageBitmap(upperBitmap);

        performMixing(4);
    }

    @Override
    public void perform(float position) {
        currentFramePosition = AnimationHelper.getPositionWithDecelerateInterpolation(position);

        // With subCategory 0, or any value other than 1 to 4, neither view is moved, so the upper
        // image simply covers the lower image.
        if (subCategory != 0) {

            if (subCategory == 1) {
                // Taking a width of 1000, the lower view moves right from 0 to 500 while the upper
                // view enters from -1000 and reaches 0. Subcategory 2 mirrors this towards the
                // left.
                lowerImageView.setX(getValue(0, containerWidth / 2, currentFramePosition));
                upperImageView.setX(getValue(-containerWidth, 0, currentFramePosition));
            } else if (subCategory == 2) {
                lowerImageView.setX(getValue(0, -containerWidth / 2, currentFramePosition));
                upperImageView.setX(getValue(containerWidth, 0, currentFramePosition));
            } else if (subCategory == 3) {
                // Subcategories 3 and 4 are the vertical versions of this: the upper view enters
                // from above or from below, using the container height.
                lowerImageView.setY(getValue(0, containerHeight / 2, currentFramePosition));
                upperImageView.setY(getValue(-containerHeight, 0, currentFramePosition));
            } else if (subCategory == 4) {
                lowerImageView.setY(getValue(0, -containerHeight / 2, currentFramePosition));
                upperImageView.setY(getValue(containerHeight, 0, currentFramePosition));
            }

        }

        super.perform(position);
    }
}
