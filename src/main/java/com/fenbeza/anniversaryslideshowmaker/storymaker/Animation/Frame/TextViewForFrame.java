/*
 * Builds one text box for a frame: a FrameLayout added to the given container, holding a
 * CustomTextView with a BorderBlinkView on top. Position, size and rotation are applied to the
 * FrameLayout, so the text and the border move together. The text setters pass their values to the
 * CustomTextView. runBorderBlink shows the border after a short delay, fades it in and out three
 * times, then hides it.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.widget.TextViewCompat;

import com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.BorderBlinkView;
import com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.CustomTextView;

public class TextViewForFrame {

    FrameLayout textViewForFrame;
    CustomTextView frameTextView;
    BorderBlinkView borderBlinkView;

    /**
     * The view is attached to container as soon as it is constructed.
     */
    TextViewForFrame(Context context, ViewGroup container) {
        textViewForFrame = new FrameLayout(context);
        // Lets the children draw outside the layout's bounds.
        textViewForFrame.setClipChildren(false);

        // Adding the view to the container gives it default layout params, which setFrame later
        // reads. A view that was never added would have null params there.
        container.addView(textViewForFrame);

        frameTextView = new CustomTextView(context);
        borderBlinkView = new BorderBlinkView(context);

        textViewForFrame.addView(frameTextView);
        // Added after the text view, so the border view draws on top of the text.
        textViewForFrame.addView(borderBlinkView);

        frameTextView.setGravity(Gravity.CENTER);
        frameTextView.setIncludeFontPadding(false);

        // The break strategy and hyphenation setters exist only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            frameTextView.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
            frameTextView.setHyphenationFrequency(LineBreaker.HYPHENATION_FREQUENCY_NONE);
        }

        // Stays hidden until runBorderBlink makes it visible.
        borderBlinkView.setVisibility(View.GONE);
    }

    public void setFrame(float x, float y, int width, int height) {
        textViewForFrame.setX(x);
        textViewForFrame.setY(y);

        // These lines change the existing params in place, so requestLayout is needed for the new
        // size to take effect.
        textViewForFrame.getLayoutParams().width = width;
        textViewForFrame.getLayoutParams().height = height;
        textViewForFrame.requestLayout();
    }

    public void setMaxLines(int maxLines) {
        frameTextView.setMaxLines(maxLines);
    }

    public void setLineSpacing(float lineSpacing) {
        // Adds lineSpacing as extra space between lines and keeps the line-height multiplier at 1.
        frameTextView.setLineSpacing(lineSpacing, 1);
    }

    public void setText(String text) {
        frameTextView.setText(text);
    }

    public void setTypeface(Typeface typeface) {
        frameTextView.setTypeface(typeface);
    }

    /**
     * Auto-size runs from 1 up to size in steps of 1, with unit
     * TypedValue.COMPLEX_UNIT_PX. The maximum must be greater than the minimum of 1 or TextView
     * throws, so size is raised to at least 2. For example, 1 becomes 2.
     */
    public void setFontSize(int size) {
        frameTextView.setTextSize(size);
        if (size < 2)
            size = 2;

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(frameTextView, 1, size, 1, TypedValue.COMPLEX_UNIT_PX);
    }

    public void setTextColor(int textColor) {
        frameTextView.setTextColor(textColor);
    }

    public void setTextAlignment(int alignment) {
        frameTextView.setTextAlignment(alignment);
    }

    public void setTextBackgroundColor(int color) {
        frameTextView.setTextBackgroundColor(color);
    }

    public void setTextBackgroundExtraOutsideLength(float length) {
        frameTextView.setTextBackgroundExtraOutsideLength(length);
    }

    public void setRotation(float rotation) {
        // Rotates the whole box, so the text and the border turn together.
        textViewForFrame.setRotation(rotation);
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        frameTextView.setShadow(radius, dx, dy, color);
    }

    public void setTextBorder(int color, float borderWidth) {
        frameTextView.setTextBorder(color, borderWidth);
    }

    public void setPadding(int padding) {
        // Padding is applied only at the top and bottom; left and right padding are zero.
        frameTextView.setPadding(0, padding, 0, padding);
    }

    /**
     * Counts the finished fade steps of the current blink. The chained animation callbacks all
     * read and update this count.
     */
    public int blinkAnimationCount = 0;
    public void runBorderBlink() {
        // The Handler posts to the calling thread's Looper. The blink starts 250 ms later and
        // resets the count to 0, so calling this during a blink restarts it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                blinkAnimationCount = 0;
                borderBlinkView.setVisibility(View.VISIBLE);
                blinkAnimation();
            }
        }, 250);
    }

    public void blinkAnimation() {
        // Even counts fade in from 0 to 1, and odd counts fade out from 1 to 0.
        float fromAlpha = blinkAnimationCount % 2 != 1 ? 0f : 1f;
        float toAlpha = blinkAnimationCount % 2 != 1 ? 1f : 0f;

        borderBlinkView.setAlpha(fromAlpha);
        // Each step waits 50 ms and then animates for 150 ms, so one step takes about 200 ms.
        borderBlinkView.animate()
                .alpha(toAlpha)
                .setDuration(150)
                .setStartDelay(50)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        blinkAnimationCount++;

                        // Steps run for counts 0 through 5, giving three fade-ins and three
                        // fade-outs. After the sixth step the count is 6 and the border is hidden.
                        if (blinkAnimationCount < 6) {
                            blinkAnimation();
                        } else {
                            borderBlinkView.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }
}
