/*
 * Inflates an on/off motion toggle into the given RelativeLayout. A tap on the controller flips
 * the state, recolors the two labels, and slides the moving view with a 200 ms decelerating
 * animation. It then tells the listener the new state. The moving view sits at x 0 when motion is
 * on and is shifted by its layout width when off.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbeza.anniversaryslideshowmaker.R;

public class MotionFeatureView extends BaseFeatureView {
    private Listener listener;
    private View motionFeatureView;
    private boolean motionOn;
    /**
     * Running slide animation, kept so a later toggle can cancel it.
     */
    private ObjectAnimator moveX;

    public MotionFeatureView(RelativeLayout root, boolean motionOn, Listener listener) {
        this.motionOn = motionOn;
        this.listener = listener;
        // Not attached during inflation; added to root explicitly on the next line.
        motionFeatureView = LayoutInflater.from(root.getContext()).inflate(R.layout.motion_feature_view, root, false);
        root.addView(motionFeatureView);

        motionFeatureView.findViewById(R.id.motion_on_off_controller).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMotion();
            }
        });

        setupText();

        View motionMovingView = motionFeatureView.findViewById(R.id.motion_moving_view);
        // Initial position is set directly, without animation.
        if (motionOn) {
            motionMovingView.setX(0);
        } else {
            motionMovingView.setX(motionMovingView.getLayoutParams().width);
        }
    }

    @Override
    public View getView() {
        return motionFeatureView;
    }

    /**
     * The flag is flipped first so the labels, animation and listener all see the new state;
     * calling this in code also notifies the listener.
     */
    public void changeMotion() {
        motionOn = !motionOn;
        setupText();
        runAnimation();
        if (listener != null) {
            listener.onMotionChanged(motionOn);
        }
    }

    private void setupText() {
        if (motionFeatureView != null) {
            TextView motionOnText = motionFeatureView.findViewById(R.id.motion_on_text);
            TextView motionOffText = motionFeatureView.findViewById(R.id.motion_off_text);
            int motionSelected = motionOffText.getContext().getResources().getColor(R.color.whites);
            int motionUnselected = motionOffText.getContext().getResources().getColor(R.color.whites);
            if (motionOn) {
                motionOnText.setTextColor(motionSelected);
                motionOffText.setTextColor(motionUnselected);
            } else {
                motionOnText.setTextColor(motionUnselected);
                motionOffText.setTextColor(motionSelected);
            }
        }
    }

    private void runAnimation() {
        // Cancels any unfinished slide so quick taps do not run two animators on the same view.
        stopAnimations();
        if (motionFeatureView != null) {

            View motionMovingView = motionFeatureView.findViewById(R.id.motion_moving_view);

            // Starts from the current x, so reversing mid-slide continues from where the view is.
            moveX = ObjectAnimator.ofFloat(motionMovingView, "translationX", motionMovingView.getX(), motionOn ? 0 : motionMovingView.getLayoutParams().width);
            moveX.setInterpolator(new DecelerateInterpolator());
            moveX.setDuration(200);
            moveX.start();
        }
    }

    private void stopAnimations() {
        if (moveX != null) {
            moveX.cancel();
            moveX = null;
        }
    }

    public interface Listener {
        void onMotionChanged(boolean motionOn);
    }
}
