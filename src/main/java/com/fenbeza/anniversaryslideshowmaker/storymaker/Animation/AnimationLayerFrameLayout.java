/*
 * Draws its child views under a pan-and-zoom transform held in four motion values: an X/Y offset
 * and an X/Y scale. In preview mode, dispatchDraw applies the transform straight to the canvas. In
 * video mode with bitmap drawing on, children are drawn untransformed into an offscreen bitmap
 * sized in onSizeChanged. That bitmap is then painted onto the real canvas through a BitmapShader
 * whose local matrix carries the transform. setPerformingMotionEnabled(false) stops
 * applyMotionParams from redrawing and keeps dispatchDraw from transforming the canvas.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.FrameLayout;

public class AnimationLayerFrameLayout extends FrameLayout {
    private String TAG = getClass().getName();
    private boolean forVideo;

    /**
     * The translation and scale factors of the motion; 0 and 1 mean no movement, the values
     * resetMotionParams sets.
     */
    private float motionX, motionY, motionScaleX, motionScaleY;
    private boolean performingMotionEnabled;

    /**
     * Offscreen target that exists only in video mode. It is created at the view's size, released
     * when the size changes or the view detaches, and read back through bitmapShader.
     */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint bitmapPaint;
    private BitmapShader bitmapShader;
    private Matrix bitmapMatrix;
    private RectF rectF;
    /**
     * Set by setUseBitmapDrawing; together with forVideo and an existing bitmap, it routes the
     * children through the offscreen bitmap.
     */
    private boolean shouldDrawLastBitmap;

    AnimationLayerFrameLayout(Context context) {
        super(context);

        // applyMotionParams, reached from here, only invalidates, so it does not touch the paint
        // or matrix created below.
        resetMotionParams();

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        // Bitmap filtering smooths the offscreen image when the shader scales it.
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        bitmapMatrix = new Matrix();
        rectF = new RectF();
    }

    public void setForVideo(boolean forVideo) {
        this.forVideo = forVideo;
    }

    public void setUseBitmapDrawing(boolean shouldDraw) {
        shouldDrawLastBitmap = shouldDraw;
    }

    /**
     * Returns to no offset and unit scale, re-enables motion and, in preview mode, asks for a
     * redraw.
     */
    public void resetMotionParams() {
        motionX = 0;
        motionY = 0;
        motionScaleX = 1;
        motionScaleY = 1;
        setPerformingMotionEnabled(true);
        applyMotionParams();
    }

    public void setPerformingMotionEnabled(boolean performingMotionEnabled) {
        this.performingMotionEnabled = performingMotionEnabled;
    }

    public boolean isPerformingMotionEnabled() {
        return performingMotionEnabled;
    }

    public void setMotionX(float motionX) {
        this.motionX = motionX;
    }

    public void setMotionY(float motionY) {
        this.motionY = motionY;
    }

    public void setMotionScaleX(float motionScaleX) {
        this.motionScaleX = motionScaleX;
    }

    public void setMotionScaleY(float motionScaleY) {
        this.motionScaleY = motionScaleY;
    }

    public float getMotionX() {
        return motionX;
    }

    public float getMotionY() {
        return motionY;
    }

    public float getMotionScaleX() {
        return motionScaleX;
    }

    public float getMotionScaleY() {
        return motionScaleY;
    }

    /**
     * Only requests a redraw, because the values are read in dispatchDraw; nothing happens while
     * motion is disabled or in video mode.
     */
    public void applyMotionParams() {
        if (!isPerformingMotionEnabled()) return;   //don't apply motion if motion handled by animator

        if (!forVideo) {
            invalidate();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Any previous offscreen bitmap is released before a new one is made at the new size.
        if (bitmap != null) {
            bitmap.recycle();
        }

        if (forVideo) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            // CLAMP repeats the bitmap's edge pixels wherever the transformed image does not cover
            // the view, for example when the scale drops below 1.
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(bitmapShader);
        }

        // The rectangle the shader fills always spans the whole view.
        rectF.set(0, 0, w, h);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // From here on, dispatchDraw draws straight to the screen canvas until a later size change
        // in video mode creates a new bitmap.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void dispatchDraw(Canvas realCanvas) {
        // Children go to the offscreen canvas only when video mode, bitmap drawing and an existing
        // bitmap all hold; otherwise they draw directly.
        Canvas canvas = forVideo && shouldDrawLastBitmap && bitmap != null ? bitmapCanvas : realCanvas;
        // The offscreen bitmap is cleared first, so nothing of the last frame shows through.
        if (canvas == bitmapCanvas) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }

        // save/restore keeps the motion transform from reaching anything drawn after the children.
        canvas.save();
        if (isPerformingMotionEnabled()) {
            setMotionParamsToCanvas(canvas);
        }

        super.dispatchDraw(canvas);
        canvas.restore();

        // The offscreen frame is painted with the motion carried in the shader matrix rather than
        // on the canvas: it is scaled about the view's centre, then shifted by motionX/Y in view
        // pixels.
        if (forVideo && shouldDrawLastBitmap && bitmap != null) {
            bitmapMatrix.setScale(motionScaleX, motionScaleY, realCanvas.getWidth() / 2f, realCanvas.getHeight() / 2f);
            bitmapMatrix.postTranslate(motionX, motionY);
            bitmapShader.setLocalMatrix(bitmapMatrix);
            realCanvas.drawRect(rectF, bitmapPaint);
        }
    }

    public void setMotionParamsToCanvas(Canvas canvas) {
        if (!forVideo) {
            // Because translate follows scale, the offset is in scaled units: at scale 2, a
            // motionX of 10 moves content 20 pixels. In video mode nothing is applied here; the
            // only motion is the shader matrix in dispatchDraw.
            canvas.scale(motionScaleX, motionScaleY, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            canvas.translate(motionX, motionY);
        }
    }
}
