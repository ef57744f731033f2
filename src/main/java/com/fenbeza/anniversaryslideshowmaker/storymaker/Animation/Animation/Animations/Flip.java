/*
 * Turns a card over in 3D to move from the lower bitmap to the upper one. The card's front shows
 * the lower image and its back a flipped copy of the upper image, while a blurred cross-fade of
 * the two images plays underneath. setReset picks the turn direction from subCategory and creates
 * every view that perform later uses, so it must run first. perform reads the direction every
 * frame to rotate and scale the card and to swap its faces.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.BlurView;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Flip extends BaseAnimation {
    private ImageView lowerImageView, upperImageView,
            flipImageView1Flip, flipImageView2Flip;
    FrameLayout downFrameLayout;
    private FrameLayout frameLayoutFlip;
    private BlurView blurViewFlip;
    private String directionFlip = "";

    public Flip(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);

        downFrameLayout = new FrameLayout(context);
        blurViewFlip = new BlurView(context);
        frameLayoutFlip = new FrameLayout(context);
        // The add order puts the blurred cross-fade at the bottom, the blur view above it, and the
        // turning card on top.
        animationsContainer.addView(downFrameLayout);
        animationsContainer.addView(blurViewFlip);
        blurViewFlip.setOverlayColor(ContextCompat.getColor(context, R.color.blurViewOverlayColorFlip));
        // The blur samples downFrameLayout, which holds the two images being cross-faded.
        blurViewFlip.setBlurredView(downFrameLayout);
        animationsContainer.addView(frameLayoutFlip);
        lowerImageView = new ImageView(context);
        upperImageView = new ImageView(context);
        downFrameLayout.addView(lowerImageView);
        downFrameLayout.addView(upperImageView);
        flipImageView1Flip = new ImageView(context);
        flipImageView2Flip = new ImageView(context);
        frameLayoutFlip.addView(flipImageView1Flip);
        frameLayoutFlip.addView(flipImageView2Flip);

        lowerImageView.setImageBitmap(lowerBitmap);
        upperImageView.setImageBitmap(upperBitmap);
        // A large camera distance, scaled by screen density, limits how much the 3D rotation
        // distorts the card's perspective.
        frameLayoutFlip.setCameraDistance(5500 * context.getResources().getDisplayMetrics().density);

        performMixing(4);

        String axis = "";
        // subCategory 0, and any value outside 1–4, leaves directionFlip unchanged. Starting from
        // its empty initial value, no rotation branch in perform then matches, and axis stays
        // empty.
        if (subCategory == 0) {

        } else if (subCategory == 1) {
            directionFlip = "right";
        } else if (subCategory == 2) {
            directionFlip = "left";
        } else if (subCategory == 3) {
            directionFlip = "up";
        } else if (subCategory == 4) {
            directionFlip = "down";
        }

        // Left and right turns map to axis "x", and up and down turns map to axis "y". The axis is
        // passed to getFlippedBitmap to match how the card will turn.
        if (directionFlip.equals("right") || directionFlip.equals("left")) axis = "x";
        else if (directionFlip.equals("up") || directionFlip.equals("down")) axis = "y";

        // The card's back face is the upper bitmap after getFlippedBitmap, and its front face is
        // the plain lower bitmap.
        flipImageView1Flip.setImageBitmap(BitmapOperation.getFlippedBitmap(upperBitmap, axis));
        flipImageView2Flip.setImageBitmap(lowerBitmap);
    }

    @Override
    public void perform(float rate) {
        currentFramePosition = AnimationHelper.getPositionWithAccelerateDecelerateInterpolation(rate);
        upperImageView.setAlpha(getValue(0f, 1f, currentFramePosition));
        blurViewFlip.invalidate();

        // Left and right spin the card about its vertical axis, and up and down spin it about its
        // horizontal axis. The sign of the 180 degrees sets which way it turns.
        if (directionFlip.equals("right")) {
            frameLayoutFlip.setRotationY(getValue(0f, 180f, currentFramePosition));
        } else if (directionFlip.equals("left")) {
            frameLayoutFlip.setRotationY(getValue(0f, -180f, currentFramePosition));
        } else if (directionFlip.equals("up")) {
            frameLayoutFlip.setRotationX(getValue(0f, 180f, currentFramePosition));
        } else if (directionFlip.equals("down")) {
            frameLayoutFlip.setRotationX(getValue(0f, -180f, currentFramePosition));
        }

        // The branch is chosen by the raw rate, and both branches read the same eased position.
        // The first branch maps that position toward 0.65, and the second maps it back up to 1 by
        // the end.
        if (rate <= 0.5f) {
            frameLayoutFlip.setScaleX(getValue(1f, 0.65f, currentFramePosition));
            frameLayoutFlip.setScaleY(getValue(1f, 0.65f, currentFramePosition));
        } else {
            frameLayoutFlip.setScaleX(getValue(0.65f, 1f, currentFramePosition));
            frameLayoutFlip.setScaleY(getValue(0.65f, 1f, currentFramePosition));
        }

        // At the halfway position the card is edge-on, so the faces swap there: the front face
        // shows before it and the back face after it.
        if (currentFramePosition >= .5f) {
            flipImageView1Flip.setVisibility(View.VISIBLE);
            flipImageView2Flip.setVisibility(View.GONE);
            // The second half of the position is remapped to its own window, so the back face
            // fades from .2 to full opacity as it turns toward the viewer.
            currentFramePosition = getDifferentPosition(0.5f, 0.5f, currentFramePosition, "accdec");
            flipImageView1Flip.setAlpha(getValue(.2f, 1f, currentFramePosition));
        } else {
            flipImageView1Flip.setVisibility(View.GONE);
            flipImageView2Flip.setVisibility(View.VISIBLE);
            // The first half is remapped in the same way, so the front face fades out completely
            // by the time the card is edge-on.
            currentFramePosition = getDifferentPosition(0f, .5f, currentFramePosition, "accdec");
            flipImageView2Flip.setAlpha(getValue(1f, 0f, currentFramePosition));
        }
        // At this point currentFramePosition holds the half-window value, while the raw rate is
        // what gets passed on.
        super.perform(rate);
    }
}
