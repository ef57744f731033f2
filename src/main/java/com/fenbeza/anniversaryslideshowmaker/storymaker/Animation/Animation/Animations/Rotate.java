/*
 * Plays a transition with two image views: the outgoing bitmap stays still underneath, and the
 * incoming one flies in on top. While it flies in it grows from half size and turns from -90
 * degrees to upright. setReset must run before perform, because it creates the views and picks the
 * starting offset from the subcategory. perform then places the upper view on each frame along a
 * decelerating curve.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Rotate extends BaseAnimation {
    private ImageView lowerImageView;
    private ImageView upperImageView;
    /**
     * The incoming view lands at the container origin, unrotated and at full scale.
     */
    private float finalRotationRotate = 0.0f;
    private float finalScaleRotate = 1.0f;
    private float finalXRotate = 0.0f;
    private float finalYRotate = 0.0f;
    /**
     * Starting pose: a quarter turn back and half size. The starting offset is chosen in setReset.
     */
    private float initialRotationRotate = -90.0f;
    private float initialScaleRotate = 0.5f;
    private float initialXRotate = 0.0f;
    private float initialYRotate = 0.0f;

    public Rotate(AnimationLayerFrameLayout animationsContainer, int type, int subtype) {
        super(animationsContainer, type, subtype);
    }

    @Override
    public void setReset(Bitmap bitmap1, Bitmap bitmap2,int currentBitmapIndex) {
        super.setReset(bitmap1, bitmap2,currentBitmapIndex);

        lowerImageView = new ImageView(context);
        upperImageView = new ImageView(context);

        // The upper view is added second, so it draws above the outgoing image.
        animationsContainer.addView(lowerImageView);
        animationsContainer.addView(upperImageView);


        lowerImageView.setImageBitmap(bitmap1);
        upperImageView.setImageBitmap(bitmap2);


        performMixing(4);

        // Subcategory 1 enters from the left, 2 from the right, 3 from above and 4 from below. Any
        // other value keeps the offset already stored, which is (0,0) at first.
        if(subCategory==1) {
            initialXRotate =  containerWidth * -0.75f;
            initialYRotate = containerHeight *0.5f;
        } else if(subCategory==2) {
            initialXRotate = containerWidth * 1.25f;
            initialYRotate = 0.0f;
        } else if(subCategory==3) {
            initialXRotate = 0.0f;
            initialYRotate = containerHeight * -0.75f;
        }
        else if(subCategory==4) {
            initialXRotate = containerWidth * 0.5f;
            initialYRotate = containerHeight * 1.25f;
        }
    }



    @Override
    public void perform(float position) {
        // Example: a decelerated value of 0.5 gives scale 0.75 and rotation -45. For subcategory 1
        // it also gives x = -0.375 * containerWidth.
        currentFramePosition = AnimationHelper.getPositionWithDecelerateInterpolation(position);

        upperImageView.setScaleX(getValue(initialScaleRotate, finalScaleRotate, currentFramePosition));
        upperImageView.setScaleY(getValue(initialScaleRotate, finalScaleRotate, currentFramePosition));

        upperImageView.setX(getValue(initialXRotate, finalXRotate, currentFramePosition));
        upperImageView.setY(getValue(initialYRotate, finalYRotate, currentFramePosition));

        upperImageView.setRotation(getValue(initialRotationRotate, finalRotationRotate, currentFramePosition));


        super.perform(position);
    }


}
