/*
 * Shows a horizontally scrollable row of circular swatches, one per id from startColorId through
 * endColorId inclusive, drawn by the inner ColorView. A tap is resolved in two steps: the touch
 * listener stores the down position, and the click listener turns its x into an id for
 * setSelectionId. setSelectionId accepts only changed, in-range ids, redraws, notifies the
 * SelectionListener and scrolls the selected swatch into view. Two special ids are drawn from
 * caller-supplied bitmaps instead of colours, and the selected swatch gets a white centre dot.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.ColorPicker;

public class ColorPickerView extends HorizontalScrollView {

    /**
     * Section sizes are pixels converted from dp at construction; the setters take pixels and
     * neither remeasure nor redraw.
     */
    public float colorSectionSize  = convertDpToPixel(30);
    public float colorSectionBorderWidth  = convertDpToPixel(1);
    private float colorSectionLeftRightMargin = convertDpToPixel(7);

    public int startColorId = 0;
    /**
     * Inclusive bound, so the defaults give 26 swatches.
     */
    private int endColorId = 25;

    private ColorView colorView;
    public Paint paint;
    public Paint.Style defaultPaintStyle;
    public float defaultPaintStrokeWidth;
    public int defaultPaintColor;
    private SelectionListener selectionListener;

    public Bitmap imageForSpecialID1;
    public Bitmap imageForSpecialID2;
    /**
     * Starts at 0 without going through setSelectionId, so the listener is not called for the
     * initial value.
     */
    public int selectionId = 0;
    public PointF touchDownPoint = new PointF();


    public ColorPickerView(Context context) {
        super(context);

        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        defaultPaintStyle = paint.getStyle();
        defaultPaintStrokeWidth = paint.getStrokeWidth();
        defaultPaintColor = paint.getColor();

        setHorizontalScrollBarEnabled(false);

        colorView = new ColorView(getContext());
        // ColorView.onMeasure sets its own size regardless of these zero sizes.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(colorView, layoutParams);

        // This is just to store the x,y location of the coordinate where the user touches or click. This is used
        // in the following ColorView.setOnClickListener.
        colorView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchDownPoint.set(motionEvent.getX(), motionEvent.getY());
                    // Returning false in both branches leaves the event to normal click handling,
                    // so the click listener still fires.
                    return false;
                } else {
                    return false;
                }
            }
        });

        colorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                float colorSectionSize = getOneColorSectionTotalWidth();
                // ceil(x/w)-1 maps x in (0, w] to 0, (w, 2w] to 1 and so on; with 45px sections a
                // tap at x=100 gives ceil(2.22)-1 = 2, while x=0 gives -1, an id below
                // startColorId that setSelectionId ignores.
                int colorIndex = (int) Math.ceil(touchDownPoint.x / colorSectionSize) - 1; // range [0, max]
                int colorId = colorIndex + startColorId; // start from startColorId.
                setSelectionId(colorId);
            }
        });
    }

    public void setImageForSpecialID1(Bitmap imageForSpecialID1) {
        this.imageForSpecialID1 = imageForSpecialID1;
    }

    public void setImageForSpecialID2(Bitmap imageForSpecialID2) {
        this.imageForSpecialID2 = imageForSpecialID2;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    private int convertDpToPixel(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }


    public void setColorSectionSize(float colorSectionSize) {
        this.colorSectionSize = colorSectionSize;
    }

    public void setColorSectionBorderWidth(float colorSectionBorderWidth) {
        this.colorSectionBorderWidth = colorSectionBorderWidth;
    }

    public void setColorSectionLeftRightMargin(float colorSectionLeftRightMargin) {
        this.colorSectionLeftRightMargin = colorSectionLeftRightMargin;
    }

    public void setStartColorId(int startColorId) {
        this.startColorId = startColorId;
    }

    public void setEndColorId(int endColorId) {
        this.endColorId = endColorId;
    }

    public void setSelectionId(int selectionId) {
        int oldSelectionId = this.selectionId;
        // Unchanged, below-start or above-end ids are ignored, but the scroll step below still
        // runs for the current selection.
        if (!((selectionId == oldSelectionId)
                || selectionId < startColorId
                || selectionId > endColorId)) {
            this.selectionId = selectionId;
            colorView.invalidate();
            if (selectionListener != null) {
                selectionListener.onColorSelectionChanged(this.selectionId, oldSelectionId, this);
            }
        }

        int colorIndex = this.selectionId - startColorId;
        float oneColorSectionTotalWidth = getOneColorSectionTotalWidth();
        // The swatch's left edge in visible coordinates, after subtracting the current scroll.
        float startX = colorIndex * oneColorSectionTotalWidth - getScrollX();
        float endX = startX + oneColorSectionTotalWidth;

        float dx = 0;
        // Keeps half a section clear at each edge: with 45px sections and the swatch starting at
        // 10px, dx is 10 - 22.5 = -12.5, rounded to -12, a scroll to the left.
        float margin = oneColorSectionTotalWidth / 2f;
        if (startX < margin) {
            dx = startX - margin;
        } else if (endX > getWidth() - margin) {
            dx = endX - (getWidth() - margin);
        }
        smoothScrollBy(Math.round(dx), 0);
    }

    public float getColorSectionSize() {
        return colorSectionSize;
    }

    public float getColorSectionBorderWidth() {
        return colorSectionBorderWidth;
    }

    public float getColorSectionLeftRightMargin() {
        return colorSectionLeftRightMargin;
    }

    public int getStartColorId() {
        return startColorId;
    }

    public int getEndColorId() {
        return endColorId;
    }

    public int getSelectionId() {
        return selectionId;
    }

    private class ColorView extends View {

        public ColorView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's measure specs: width is swatch count times section width,
            // height one section, both rounded up.
            setMeasuredDimension((int) Math.ceil(getTotalNumberOfColors() * getOneColorSectionTotalWidth()),
                    (int) Math.ceil(getOneColorSectionTotalHeight()));
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            float oneSectionWidth = getOneColorSectionTotalWidth();
            float oneSectionHeight = getOneColorSectionTotalHeight();
            Bitmap bm;
            for (int colorIndex = 0; colorIndex < getTotalNumberOfColors(); colorIndex++) {

                float cx = colorIndex * oneSectionWidth + oneSectionWidth / 2f;
                float cy = oneSectionHeight / 2f;
                // The radius excludes border and margins; the white stroke is centred on this
                // circle.
                float r = colorSectionSize / 2f;

                int colorId = startColorId + colorIndex;

                // IDs -2 and -1 are special entries drawn with an image instead of a color.
                if (colorId == ColorPicker.ID_SPECIAL_1 || colorId == ColorPicker.ID_SPECIAL_2) {
                    if (colorId == ColorPicker.ID_SPECIAL_1) {
                        bm = imageForSpecialID1;
                    } else {
                        bm = imageForSpecialID2;
                    }
                    // Nothing is filled in if the image has not been set.
                    if (bm != null) {
                        // Scaling by the shorter side makes the bitmap cover the circle's 2r
                        // square; a 100x60 bitmap with r=15 gets ratio 0.5 and is drawn 50x30
                        // before clipping.
                        float ratio ;
                        if (bm.getWidth() < bm.getHeight()) {
                            ratio = (2 * r) / bm.getWidth();
                        } else {
                            ratio = (2 * r) / bm.getHeight();
                        }
                        Path path = new Path();
                        path.addCircle(cx, cy, r, Path.Direction.CW);

                        float x = cx - r;
                        float y = cy - r;
                        canvas.save();
                        canvas.clipPath(path);
                        // Scaling about the circle's top-left corner keeps that corner fixed, so
                        // drawing at (x, y) starts the scaled bitmap there.
                        canvas.scale(ratio, ratio, x, y);
                        canvas.drawBitmap(bm, x, y, paint);
                        canvas.restore();
                    }
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    // Any other id is filled with its colour from ColorPicker's first colour type.
                    paint.setColor(ColorPicker.getColor(colorId, ColorPicker.COLOR_TYPE_1));
                    canvas.drawCircle(cx, cy, r, paint);
                }

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(colorSectionBorderWidth);
                canvas.drawCircle(cx, cy, r, paint);


                if (colorId == selectionId) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.WHITE);
                    float radius = r * 0.3f;
                    // The shadow is cleared right after so later circles are not drawn with it.
                    paint.setShadowLayer(radius, 0, 0, Color.BLACK);
                    canvas.drawCircle(cx, cy, radius, paint);
                    paint.clearShadowLayer();

                }

                // Reset the paint to default values.
                paint.setStyle(defaultPaintStyle);
                paint.setStrokeWidth(defaultPaintStrokeWidth);
                paint.setColor(defaultPaintColor);
            }
        }
    }

    public float getOneColorSectionTotalWidth() {
        // Circle diameter, one border width and both side margins; with 30, 1 and 7px this is
        // 45px.
        return colorSectionSize + colorSectionBorderWidth + colorSectionLeftRightMargin * 2;
    }

    public float getOneColorSectionTotalHeight() {
        return colorSectionSize + colorSectionBorderWidth;
    }

    public int getTotalNumberOfColors() {
        // Zero when endColorId is one below startColorId, in which case nothing is drawn and the
        // measured width is 0.
        return endColorId - startColorId + 1;
    }

    public interface SelectionListener {
        /**
         * Called only when the selection actually changes, with the new id, the previous id and
         * the picker.
         */
        void onColorSelectionChanged(int selectionId, int oldSelectionId, ColorPickerView colorPickerView);
    }
}
