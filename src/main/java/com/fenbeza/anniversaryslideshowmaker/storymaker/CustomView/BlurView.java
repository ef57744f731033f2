/*
 * Draws a blurred, tinted copy of another view: onDraw renders the view given to setBlurredView
 * into a small cached bitmap, blurs it with a RenderScript blur intrinsic, stretches it back over
 * this view at the blurred view's on-screen offset, and then fills the whole canvas with the
 * overlay colour. prepare rebuilds the cached bitmap and its pre-scaled canvas when the blurred
 * view's size or the down-sample factor changes. The RenderScript context and blur script exist
 * only while attached to a window; outside that span blur returns null and only the overlay colour
 * is drawn.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import com.fenbeza.anniversaryslideshowmaker.R;

public class BlurView extends View {

    /**
     * Passed to the blur script on every blur call; ScriptIntrinsicBlur accepts only values above
     * 0 and up to 25.
     */
    private float mBlurRadius;
    /**
     * Divisor applied to the blurred view's size to get the cache bitmap size; a factor of 8 turns
     * 1080x1920 into 135x240.
     */
    private float mDownSampleFactor;
    private int mOverlayColor;
    private View mBlurredView;

    /**
     * Set by setDownSampleFactor and cleared by prepare, forcing the next draw to recompute the
     * cache size.
     */
    private boolean mDownSampleFactorChanged;
    /**
     * Blurred view size when the cache was last sized, compared with its current size in prepare.
     */
    private float mBlurredViewWidth, mBlurredViewHeight;

    private ScriptIntrinsicBlur mBlurScript;
    private RenderScript mRenderScript;
    private Canvas mBlurringCanvas;
    private Bitmap mBitmapToBlur;

    public BlurView(Context context) {
        this(context, null);
        initialize(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        final Resources resources = getResources();

        // Resource defaults are read first so they act as fallbacks when the attribute set lacks a
        // value.
        mBlurRadius = resources.getInteger(R.integer.default_blur_radius);
        mDownSampleFactor = resources.getInteger(R.integer.default_downsample_factor);
        mOverlayColor = resources.getColor(R.color.default_overlay_color);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.BlurView);

        setBlurRadius(typedArray.getFloat(Styleable.BlurView_blurRadius, mBlurRadius));
        setDownSampleFactor(typedArray.getFloat(Styleable.BlurView_downSampleFactor, mDownSampleFactor));
        setOverlayColor(typedArray.getColor(Styleable.BlurView_overlayColor, mOverlayColor));

        typedArray.recycle();
    }

    /**
     * Set the view to blur. This view's content will be drawn on the canvas the blurring
     * happens on.
     *
     * @param blurredView The view to blur.
     */
    public void setBlurredView(View blurredView) {
        mBlurredView = blurredView;
    }

    /**
     * This setter and setOverlayColor take effect on the next draw; neither requests a redraw.
     */
    public void setBlurRadius(float blurRadius) {
        this.mBlurRadius = blurRadius;
    }

    public void setOverlayColor(int overlayColor) {
        this.mOverlayColor = overlayColor;
    }

    public void setDownSampleFactor(float factor) {
        if (factor <= 0) {
            throw new IllegalArgumentException("Downsample factor must be greater than 0.");
        }

        // Only a real change flags the cache; setting the same value keeps the current bitmap.
        if (mDownSampleFactor != factor) {
            mDownSampleFactor = factor;
            mDownSampleFactorChanged = true; // rebuild cached bitmaps
        }
    }

    /**
     * @return The blur radius
     */
    public float getBlurRadius() {
        return mBlurRadius;
    }

    /**
     * @return The down sample factor
     */
    public float getDownSampleFactor() {
        return mDownSampleFactor;
    }

    /**
     * @return The color drawn on top of the blurred view
     */
    public int getOverLayColor() {
        return mOverlayColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        prepare();
        if (mBlurredView != null && mBlurredView.getWidth() > 0 && mBlurredView.getHeight() > 0 && mBitmapToBlur != null && mBlurringCanvas != null) {

            // The cached bitmap is reused across frames, so it is wiped first: to a ColorDrawable
            // background's colour when there is one, otherwise to transparent.
            if (mBlurredView.getBackground() != null && mBlurredView.getBackground() instanceof ColorDrawable) {
                mBitmapToBlur.eraseColor(((ColorDrawable) mBlurredView.getBackground()).getColor());
            } else
                mBitmapToBlur.eraseColor(Color.TRANSPARENT);
            // Draw view to blur on the canvas associated with the mBitmapToBlur Bitmap
            mBlurredView.draw(mBlurringCanvas);

            // Null while no RenderScript context exists, in which case only the overlay below is
            // drawn.
            final Bitmap blurred = blur(mBitmapToBlur);
            if (blurred != null) {

                canvas.save();

                int[] locationOfBlurredView = new int[2];
                mBlurredView.getLocationOnScreen(locationOfBlurredView);
                int[] locationOfBlurView = new int[2];
                getLocationOnScreen(locationOfBlurView);

                // Offsets drawing by the blurred view's screen position relative to this view, so
                // the blurred pixels line up with what lies behind this view.
                canvas.translate(locationOfBlurredView[0] - locationOfBlurView[0], locationOfBlurredView[1] - locationOfBlurView[1]);
                // Enlarges the down-sampled result back to the blurred view's size; 1080 wide over
                // a 135-wide bitmap gives a scale of 8.
                canvas.scale((float) mBlurredView.getWidth() / blurred.getWidth(), (float) mBlurredView.getHeight() / blurred.getHeight());
                canvas.drawBitmap(blurred, 0f, 0f, null);

                canvas.restore();
            }
        }
        // Drawn after restore, so the tint covers this view's whole canvas whether or not a blur
        // was drawn.
        canvas.drawColor(mOverlayColor);
    }

    /**
     * Prepare cached values
     */
    private void prepare() {
        // Nothing is prepared until the blurred view is set and laid out with a non-zero size.
        if (mBlurredView != null && mBlurredView.getWidth() > 0 && mBlurredView.getHeight() > 0) {
            final int width = mBlurredView.getWidth();
            final int height = mBlurredView.getHeight();
            if (mBitmapToBlur == null || mBlurringCanvas == null || mDownSampleFactorChanged || mBlurredViewWidth != width || mBlurredViewHeight != height) {

                mDownSampleFactorChanged = false;

                mBlurredViewWidth = width;
                mBlurredViewHeight = height;

                // Integer truncation, clamped to at least 1 below since createBitmap rejects zero
                // sizes; a 5px-wide view with factor 8 still gets a 1px bitmap.
                int scaledWidth = (int) (mBlurredViewWidth / mDownSampleFactor);
                int scaledHeight = (int) (mBlurredViewHeight / mDownSampleFactor);

                if ((scaledWidth < 1))
                    scaledWidth = 1;
                if (scaledHeight < 1)
                    scaledHeight = 1;

                // Reached when the factor or recorded size changed but the scaled dimensions came
                // out the same, so the existing bitmap is kept.
                if (!(mBitmapToBlur == null || mBlurringCanvas == null || mBitmapToBlur.getWidth() != scaledWidth || mBitmapToBlur.getHeight() != scaledHeight)) {
                    return;
                }
                mBitmapToBlur = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                mBlurringCanvas = new Canvas(mBitmapToBlur);
                // Pre-scaling by 1/factor makes drawing the full-size view land inside the small
                // bitmap.
                final float scaleFactor = 1f / mDownSampleFactor;
                mBlurringCanvas.scale(scaleFactor, scaleFactor);
            }
        }
    }

    private Bitmap blur(Bitmap image) {
        if (mRenderScript == null || mBlurScript == null || image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            return null;
        }
        mBlurScript.setRadius(mBlurRadius);
        // A fresh output bitmap is allocated on every call; the input bitmap is left as is.
        final Bitmap inputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
        final Allocation tmpIn = Allocation.createFromBitmap(mRenderScript, image);
        final Allocation tmpOut = Allocation.createFromBitmap(mRenderScript, inputBitmap);

        mBlurScript.setInput(tmpIn);
        mBlurScript.forEach(tmpOut);

        tmpOut.copyTo(inputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        return inputBitmap;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Existing script objects are destroyed before new ones are made, so re-attaching does not
        // leave an earlier context alive.
        if (mBlurScript != null) {
            mBlurScript.destroy();
            mBlurScript = null;
        }

        if (mRenderScript != null) {
            mRenderScript.destroy();
            mRenderScript = null;
        }

        mRenderScript = RenderScript.create(getContext());
        // U8_4 matches the four 8-bit channels of the ARGB_8888 bitmap made in prepare.
        mBlurScript = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mBlurScript != null) {
            mBlurScript.destroy();
            mBlurScript = null;
        }

        if (mRenderScript != null) {
            mRenderScript.destroy();
            mRenderScript = null;
        }
    }
}
