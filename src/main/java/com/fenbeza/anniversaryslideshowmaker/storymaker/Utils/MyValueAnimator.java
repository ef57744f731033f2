package com.fenbeza.anniversaryslideshowmaker.storymaker.Utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a value from 0 to 1 over a duration by the wall clock, about 60 times a second. A worker
 * thread keeps the pace; every callback runs on the main thread, and the worker waits for each
 * one before the next, so at most one update is pending. The last update reports exactly 1 and is
 * followed by onEnd, once. After stop() no callback runs.
 */
public class MyValueAnimator {

    public interface UpdateListener {
        /**
         * dt is the time in milliseconds since the previous update.
         */
        void onUpdate(MyValueAnimator animator, float value, long dt);
    }

    public interface AnimationListener {
        void onStart(MyValueAnimator animator);

        void onEnd(MyValueAnimator animator);
    }

    private static final long FRAME_TIME = Math.round(1000.0 / 60); //60 fps

    private long duration; //In milliseconds
    private UpdateListener updateListener;
    private AnimationListener animationListener;
    private volatile boolean stopped = false;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private Thread worker;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Starts once; later calls do nothing.
     */
    public synchronized void play() {
        if (worker != null) return;
        worker = new Thread() {
            @Override
            public void run() {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (animationListener != null) animationListener.onStart(MyValueAnimator.this);
                    }
                });
                long startTime = System.currentTimeMillis();
                long previousUpdateTime = startTime;
                boolean ended = false;
                while (!stopped && !ended) {
                    long now = System.currentTimeMillis();
                    final float value = duration <= 0 ? 1 : Math.min(1f, (float) (now - startTime) / duration);
                    final long dt = now - previousUpdateTime;
                    previousUpdateTime = now;
                    ended = value >= 1;
                    final boolean last = ended;
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (updateListener != null) updateListener.onUpdate(MyValueAnimator.this, value, dt);
                            if (last && !stopped && animationListener != null) animationListener.onEnd(MyValueAnimator.this);
                        }
                    });
                    // Sleeps what is left of the frame, at least 1 ms.
                    long sleepTime = Math.max(1, FRAME_TIME - (System.currentTimeMillis() - now));
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        worker.start();
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Runs the task on the main thread unless stopped, and waits until it has run.
     */
    private void runOnMainThread(final Runnable task) {
        FutureTask<Void> mainThreadTask = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                if (!stopped) task.run();
            }
        }, null);
        mainThreadHandler.post(mainThreadTask);
        try {
            mainThreadTask.get();
        } catch (InterruptedException | ExecutionException e) {
        }
    }
}
