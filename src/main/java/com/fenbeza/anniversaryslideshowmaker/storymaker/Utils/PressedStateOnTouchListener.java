package com.fenbeza.anniversaryslideshowmaker.storymaker.Utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a button while a finger is on it. It never consumes the touch, so the button's click
 * listener still runs.
 */
public class PressedStateOnTouchListener implements View.OnTouchListener {
    private static final float PRESSED_ALPHA = 0.5f;
    private float alphaBeforePress = 1f;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            alphaBeforePress = view.getAlpha();
            view.setAlpha(alphaBeforePress * PRESSED_ALPHA);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(alphaBeforePress);
        }
        return false;
    }
}
