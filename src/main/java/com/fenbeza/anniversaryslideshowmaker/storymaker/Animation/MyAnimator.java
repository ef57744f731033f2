/*
 * Delivers progress from 0 to 1 and then an end signal to one Listener, in a mode fixed at
 * construction. Without video, start runs a MyValueAnimator for the set duration in seconds. With
 * video, it starts a FrameAnimator thread that steps through the set frame count, running each
 * step on the thread that called start and waiting for it before the next. Duration and frame
 * count are read only at start, so set them first. stop tears down both modes, and the paused and
 * held flags gate only frame steps.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation;

import android.os.Handler;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.MyValueAnimator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class MyAnimator {
    /**
     * Both flags are read only by the frame-stepped mode, whose worker keeps polling without
     * advancing while either is true.
     */
    public boolean updateHeld = false;
    public boolean updatePaused = false;

    private boolean forVideo; //Once set, cannot be changed
    public Listener listener;

    private float duration; //In seconds
    private int frame;      //Frame count used in video mode

    private MyValueAnimator myValueAnimator;
    private FrameAnimator frameAnimator;

    public MyAnimator(boolean forVideo) {
        this.forVideo = forVideo;
    }

    public void setDuration(float durationInSeconds) {
        duration = durationInSeconds;
    }

    public void setFrame(int frameCount) {
        frame = frameCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        // Each start first stops the previous animator of the same mode, so repeated starts never
        // leave two running in that mode.
        if (forVideo) startFrameAnimator(); else startValueAnimator();
    }

    public void stop() {
        stopValueAnimator();
        stopFrameAnimator();
    }

    private void startValueAnimator() {
        stopValueAnimator();
        myValueAnimator = new MyValueAnimator();
        // Seconds become rounded milliseconds, for example 2.5 becomes 2500.
        myValueAnimator.setDuration(Math.round(duration*1000));
        myValueAnimator.setUpdateListener(new MyValueAnimator.UpdateListener() {
            @Override
            public void onUpdate(MyValueAnimator pAnimator, float pValue, long pDt) {
                // listener is read at each callback, so a listener replaced while running receives
                // the remaining calls.
                if (listener != null) listener.onAnimationUpdate(pValue);
            }
        });
        myValueAnimator.setAnimationListener(new MyValueAnimator.AnimationListener() {
            @Override
            public void onStart(MyValueAnimator pAnimator) { }

            @Override
            public void onEnd(MyValueAnimator pAnimator) {
                if (listener != null) listener.onAnimationEnd();
            }
        });
        myValueAnimator.play();
    }

    private void startFrameAnimator() {
        stopFrameAnimator();
        frameAnimator = new FrameAnimator(frame);
        frameAnimator.begin();
    }

    private void stopValueAnimator() {
        if (myValueAnimator != null) {
            // Listeners are detached before stop, so this object's callbacks are no longer
            // registered on the old animator once it is stopped.
            myValueAnimator.setUpdateListener(null);
            myValueAnimator.setAnimationListener(null);
            myValueAnimator.stop();
            myValueAnimator = null;
        }
    }

    private void stopFrameAnimator() {
        if(frameAnimator != null) {
            // Only raises the flag, and the worker leaves its loop at its next check. A step that
            // runs after this sees the flag and skips the listener.
            frameAnimator.cancel();
            frameAnimator = null;
        }
    }

    public void setUpdatePaused(boolean updatePaused) {
        this.updatePaused = updatePaused;
    }

    public void setUpdateHeld(boolean updateHeld) {
        this.updateHeld = updateHeld;
    }

    public interface Listener {
        void onAnimationUpdate(float position);
        void onAnimationEnd();
    }

    /**
     * Wall-clock alternative to MyValueAnimator. A worker thread computes the elapsed fraction of
     * the duration, runs each update on the thread that created it and paces itself to about 60
     * updates per second.
     */
    public class ValueAnimator extends Thread {
        public boolean cancelled;
        private final long duration; //In milliseconds
        private final long timesPerFrame;

        private long startTime;
        private long previousFrameEndTime;
        private Handler mainThreadHandler;

        public boolean ended;
        
        ValueAnimator(long lDuration) {
            // 1000/60 rounds to 17 ms per update.
            timesPerFrame = Math.round((double) 1000/60); //60 fps
            duration = lDuration;
            mainThreadHandler = new Handler();
        }

        public synchronized void begin() {
            //Get start time
            previousFrameEndTime = startTime = System.currentTimeMillis();
            start();
        }

        public synchronized void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            while(!cancelled && !ended) {
                //Get animation percent
                final float percent = (float) Math.min(Math.max(0, ((double)(System.currentTimeMillis() - startTime)/duration)), 1);

                // The update that reaches 1 also carries the end call, after which the loop exits.
                if (percent >= 1) {
                    ended = true;
                }

                //Execute on main thread
                FutureTask mainThreadTask = new FutureTask(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && listener != null) {
                            listener.onAnimationUpdate(percent);
                            if (ended) { //Check again
                                listener.onAnimationEnd();
                            }
                        }
                    }
                }, null);
                mainThreadHandler.post(mainThreadTask);

                //Wait
                try {
                    // Blocking on the posted task keeps one update in flight at a time, so a slow
                    // main thread slows this loop instead of queuing updates.
                    mainThreadTask.get();
                } catch (InterruptedException | ExecutionException e) {
                }

                long timeTaken = System.currentTimeMillis() - previousFrameEndTime;
                long sleepTime = 1;
                // A step that took 5 ms sleeps 12 more to fill 17. One that took 17 ms or longer
                // still sleeps 1 ms.
                if (timeTaken < timesPerFrame) sleepTime = timesPerFrame - timeTaken;

                try {
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                }
                // Taken after the sleep, so the next timeTaken counts only that step's work and
                // its wait for the main thread.
                previousFrameEndTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Advances by frame count instead of elapsed time, so every frame is delivered, each one only
     * after the previous listener call has finished.
     */
    private class FrameAnimator extends Thread {
        public int frameCounter;
        public final int frame;
        public boolean cancelled = false;
        private Handler handler;

        FrameAnimator(int valFrame) {
            frame = valFrame;
            // new Handler() binds to the looper of the constructing thread, so start must be
            // called on a thread with a looper, and every step runs there.
            handler = new Handler();
        }

        public void begin() {
            frameCounter = 0;
            start();
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // The counter is advanced only inside the posted task. The loop repeats every 3 ms, so
            // while paused or held the steps change nothing until released or cancelled.
            while(!cancelled && frameCounter <= frame) {
                //Execute on main thread
                FutureTask mainThreadTask = new FutureTask(new Runnable() {
                    @Override
                    public void run() {
                        if(!cancelled && frameCounter <= frame) {
                            if (listener != null && !updatePaused && !updateHeld) {
                                // With frame 3, updates go out as 1/3, 2/3 and 1. The next step
                                // sends the end and raises the counter to 4, which ends the loop.
                                // With frame 0 only the end is sent.
                                if (frameCounter < frame) {
                                    frameCounter++;
                                    listener.onAnimationUpdate((float) frameCounter / (float) frame);
                                } else if (frameCounter == frame) {
                                    frameCounter++; //Increment now
                                    listener.onAnimationEnd();
                                }
                            }
                        }
                    }
                }, null);
                handler.post(mainThreadTask);

                //Wait
                try {
                    // Waiting for the task means the loop condition sees the counter value the
                    // task just set.
                    mainThreadTask.get();
                } catch (InterruptedException | ExecutionException e) {
                }

                try {
                    Thread.sleep(3);
                } catch (Exception e) {
                }
            }
        }
    }
}
