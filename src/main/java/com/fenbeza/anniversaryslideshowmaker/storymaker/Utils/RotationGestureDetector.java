package com.fenbeza.anniversaryslideshowmaker.storymaker.Utils;

import android.view.MotionEvent;

/**
 * Reports how far two fingers turned since the previous event, in degrees, counter-clockwise
 * positive.
 */
public class RotationGestureDetector {

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector, float angle);
    }

    private final OnRotationGestureListener listener;
    private float previousAngle;
    private boolean rotating = false;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    previousAngle = angleOf(event);
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    float angle = angleOf(event);
                    // Screen angles grow clockwise, so the turn is the old angle less the new.
                    float delta = previousAngle - angle;
                    if (delta > 180) delta -= 360;
                    else if (delta < -180) delta += 360;
                    previousAngle = angle;
                    if (listener != null) listener.OnRotation(this, delta);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
        }
        return true;
    }

    /**
     * The direction from the first finger to the second, in degrees.
     */
    private static float angleOf(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
