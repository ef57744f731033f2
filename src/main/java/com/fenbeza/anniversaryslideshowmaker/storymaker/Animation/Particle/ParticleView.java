/*
 * Renders a Lottie drawable onto a TextureView from a background DrawThread at up to about 60
 * frames per second, looping over the composition's duration. threadRun records whether drawing is
 * wanted, and a thread starts only when it is set and the surface is available, from play, resume
 * or onSurfaceTextureAvailable. pause and stop join the thread before returning; stop and play
 * also reset the elapsed time to zero.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Particle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class ParticleView extends TextureView implements TextureView.SurfaceTextureListener {
    private final String TAG = getClass().getName();

    public ParticleDrawable lottieDrawable;
    public long duration;
    public int maxFrameTime;
    public long passedDuration;
    public boolean threadRun = true;
    private DrawThread drawThread;

    public ParticleView(Context context, ParticleDrawable lottieDrawable) {
        super(context);

        this.setOpaque(false);
        this.setSurfaceTextureListener(this);

        this.lottieDrawable = lottieDrawable;
        // Registering the view as callback routes the drawable's invalidation requests to it.
        lottieDrawable.setCallback(this);

        // Composition duration is in milliseconds, matching passedDuration.
        this.duration = (long)lottieDrawable.getComposition().getDuration();
        // round(1000 / 60) = 17 ms is the target time per frame.
        this.maxFrameTime = Math.round(1000.0f/60.0f);

        this.init();
    }

    private void init() {
        this.threadRun = false;
        this.passedDuration = 0;
    }

    //---------------------------------------------------------
    public void play() {
        // A running thread is stopped first, so it cannot overwrite the reset below.
        this.stopThread();
        this.init();

        this.threadRun = true;
        if (this.isAvailable()) {
            this.startThread();
        }
    }

    public void pause() {
        this.threadRun = false;
        this.stopThread();
    }

    public void resume() {
        this.threadRun = true;
        if (this.isAvailable()) {
            this.startThread();
        }
    }

    public void stop() {
        this.threadRun = false;
        this.stopThread();

        this.init();
    }

    //---------------------------------------------------------
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A play or resume issued before the surface existed starts drawing here.
        if (this.threadRun) {
            this.startThread();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.stopThread();
        // Returning true lets TextureView release the surface itself once drawing has stopped.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    //---------------------------------------------------------
    private void startThread() {
        // Stopping any existing thread first keeps at most one thread drawing.
        this.stopThread();
        this.drawThread = new DrawThread();
        this.drawThread.start();
    }

    private void stopThread() {
        if (this.drawThread != null) {
            this.drawThread.cancel();
            try {
                // Joining waits for the current frame to finish, so no draw overlaps the next
                // start or the reset.
                this.drawThread.join();
            } catch (InterruptedException exception) { }
            this.drawThread = null;
        }
    }

    //---------------------------------------------------------
    private class DrawThread extends Thread {
        private volatile boolean cancelled;

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            while (!this.cancelled) {
                Canvas canvas = lockCanvas();
                if (canvas != null) {
                    if (!cancelled) {
                        // Progress is the elapsed share of the duration, so 750 ms of a 3000 ms
                        // effect gives 0.25.
                        float progress = (float)(passedDuration/(double)duration);
                        lottieDrawable.setProgress(progress);

                        // draw effect component
                        float scale = (float) canvas.getWidth() / lottieDrawable.getBounds().width();
                        float scaleY = (float) canvas.getHeight() / lottieDrawable.getBounds().height();
                        // The smaller ratio fits the drawable's bounds inside the canvas without
                        // cropping: a 1080 by 1920 canvas over 540 by 540 bounds gives min(2,
                        // 3.56) = 2.
                        scale = Math.min(scale, scaleY);

                        canvas.scale(scale, scale);
                        if (!this.cancelled) {
                            // CLEAR mode erases the previous frame, so the non-opaque view shows
                            // what lies beneath.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            lottieDrawable.draw(canvas);
                        }
                    }
                }
                try {
                    unlockCanvasAndPost(canvas);
                } catch (IllegalArgumentException exception) { }

                long drawTime = System.currentTimeMillis() - startTime;
                // Frames faster than 17 ms sleep off the rest, capping the rate.
                if (drawTime < maxFrameTime) {
                    try {
                        if (!cancelled) {
                            Thread.sleep(maxFrameTime - drawTime);
                        }
                    } catch (InterruptedException exception) { }
                }

                // Elapsed time includes the sleep, so progress follows wall time; past the
                // duration it restarts at 0, which loops the effect.
                passedDuration += System.currentTimeMillis() - startTime;
                if (passedDuration > duration) {
                    passedDuration = 0;
                }

                startTime = System.currentTimeMillis();
            }
        }
    }
}
