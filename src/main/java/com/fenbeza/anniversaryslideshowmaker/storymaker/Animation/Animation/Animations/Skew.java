/*
 * Plays a zoom transition with two image views: the outgoing image zooms from 1x to 2x while the
 * incoming image grows from nothing to 1x. Both zoom about the same pivot. setReset creates and
 * stacks the views, and perform sets pivot and scale on each frame from a decelerated position.
 * The subcategory chooses the pivot, given as fractions of the container size: 0 is the top-left
 * corner, 1 is (0.2, 0.2), 2 and 3 are both (0.8, 0.8), 4 is (0.2, 0.8), and any other value is
 * (0, 0.8).
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Skew extends BaseAnimation {
    private ImageView lowerImageView;
    private ImageView upperImageView;

    public Skew(AnimationLayerFrameLayout animationsContainer, int type, int subtype) {
        super(animationsContainer, type, subtype);
    }

    @Override
    public void setReset(Bitmap bitmap1, Bitmap bitmap2,int currentBitmapIndex) {
        super.setReset(bitmap1, bitmap2,currentBitmapIndex);

        lowerImageView = new ImageView(context);
        upperImageView = new ImageView(context);

        // The upper view is added second, so the incoming image draws over the zooming outgoing
        // one.
        animationsContainer.addView(lowerImageView);
        animationsContainer.addView(upperImageView);


        lowerImageView.setImageBitmap(bitmap1);
        upperImageView.setImageBitmap(bitmap2);


        performMixing(4);
    }


    @Override
    public void perform(float position) {
        // The pivot is set again on every frame, together with the scale. This keeps both views
        // anchored to the same point throughout.
        currentFramePosition = AnimationHelper.getPositionWithDecelerateInterpolation(position);

        if(subCategory==0) {
            lowerImageView.setPivotX(containerWidth * 0.0f);
            lowerImageView.setPivotY(containerHeight * 0.0f);
            // Example: at a decelerated value of 0.25, the outgoing view is at 1.25x and the
            // incoming view is at 0.25x.
            lowerImageView.setScaleX(1 + currentFramePosition * 1.0f);
            lowerImageView.setScaleY(1 + currentFramePosition * 1.0f);
            upperImageView.setPivotX(containerWidth * 0.0f);
            upperImageView.setPivotY(containerHeight * 0.0f);
            upperImageView.setScaleX(currentFramePosition * 1.0f);
            upperImageView.setScaleY(currentFramePosition * 1.0f);
        } else if(subCategory==1) {

            // Pivot at 20% across and 20% down.
            lowerImageView.setPivotX(containerWidth * 0.2f);
            lowerImageView.setPivotY(containerHeight * 0.2f);
            lowerImageView.setScaleX(1 + currentFramePosition * 1.0f);
            lowerImageView.setScaleY(1 + currentFramePosition * 1.0f);
            upperImageView.setPivotX(containerWidth * 0.2f);
            upperImageView.setPivotY(containerHeight * 0.2f);
            upperImageView.setScaleX(currentFramePosition * 1.0f);
            upperImageView.setScaleY(currentFramePosition * 1.0f);
        }
        else if(subCategory==2) {

            // Pivot at 80% across and 80% down.
            lowerImageView.setPivotX(containerWidth * 0.8f);
            lowerImageView.setPivotY(containerHeight * 0.8f);
            lowerImageView.setScaleX(1 + currentFramePosition * 1.0f);
            lowerImageView.setScaleY(1 + currentFramePosition * 1.0f);
            upperImageView.setPivotX(containerWidth * 0.8f);
            upperImageView.setPivotY(containerHeight * 0.8f);
            upperImageView.setScaleX(currentFramePosition * 1.0f);
            upperImageView.setScaleY(currentFramePosition * 1.0f);
        }
        else if(subCategory==3) {

            // Same pivot and scaling as subcategory 2.
            lowerImageView.setPivotX(containerWidth * 0.8f);
            lowerImageView.setPivotY(containerHeight * 0.8f);
            lowerImageView.setScaleX(1 + currentFramePosition * 1.0f);
            lowerImageView.setScaleY(1 + currentFramePosition * 1.0f);
            upperImageView.setPivotX(containerWidth * 0.8f);
            upperImageView.setPivotY(containerHeight * 0.8f);
            upperImageView.setScaleX(currentFramePosition * 1.0f);
            upperImageView.setScaleY(currentFramePosition * 1.0f);
        }
        else if(subCategory==4) {

            // Pivot at 20% across and 80% down.
            lowerImageView.setPivotX(containerWidth * 0.2f);
            lowerImageView.setPivotY(containerHeight * 0.8f);
            lowerImageView.setScaleX(1 + currentFramePosition * 1.0f);
            lowerImageView.setScaleY(1 + currentFramePosition * 1.0f);
            upperImageView.setPivotX(containerWidth * 0.2f);
            upperImageView.setPivotY(containerHeight * 0.8f);
            upperImageView.setScaleX(currentFramePosition * 1.0f);
            upperImageView.setScaleY(currentFramePosition * 1.0f);
        }
        else {

            // The fallback for any other subcategory anchors both views at the left edge, 80%
            // down.
            lowerImageView.setPivotX(containerWidth * 0.0f);
            lowerImageView.setPivotY(containerHeight * 0.8f);
            lowerImageView.setScaleX(1 + currentFramePosition * 1.0f);
            lowerImageView.setScaleY(1 + currentFramePosition * 1.0f);
            upperImageView.setPivotX(containerWidth * 0.0f);
            upperImageView.setPivotY(containerHeight * 0.8f);
            upperImageView.setScaleX(currentFramePosition * 1.0f);
            upperImageView.setScaleY(currentFramePosition * 1.0f);
        }


        super.perform(position);
    }

}
