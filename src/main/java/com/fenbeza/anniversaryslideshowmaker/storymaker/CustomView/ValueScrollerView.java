/*
 * A ruler-like value picker: a private scroll view holds a tick-mark view wider than the control,
 * a fixed indicator marks the centre and gradient shadows fade both edges. onMeasure sizes the
 * tick view to the control width plus value times pixelsPerOneValue on each side, and computes
 * scrollXForStartingValue, the offset that puts the zero tick under the indicator. Scrolling maps
 * scrollX back to a number in [-value, value] and reports changes; a touch release starts a 100 ms
 * poll that reports when scrolling stops. setCurrentValue goes the other way, and every layout of
 * the scroller reapplies it.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ValueScrollerView extends FrameLayout {

    /**
     * Inner scroll view whose callbacks read and write this view's fields: currentValue, value,
     * scrollXForStartingValue and valueListener.
     */
    private Scroller scrollView;
    public ValueListener valueListener;
    /**
     * Set in onMeasure; it also equals the scroll distance from the centre to either end, so it
     * serves as the divisor when scrollX is turned back into a value.
     */
    public float scrollXForStartingValue; // scrollX at 0 value
    private View currentValueIndicatorView;
    /**
     * 40% of the measured height; it insets the ticks and sets the indicator height.
     */
    public int lineTopBottomPadding;
    private View leftShadowView, rightShadowView;
    private ValueView valueView;
    private String TAG = getClass().getName();

    public float currentValue = 0;
    public int pixelsPerOneValue = convertDpToPixel(12);
    /**
     * Largest magnitude the picker reaches; the range runs from -value to value.
     */
    public float value = 45;
    /**
     * Negative starting sizes never match a measured size, so the first onMeasure always lays out
     * the children.
     */
    private int viewHeight = -1023, viewWidth = -1103;

    public ValueScrollerView(Context context) {
        super(context);
        initialize(context);
    }

    public ValueScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ValueScrollerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Builds scroller, then a horizontal LinearLayout, then the tick view. The indicator and
     * shadows are added after the scroller so they draw above it. The right shadow reuses the
     * left-to-right gradient rotated 180 degrees, so it fades in from the right edge.
     */
    private void initialize(Context context){
        scrollView = new Scroller(context);
        valueView = new ValueView(context);
        currentValueIndicatorView = new View(context);
        leftShadowView = new View(context);
        rightShadowView = new View(context);

        scrollView.setBackgroundColor(Color.TRANSPARENT);
        valueView.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(valueView);
        scrollView.addView(linearLayout);

        addView(scrollView);
        addView(currentValueIndicatorView);
        addView(leftShadowView);
        addView(rightShadowView);

        rightShadowView.setRotation(180);

        if(getBackground() == null) setBackgroundColor(Color.BLACK);
        setCurrentValueIndicatorColor(Color.YELLOW);
    }

    /**
     * Keeps the edge shadows matched to the background, since each shadow fades from this colour
     * to transparent.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        setShadowColor(color);
    }

    public void setShadowColor(int color){
        GradientDrawable drawable=new GradientDrawable();
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawable.setColors(new int[] { color, Color.TRANSPARENT});
        leftShadowView.setBackground(drawable);
        rightShadowView.setBackground(drawable);
    }

    public void setValueListener(ValueListener listener){
        valueListener = listener;
    }

    /**
     * The tick view and the scroll mapping read this directly, but the tick width and starting
     * offset are recomputed only in onMeasure when the measured size changes.
     */
    public void setValue(float value){
        this.value = value;
    }

    public void setPixelsPerOneValue(int pixelsPerOneValue){
        this.pixelsPerOneValue = pixelsPerOneValue;
    }

    public void setValueDividerLineColor(int color){
        valueView.setColor(color);
    }

    public void setCurrentValueIndicatorColor(int color){
        currentValueIndicatorView.setBackgroundColor(color);
    }

    /**
     * For an unchanged value, updates from scrolling are switched off during scrollTo, so the
     * offset rounded to pixels is not turned back into a slightly different value with a change
     * callback. This matters for the reapply on every layout. For a new value, the scroll change
     * recomputes currentValue from the pixel offset and notifies the listener. scrollTo clamps, so
     * values outside the range land at the ends.
     */
    public void setCurrentValue(float value){
        if(value == currentValue) {
            scrollView.valueChangingEnabled = false;
        }
        currentValue = value;
        scrollView.scrollTo(getScrollPositionAgainstValue(value), 0);
        scrollView.valueChangingEnabled = true;
    }

    public float getValue(){
        return value;
    }

    public int getPixelsPerOneValue(){
        return pixelsPerOneValue;
    }

    public float getCurrentValue(){
        return currentValue;
    }

    /**
     * Example: value 45, 24 px per unit gives a start offset of 1080; the value 10 maps to 1080 +
     * 240 = 1320.
     */
    public int getScrollPositionAgainstValue(float value){
        return Math.round(scrollXForStartingValue + value * pixelsPerOneValue);
    }

    public HorizontalScrollView getScroller() {
        return scrollView;
    }

    public View getValueDividerLineView(){
        return valueView;
    }

    public interface ValueListener{
        void onValueScrollingStopped(float value);
        void onValueChanged(float newValue, float previousValue);
    }

    private class Scroller extends HorizontalScrollView {

        private Handler scrollEndCheckerHandler;
        private Runnable scrollerTask;
        private int newCheckDuration = 100;
        public int initialScrollPosition;
        boolean valueChangingEnabled = true;

        Scroller(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
            scrollEndCheckerHandler = new Handler();
            // Compares scrollX with the offset recorded when the check was posted; while it keeps
            // changing it reschedules, and once still it reports the current value as stopped.
            scrollerTask = new Runnable() {
                public void run() {
                    if(initialScrollPosition - getScrollX() != 0){
                        startScrollEndChecking();
                    }else{
                        if(valueListener != null ) valueListener.onValueScrollingStopped(currentValue);
                    }
                }
            };
        }
        public void startScrollEndChecking(){
            initialScrollPosition = getScrollX();
            scrollEndCheckerHandler.postDelayed(scrollerTask, newCheckDuration);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A release starts the stop poll. A new press clears any pending check, so a drag
            // resumed during a fling does not report a stop early.
            if(event.getAction() == MotionEvent.ACTION_UP) startScrollEndChecking();
            else if(event.getAction() == MotionEvent.ACTION_DOWN) scrollEndCheckerHandler.removeCallbacksAndMessages(null);
            return super.onTouchEvent(event);
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // After each layout the scroll is moved back to the stored value, so once the tick
            // view has its full width the position matches currentValue rather than staying at 0.
            setCurrentValue(currentValue);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if(valueChangingEnabled){
                // The offset from the centre divided by the centre offset gives -1 to 1, clamped,
                // then scaled by value. Example: start 1080, scrollX 1320 gives 240 / 1080 =
                // 0.222, times 45 = 10; scrollX 0 gives -45.
                float normalizedValue = (getScrollX() - scrollXForStartingValue) / scrollXForStartingValue;
                if(normalizedValue < -1) normalizedValue = -1;
                else if(normalizedValue > 1) normalizedValue = 1;
                float previousValue = currentValue;
                currentValue = normalizedValue * value;
                // The listener hears only real changes, so repeated offsets that map to the same
                // value stay silent.
                if(currentValue != previousValue && valueListener != null)  valueListener.onValueChanged(currentValue, previousValue);
            }
        }
    }

    private class ValueView extends View {
        Paint paint;
        ValueView(Context context) {
            super(context);
            paint = new Paint();
            paint.setStrokeWidth(convertDpToPixel(1));
            paint.setColor(Color.WHITE);
        }
        public void setColor(int color){
            paint.setColor(color);
        }
        @Override
        public void onDraw(Canvas canvas) {
            int alpha;
            // Draws tick pairs mirrored about the centre, spaced pixelsPerOneValue apart, until a
            // pair would pass an edge; pixelsPerOneValue must be positive for the loop to end. The
            // centre tick is drawn twice, at i equal to 0.
            for(int i = 0; ;i++){
                float space = i * pixelsPerOneValue;
                float rightX = (getWidth() / 2f) + space;
                float leftX = (getWidth() / 2f) - space;
                if(rightX > getWidth() || leftX < 0) break;
                float startY = lineTopBottomPadding;
                float endY = getHeight() - lineTopBottomPadding;
                // Every fifth tick, the centre included, starts higher and is fully opaque; the
                // others are half opaque. Example: height 100 gives padding 40, minor ticks from
                // 40 to 60 and major ticks from 32 to 60.
                if(i % 5 == 0) {
                    startY = 0.8f * lineTopBottomPadding;
                    alpha = 255;
                }else alpha = 127;
                // Ticks past value units from the centre lie in the extra half-width margins
                // outside the range and are drawn faint, at 38 of 255.
                if(space > (value * pixelsPerOneValue)) {
                    alpha = 38;
                }
                paint.setAlpha(alpha);
                canvas.drawLine(rightX, startY, rightX, endY, paint);
                canvas.drawLine(leftX, startY, leftX, endY, paint);
            }
            super.onDraw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);
        if(newWidth != viewWidth || newHeight != viewHeight){
            viewWidth = newWidth;
            viewHeight = newHeight;

            // The width of the view itself plus the full range on both sides lets the ends of the
            // range reach the indicator. Example: width 1000, value 45, 24 px per unit gives 3160
            // px and a start offset of (3160 - 1000) / 2 = 1080.
            int valueViewTotalWidth = viewWidth + (int) Math.ceil(value * pixelsPerOneValue * 2);

            lineTopBottomPadding = Math.round(viewHeight * 0.4f);

            scrollXForStartingValue = valueViewTotalWidth / 2f - viewWidth / 2f;

            int indicatorWidth = convertDpToPixel(2);
            currentValueIndicatorView.getLayoutParams().width = indicatorWidth;
            currentValueIndicatorView.getLayoutParams().height = viewHeight - lineTopBottomPadding;
            // Centres the indicator horizontally; its height stops short of the bottom by the tick
            // padding.
            currentValueIndicatorView.setX(viewWidth / 2f - indicatorWidth / 2f);
            currentValueIndicatorView.setY(0);
            currentValueIndicatorView.requestLayout();

            valueView.getLayoutParams().width = valueViewTotalWidth;
            valueView.requestLayout();
            valueView.invalidate();

            int shadowWidth = (int)((float) viewWidth / 4.46423f);
            leftShadowView.getLayoutParams().width = shadowWidth;
            leftShadowView.setX(0);
            leftShadowView.requestLayout();
            rightShadowView.getLayoutParams().width = shadowWidth;
            rightShadowView.setX(viewWidth - shadowWidth);
            rightShadowView.requestLayout();
        }
    }

    /**
     * Scales by densityDpi / 160 and truncates; 12 dp at 480 dpi gives 36 px.
     */
    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }
}
