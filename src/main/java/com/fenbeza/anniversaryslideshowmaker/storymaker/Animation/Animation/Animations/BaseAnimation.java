/*
 * Holds the shared state and helpers for one slide-transition effect: the container, its size read
 * once at construction, the current lower and upper bitmaps, and the eased frame position. Callers
 * construct it, call setReset for each bitmap pair (which empties the container), may show a
 * placeholder with addImageViewForWaitingConditionAfterReset, then call perform with a position
 * for each frame. perform removes that placeholder. performCorrection fades in the subclass's
 * correctingImageView. getDifferentPosition maps the overall position into a delayed, shortened
 * and optionally eased sub-range, which is how effects stagger their parts. A subcategory of -150
 * marks a mixed effect whose subcategory performMixing picks per bitmap index.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.Helper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class BaseAnimation {

    protected Context context;
    protected BitmapOperation bitmapOperation;
    protected AnimationLayerFrameLayout animationsContainer;

    protected int containerWidth;
    protected int containerHeight;
    protected Bitmap lowerBitmap;
    protected Bitmap upperBitmap;
    protected int currentBitmapIndex;
    protected float currentFramePosition;
    protected ImageView correctingImageView;
    private int numberOfBitmaps;

    protected ImageView imageForWaitCondition;
    protected int category;
    protected int subCategory;
    private boolean mixedAnimation = false;
    protected boolean motionHandled = false;

    protected BaseAnimation(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        context = animationsContainer.getContext();
        bitmapOperation = new BitmapOperation(context);
        this.animationsContainer = animationsContainer;
        // The size is read only here. A container that has not been laid out yet reports 0, and
        // that 0 then feeds every size-based calculation.
        this.containerWidth = animationsContainer.getWidth();
        this.containerHeight = animationsContainer.getHeight();
        this.imageForWaitCondition = new ImageView(context);
        this.category = category;
        this.subCategory = subCategory;
        // The flag is set only here, so reassigning subCategory in performMixing never turns
        // mixing off.
        if (subCategory == -150) {
            mixedAnimation = true;
        }
    }

    public void setNumberOfBitmaps(int numberOfBitmaps) {
        this.numberOfBitmaps = numberOfBitmaps;
    }

    /**
     * Subclasses call this first, because removeAllViews would otherwise discard the views they
     * add.
     */
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        this.upperBitmap = upperBitmap;
        this.lowerBitmap = lowerBitmap;
        this.currentBitmapIndex = currentBitmapIndex;
        animationsContainer.removeAllViews();
    }

    /**
     * Removing first lets this be called repeatedly. Adding a view that already has a parent
     * throws IllegalStateException.
     */
    public void addImageViewForWaitingConditionAfterReset(Bitmap bitmap) {
        animationsContainer.removeView(imageForWaitCondition);
        imageForWaitCondition.setImageBitmap(bitmap);
        animationsContainer.addView(imageForWaitCondition);
    }

    public void perform(float position) {
        animationsContainer.removeView(imageForWaitCondition);
    }

    public void performMixing(int numberOfSubCategories) {
        if (mixedAnimation) {
            // Cycles through 1..numberOfSubCategories by bitmap index, e.g. 5 and index 7 give
            // 3. A numberOfSubCategories of 0 throws ArithmeticException.
            subCategory = (currentBitmapIndex % numberOfSubCategories) + 1;
            // numberOfBitmaps stays 0 unless setNumberOfBitmaps is called, and then no index
            // matches this last-bitmap check.
            if (currentBitmapIndex == numberOfBitmaps - 1) { // last
                if (numberOfBitmaps > numberOfSubCategories) { // more than 1 loop
                    // On the last bitmap after more than one cycle, 1 or 2 becomes
                    // numberOfSubCategories - 1, e.g. 5 with 11 bitmaps: index 10 gives 1,
                    // replaced by 4.
                    if (subCategory <= 2 && numberOfSubCategories > 2) {
                        subCategory = numberOfSubCategories - 1;
                    }
                }
            }
        }
    }

    /**
     * Does nothing until position passes start. After that, the view's alpha follows the sub-range
     * position, and a hidden view is shown once. For example, start 0.5, duration 0.25 and
     * position 0.6 give a raw 0.4 before easing.
     */
    public void performCorrection(float start, float duration, float position, String interpolation) {
        if (correctingImageView != null && position > start) {
            float correctionPosition = getValue(0, 1, getDifferentPosition(start, duration, position, interpolation));
            correctingImageView.setAlpha(correctionPosition);
            if (correctingImageView.getVisibility() == View.GONE || correctingImageView.getVisibility() == View.INVISIBLE) {
                correctingImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getCategory() {
        return category;
    }

    public int getSubCategory() {
        return subCategory;
    }

    public boolean isMotionHandled() {
        return motionHandled;
    }

    public void setWidthHeight(View view, float widthPercent, float heightPercent) {
        Helper.setViewsWidthHeight(view, widthPercent, heightPercent);
    }

    public void setXY(View view, float xPercent, float yPercent) {
        Helper.setViewsXY(view, xPercent, yPercent);
    }

    public void setCenterXY(View view, float xPercent, float yPercent) {
        Helper.setViewsCenterXY(view, xPercent, yPercent);
    }

    public float getValue(float start, float end, float position) {
        return Helper.getCurrentValue(start, end, position);
    }

    /**
     * Negative starts are treated as 0. Before start the result is 0, and a non-positive duration
     * jumps straight to 1. Otherwise the result is (overall - start) / duration clamped to 0..1,
     * so start 0.2, duration 0.4 and overall 0.5 give 0.75. Null or unrecognised interpolation
     * names leave that value linear.
     */
    public float getDifferentPosition(float start, float duration, float overAllPosition, String interpolation) {
        start = Math.max(0, start);

        float currentPosition;
        if (overAllPosition <= start) {
            currentPosition = 0;
        } else if (duration <= 0) {
            currentPosition = 1;
        } else {
            currentPosition = Math.max(0, (overAllPosition - start) / duration);
            currentPosition = Math.min(currentPosition, 1);

            if (interpolation != null) {
                if (interpolation.equals("dec")) {
                    currentPosition = AnimationHelper.getPositionWithDecelerateInterpolation(currentPosition);
                } else if (interpolation.equals("acc")) {
                    currentPosition = AnimationHelper.getPositionWithAccelerateInterpolation(currentPosition, 2);
                } else if (interpolation.equals("accdec")) {
                    currentPosition = AnimationHelper.getPositionWithAccelerateDecelerateInterpolation(currentPosition);
                }
            }
        }
        return currentPosition;
    }
}
