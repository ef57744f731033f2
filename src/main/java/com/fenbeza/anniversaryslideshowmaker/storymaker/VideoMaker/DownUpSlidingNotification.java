/*
 * Slides a text message down from behind a top bar, holds it, then slides it back up and hides it.
 * The constructor finds both views and queues work that computes the two resting Y positions once
 * they have sizes. perform(message) cancels any running slide, sets the text and chains a down
 * animation into a delayed up animation. perform relies on upY and downY, which stay 0 until those
 * queued runnables have run.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.fenbeza.anniversaryslideshowmaker.R;

public class DownUpSlidingNotification
{
    public View topBar;
    public TextView notificationMessage;
    public float upY;
    public float downY;
    private ObjectAnimator moveYDown;
    public ObjectAnimator moveYUp;
    private long delay = 1000;
    private long duration = 200;

    public DownUpSlidingNotification(View root)
    {
        topBar = root.findViewById(R.id.top_bar);
        notificationMessage = root.findViewById(R.id.down_up_sliding_notification);
        // Invisible rather than gone, so the message is laid out and its height below is real.
        notificationMessage.setVisibility(View.INVISIBLE);

        // The nested posts defer the reads below until both views have been through layout, so
        // getY and getHeight return measured values.
        topBar.post(new Runnable()
        {
            @Override
            public void run()
            {
                notificationMessage.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // upY puts the message's bottom edge 3 px above the bar's bottom. downY
                        // shifts it down by its own height plus 15. Example: bar at y 0 with
                        // height 100 and a 40 px message gives upY 57 and downY 112, so the
                        // lowered message's top sits 12 px below the bar.
                        upY = topBar.getY() + topBar.getHeight() - notificationMessage.getHeight() - 3;
                        downY = upY + notificationMessage.getHeight() + 15;

                        notificationMessage.setY(upY);
                        notificationMessage.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Listeners are removed before cancel. Otherwise a cancelled down slide would still start the
     * up slide, and a cancelled up slide would hide the newly shown message.
     */
    private void stopAnimations()
    {
        if(moveYDown != null)
        {
            moveYDown.removeAllListeners();
            moveYDown.cancel();
        }
        if(moveYUp != null)
        {
            moveYUp.removeAllListeners();
            moveYUp.cancel();
        }
    }

    public void perform(String message)
    {
        stopAnimations();
        notificationMessage.setText(message);
        notificationMessage.setVisibility(View.VISIBLE);

        // upY and downY are positions in the parent, as setY takes, not offsets from the layout top.
        moveYDown = ObjectAnimator.ofFloat(notificationMessage, "y", upY, downY);
        moveYDown.setInterpolator(new DecelerateInterpolator(2));
        moveYDown.setDuration(duration);

        moveYUp = ObjectAnimator.ofFloat(notificationMessage, "y", downY, upY);
        moveYUp.setInterpolator(new DecelerateInterpolator(2));
        // The up slide starts 1000 ms after its start call. A message therefore takes about 200 ms
        // to drop, stays about one second, and takes 200 ms to rise.
        moveYUp.setStartDelay(delay);
        moveYUp.setDuration(duration);
        moveYUp.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Back at upY the message is still drawn over the bar, so it is hidden again.
                notificationMessage.setVisibility(View.INVISIBLE);
            }
        });

        // Only the end callback is used: it chains the delayed up slide once the down slide
        // finishes.
        moveYDown.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                moveYUp.start();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        moveYDown.start();
    }
}
