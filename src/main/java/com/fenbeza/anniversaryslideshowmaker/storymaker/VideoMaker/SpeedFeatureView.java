/*
 * Lets the user pick a playback speed between lowestSpeed and highestSpeed with a seek bar, and
 * shows the value above the thumb. Seek bar progress, from 0 to seekBarMax, is mapped to the speed
 * range on every change. The listener is only told when the user lets go of the thumb.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.Helper;

public class SpeedFeatureView extends BaseFeatureView
{
    public View speedFeatureView;
    public SeekBar speedControllerSeekBar;
    public TextView speedTimesValueText;
    public Listener listener;
    public float currentSpeed;
    /**
     * A large maximum gives very fine steps, so the mapped speed is almost continuous.
     */
    private final float seekBarMax = 1000000F;  // Max value of the seek bar
    private final float seekBarMin = 0F;        // Seek bar min value should always remain 0
    float lowestSpeed;
    float highestSpeed;

    public interface Listener
    {
        void onSpeedChanged(float speedTimes);
    }

    /**
     * The listener is not set here; setListener must be called, and until it is, speed changes are
     * not reported.
     */
    public SpeedFeatureView(RelativeLayout parent, float incomingSpeed, float lowestSpeed, float highestSpeed)
    {
        this.currentSpeed = incomingSpeed;
        this.lowestSpeed = lowestSpeed;
        this.highestSpeed = highestSpeed;

        LayoutInflater mInflater= LayoutInflater.from(parent.getContext());
        speedFeatureView = mInflater.inflate(R.layout.speed_feature_view, parent, false);
        parent.addView(speedFeatureView);

        speedTimesValueText = speedFeatureView.findViewById(R.id.speed_times_value_text);
        speedControllerSeekBar = speedFeatureView.findViewById(R.id.speed_controller_seek_bar);

        speedControllerSeekBar.setMax((int) seekBarMax);
        speedControllerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                performProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Reporting only when tracking stops means the listener gets the final value, not
                // every intermediate one.
                if (listener != null)
                {
                    listener.onSpeedChanged(getCurrentSpeedTimes());
                }
            }
        });

        // Posted so the seek bar and label have their sizes before the first label placement.
        // Progress comes from mapping currentSpeed from the speed range onto 0 to seekBarMax.
        speedControllerSeekBar.post(new Runnable()
        {
            @Override
            public void run()
            {
                int progressValue = Math.round(Helper.mapValueToNewRange(currentSpeed, lowestSpeed, highestSpeed, seekBarMin, seekBarMax));
                speedControllerSeekBar.setProgress(progressValue);
                performProgressChange(progressValue);
            }
        });
    }

    @Override
    public View getView()
    {
        return speedFeatureView;
    }

    /**
     * Updates currentSpeed from progress and shows it with two decimals, for example 1.50x.
     * Positioning is posted so that it uses the label's width after the new text is measured.
     */
    public void performProgressChange(int progress)
    {
        currentSpeed = Helper.mapValueToNewRange(progress, seekBarMin, seekBarMax, lowestSpeed, highestSpeed);
        speedTimesValueText.setText(String.format("%.02f", currentSpeed) + "x");

        speedTimesValueText.post(new Runnable()
        {
            @Override
            public void run()
            {
                int[] seekBarParams = new int[2];
                speedControllerSeekBar.getLocationOnScreen(seekBarParams);

                // Thumb centre on screen is the track width per unit of progress, times progress,
                // plus the seek bar's screen left and left padding. For example, width 600 with
                // paddings 20 gives a 560 track, and progress 500000 lands 280 + 20 from the bar's
                // left edge.
                float thumbX = (speedControllerSeekBar.getWidth() - speedControllerSeekBar.getPaddingLeft() - speedControllerSeekBar.getPaddingRight())/ (float) speedControllerSeekBar.getMax() * progress + seekBarParams[0] + speedControllerSeekBar.getPaddingLeft();

                int[] rootViewParams = new int[2];
                speedFeatureView.getLocationOnScreen(rootViewParams);

                // Subtracts half the label width to centre it on the thumb, and the root's screen
                // x to convert into the coordinates setX uses.
                speedTimesValueText.setX(thumbX - speedTimesValueText.getWidth()/2.0F - rootViewParams[0]);
            }
        });
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public float getCurrentSpeedTimes()
    {
        return currentSpeed;
    }
}
