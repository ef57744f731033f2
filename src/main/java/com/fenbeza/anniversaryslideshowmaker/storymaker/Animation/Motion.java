package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation;

import android.util.Log;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.FourValues;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.Helper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.TwoValues;

public class Motion {
    private AnimationLayerFrameLayout motionView;
    private float initialX, initialY, initialScaleX, initialScaleY;
    private FourValues motionParams;
    private int containerWidth, containerHeight;
    private boolean motionOn;

    public Motion(AnimationLayerFrameLayout view, boolean motionOn) {
        motionView = view;
        // Size is read once at construction, so the view must already be laid out or all offsets
        // are computed from 0.
        containerWidth = view.getWidth();
        containerHeight = view.getHeight();
        this.motionOn = motionOn;
        view.resetMotionParams(); //Reset
    }

    public void setReset(float stepDuration, int numberOfSteps, int stepIndex) {
        if (motionOn) {
            initialX = motionView.getMotionX();
            initialY = motionView.getMotionY();
            initialScaleX = motionView.getMotionScaleX();
            initialScaleY = motionView.getMotionScaleY();
            motionParams = getMotionParams(stepDuration, numberOfSteps, stepIndex);
        }
    }

    //Logic depends on position
    public void perform(float position) {
        // When motion is on, setReset must run first, because motionParams is only assigned there.
        if (motionOn) {
            // Caps position so values past the end do not extrapolate beyond the target.
            if (position > 1) position = 1;
            float interpolatedPosition = Helper.getPositionWithAccelerateDecelerateInterpolation(position);

            // The stored centre is measured from the top-left, so half the container is subtracted
            // to get an offset from the middle. Example: width 1000 with a 1 s step, case 2, gives
            // centre 487.5 and target x -12.5.
            float x = Helper.getCurrentValue(initialX, motionParams.val1-(containerWidth/2), interpolatedPosition);
            float y = Helper.getCurrentValue(initialY, motionParams.val2-(containerHeight/2), interpolatedPosition);
            float sX = Helper.getCurrentValue(initialScaleX, motionParams.val3, interpolatedPosition);
            float sY = Helper.getCurrentValue(initialScaleY, motionParams.val4, interpolatedPosition);

            motionView.setMotionX(x);
            motionView.setMotionY(y);
            motionView.setMotionScaleX(sX);
            motionView.setMotionScaleY(sY);

            motionView.applyMotionParams(); //Apply
        }
    }

    //Motion params are with reference to top-left
    private FourValues getMotionParams(float stepDuration, int numberOfSteps, int stepIndex) {
        Log.d("Enter..Touch", "Enter..Touch..getMotionParams....0");
        // Shift and zoom scale with step time. Example: 2 s gives a 5% zoom and a 2.5% move of the
        // container size.
        float motion = 0.025f*stepDuration;
        float scaleF = 1+motion;
        TwoValues mCenter = new TwoValues(containerWidth/2f, containerHeight/2f);
        int stepNumber = stepIndex+1;
        // stepNumber is 1-based. Example with 10 steps: steps 4 and 8 and the final step 10 keep
        // scale 1 and the centre. With 9 steps, step 8 equals numberOfSteps-1 and still
        // zooms.
        if (stepNumber != numberOfSteps && !(stepNumber % 4 == 0 && stepNumber < numberOfSteps-1)) { //No motion on the last step and on every 4th step before the end
            switch (stepNumber % 8) {
                case 2: mCenter = new TwoValues(mCenter.val1 - (motion * containerWidth / 2), mCenter.val2); //Left
                    break;
                case 3: mCenter = new TwoValues(mCenter.val1, mCenter.val2 + (motion * containerHeight / 2)); //Down
                    break;
                case 5: mCenter = new TwoValues(mCenter.val1 + (motion * containerWidth / 2), mCenter.val2); //Right
                    break;
                case 6: mCenter = new TwoValues(mCenter.val1 - (motion * containerWidth / 2), mCenter.val2); //Left
                    break;
                case 7: mCenter = new TwoValues(mCenter.val1, mCenter.val2 - (motion * containerHeight / 2)); //Up
                    break;
            }
        } else {
            scaleF = 1;
        }
        Log.d("Enter..Touch", "Enter..Touch..getMotionParams....mCenter.val1.." + mCenter.val1);
        Log.d("Enter..Touch", "Enter..Touch..getMotionParams....mCenter.val2.." + mCenter.val2);
        Log.d("Enter..Touch", "Enter..Touch..getMotionParams....scaleF.." + scaleF);
        return new FourValues(mCenter.val1, mCenter.val2, scaleF, scaleF);
    }

}
