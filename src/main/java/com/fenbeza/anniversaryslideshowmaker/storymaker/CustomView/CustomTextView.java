/*
 * Draws a text view with up to three optional extras around its normal text: a filled rectangle
 * behind each line, a hard-edged shadow made from an offset copy of the text, and a stroked
 * outline. Each setter only stores a value, and a null field means that extra is off. onDraw
 * paints the backgrounds, then the shadow copy, then the normal text through super.onDraw, then
 * the outline on top. Every extra is shifted by the same vertical offset, and the shadow offset
 * and outline width are scaled by the ratio described in onDraw.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {

    private String TAG = getClass().getName();
    private float actualFontSize;
    /**
     * Null means the setter was never called, and onDraw skips the extra that needs it.
     */
    private Integer solidShadowColor= null, textBackgroundColor = null, textBorderColor = null;
    private Float solidShadowDx = null, solidShadowDy = null, textBackgroundExtraOutsideLength = null, textBorderThickness = null;
    /**
     * Used only for the background rectangles; defPaintColor keeps its starting colour so it can
     * be put back after each draw.
     */
    private Paint drawPaint = new Paint();
    private int defPaintColor;

    public CustomTextView(Context context) {
        super(context);
        drawPaint.setAntiAlias(true);
        drawPaint.setDither(true);
        defPaintColor = drawPaint.getColor();

        getPaint().setAntiAlias(true);
        getPaint().setDither(true);
    }

    public void setTextBackgroundColor(int color) {
        textBackgroundColor = color;
    }

    public int getTextBackgroundColor() {
        // Returns transparent until a background colour has been set.
        return textBackgroundColor != null ? textBackgroundColor : Color.TRANSPARENT;
    }

    public void setTextBackgroundExtraOutsideLength(float length) {
        textBackgroundExtraOutsideLength = length;
    }

    public float getTextBackgroundExtraOutsideLength() {
        return textBackgroundExtraOutsideLength != null ? textBackgroundExtraOutsideLength : 0;
    }

    public void setShadow(float blurRadius, float dx, float dy, int color) {
        // A zero blur stores a solid shadow that onDraw draws as a shifted copy of the text; any
        // other radius goes to the platform shadow layer.
        if (blurRadius == 0) {
            solidShadowDx = dx;
            solidShadowDy = dy;
            solidShadowColor = color;
        } else {
            setShadowLayer(blurRadius, dx, dy, color);
        }
    }

    public void setTextBorder(int color, float thicknessPx) {
        textBorderColor = color;
        textBorderThickness = thicknessPx;
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The size is recorded for the scale ratio in onDraw and is always applied in pixels.
        actualFontSize = size;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, actualFontSize);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Ratio of the current text size to the size last set, e.g. 20 / 40 = 0.5, which turns a
        // shadow dx of 4 into 2 px. With no size set, nothing is scaled.
        float scaleFactor = actualFontSize > 0 ? getTextSize()/actualFontSize : 1;

        Layout layout = getLayout();
        // With no layout or no text the method returns before super.onDraw, so nothing at all is
        // drawn.
        if (layout == null || getText() == null || getText().length() <= 0) return;
        TextPaint paint = layout.getPaint();

        // Centres the layout vertically, e.g. a view height of 200 and a layout height of 120 give
        // an offset of 40.
        float offsetY = getHeight()/2.0F - layout.getHeight()/2.0F;

        if (textBackgroundColor != null) {
            float lineSpacingExtra = getLineSpacingExtra();
            int lineCount = layout.getLineCount();
            drawPaint.setColor(textBackgroundColor);
            canvas.save();
            canvas.translate(0, offsetY);
            for (int lineNo=0; lineNo < lineCount; lineNo++) {

                float startX = layout.getLineLeft(lineNo);
                float endX = layout.getLineRight(lineNo);
                float startY = layout.getLineTop(lineNo);
                float endY = layout.getLineBottom(lineNo);

                // Takes the added line spacing off the bottom of every line except the last, so
                // the gap between lines stays unfilled.
                if (lineNo != lineCount-1) {
                    endY = endY - lineSpacingExtra;
                }


                // Grows the rectangle by the same amount on all four sides; unlike the shadow,
                // this length is not scaled.
                if (textBackgroundExtraOutsideLength != null) {
                    startX = startX - textBackgroundExtraOutsideLength;
                    startY = startY - textBackgroundExtraOutsideLength;
                    endX = endX + textBackgroundExtraOutsideLength;
                    endY = endY + textBackgroundExtraOutsideLength;
                }

                canvas.drawRect(startX, startY, endX, endY, drawPaint);
            }
            canvas.restore();
            drawPaint.setColor(defPaintColor);
        }

        // Draws before the real text so that the text covers it, and puts back the shared layout
        // paint's colour afterwards.
        if (solidShadowDx != null && solidShadowDy != null && solidShadowColor != null) {
            int defPaintColor = paint.getColor();
            paint.setColor(solidShadowColor);
            canvas.save();
            canvas.translate(0 + solidShadowDx * scaleFactor, offsetY + solidShadowDy * scaleFactor);
            layout.draw(canvas);
            canvas.restore();
            paint.setColor(defPaintColor);
        }

        super.onDraw(canvas);

        // Draws after the text so the outline lies on top; colour, style and width are restored so
        // later text draws are not stroked.
        if (textBorderColor != null && textBorderThickness != null) {
            int defPaintColor = paint.getColor();
            Paint.Style defPaintStyle = paint.getStyle();
            float defPaintStrokeWidth = paint.getStrokeWidth();
            paint.setColor(textBorderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(textBorderThickness * scaleFactor);
            canvas.save();
            canvas.translate(0, offsetY);
            layout.draw(canvas);
            canvas.restore();
            paint.setColor(defPaintColor);
            paint.setStyle(defPaintStyle);
            paint.setStrokeWidth(defPaintStrokeWidth);
        }
    }

}
