/*
 * Shows a bitmap through an image matrix scaled to cover the whole view and centred, or else
 * starts from a stored scale and translation, and reports the resulting zoom and offsets.
 * onMeasure and reset recompute the matrix through performSetup. That needs a bitmap set through
 * setImageBitmap first, since it divides by the bitmap size.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomableImageView extends AppCompatImageView {

    /**
     * Used by performSetup only while defaultValueEnabled is true; reset clears that flag.
     */
    private float defaultScale = 0, defaultTranslateX = 0, defaultTranslateY = 0;
    private boolean defaultValueEnabled = false;

    Context context;
    /**
     * Zoom relative to the cover scale, so 1 means the bitmap exactly covers the view.
     */
    float saveScale = 1f;

    public float minScale = 1f;

    public float maxScale = 20f;
    public float getMaxZoom() {
        return maxScale;
    }

    public void setMaxZoom(float maxZoom) {
        maxScale = maxZoom;
    }

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int CLICK = 3;
    int mode = NONE;


    /**
     * View size comes from onMeasure, and bitmap size from the last setImageBitmap call.
     */
    float width, height, bmWidth, bmHeight;

    /**
     * Half the leftover space per axis after the cover scale; it is negative on the axis where the
     * image overflows.
     */
    float redundantXSpace, redundantYSpace;

    float right, bottom, origWidth, origHeight;

    ScaleGestureDetector mScaleDetector;

    PointF last = new PointF();
    PointF start = new PointF();
    Matrix matrix = new Matrix();

    public ZoomableImageView(Context context) {
        super(context);
        super.setClickable(true);
        this.context = context;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix.setTranslate(0f, 0f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // bm must not be null, since its size is read at once.
        bmWidth = bm.getWidth();
        bmHeight = bm.getHeight();
    }

    /**
     * defaultScale is an absolute bitmap-to-view scale and the translations are in view pixels;
     * performSetup derives saveScale by dividing by the cover scale.
     */
    public void setDefaultZoomingValues(boolean defaultZoomingEnabled, float defaultScale, float defaultTranslateX, float defaultTranslateY){
        defaultValueEnabled = defaultZoomingEnabled;
        this.defaultScale = defaultScale;
        this.defaultTranslateX = defaultTranslateX;
        this.defaultTranslateY = defaultTranslateY;
    }

    /**
     * Absolute matrix scale, unlike getImageZoom, which is relative to the cover scale.
     */
    public float getActualZoom() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }
    public float getImageOffsetX() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_X];
    }
    public float getImageOffsetY() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_Y];
    }
    public float getImageZoom() {
        return saveScale;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        performSetup(width, height);
    }

    /**
     * Drops the stored defaults and fits again using the current laid-out size.
     */
    public void reset(){
        defaultValueEnabled = false;
        performSetup(getWidth(), getHeight());
    }

    /**
     * The larger of the two ratios makes the bitmap cover both axes, with the overflowing axis
     * cropped equally on both sides. Example: view 1000x1000, bitmap 2000x1000 gives scale 1,
     * startX -500 and startY 0, so the matrix shifts left by 500 and origWidth becomes 2000.
     */
    private void performSetup(float width, float height){
        float scaleX = width / bmWidth;
        float scaleY = height / bmHeight;
        float diffY = height - (bmHeight * Math.max(scaleX, scaleY));
        float diffX = width - (bmWidth * Math.max(scaleX, scaleY));
        float startY = diffY / 2;
        float startX = diffX / 2;
        redundantXSpace = startX;
        redundantYSpace = startY;
        saveScale = minScale;
        float scale;
        float translateX;
        float translateY;
        if(defaultValueEnabled){
            scale = defaultScale;
            translateX = defaultTranslateX;
            translateY = defaultTranslateY;
            saveScale = scale / Math.max(scaleX, scaleY);
        }else{
            scale = Math.max(scaleX, scaleY);
            translateX = startX;
            translateY = startY;
        }
        // Scales about the origin first, then shifts in view pixels, so the translation is not
        // itself scaled.
        matrix.setScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        origWidth = width - (startX * 2);
        origHeight = height - (startY * 2);

        setImageMatrix(matrix);

        // How far the scaled image reaches past the view; in the example above, right is 1000 -
        // 1000 + 1000 = 1000, which is 2000 minus 1000.
        right = width * saveScale - width - (2 * redundantXSpace * saveScale);
        bottom = height * saveScale - height - (2 * redundantYSpace * saveScale);
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of the view's size; the view needs a non-zero
     * size, since createBitmap rejects zero dimensions.
     */
    public Bitmap getScreenShot() {
        Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        draw(c);
        return bm;
    }

    /**
     * Allocated in the constructor and reused by each getter that reads the matrix.
     */
    float[] matrixValues;
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }
    }
}
