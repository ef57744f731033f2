/*
 * Shows a Lottie particle effect inside a holder FrameLayout, either as a looping preview or
 * stepped frame by frame for video output. setParticle loads the composition for a type code, play
 * adds an ImageView showing a LottieDrawable, and stop removes it. For video, setParticle also
 * splits the output frame count into effect cycles, and perform must be called once per output
 * frame to set the drawable's progress; setForVideo must come before setParticle so that split is
 * built.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Particle;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;

import java.io.InputStream;

public class Particle {
    private String TAG = getClass().getName();

    private FrameLayout holderView;

    private ImageView imageView;
    private boolean enabled;
    private boolean forVideo;
    private float particleDuration;
    private LottieComposition lottieComposition;
    private LottieDrawable lottieDrawable;
    private String imagesAssetsFolder = "";

    private int[] requiredFramesArray;
    private int currentRequiredFrame;
    private int frameCount;
    private int loopCount;

    public Particle(FrameLayout holderView) {
        this.holderView = holderView;
    }

    public void setForVideo(boolean forVideo) {
        this.forVideo = forVideo;
    }

    /**
     * Types 1 to 9 each name an asset folder and JSON file; type 0 disables the effect and skips
     * loading.
     */
    public void setParticle(int particleType, int particleSubType, int totalFrames, float frameRate) {
        if (particleType == 0) {
            this.enabled = false;
            return;
        } else {
            this.enabled = true;
        }

        String assetStorage = "";
        String jsonFileName = "";
        if (particleType == 1) {
            assetStorage = "particles/birthday1";
            jsonFileName = "birthday_json_1.json";
        } else if (particleType == 2) {
            assetStorage = "particles/birthday2";
            jsonFileName = "birthday_json_2.json";
        } else if (particleType == 3) {
            assetStorage = "particles/birthday3";
            jsonFileName = "birthday_json_3.json";
        } else if (particleType == 4) {
            assetStorage = "particles/birthday4";
            jsonFileName = "birthday_json_4.json";
        } else if (particleType == 5) {
            assetStorage = "particles/birthday5";
            jsonFileName = "birthday_json_5.json";
        } else if (particleType == 6) {
            assetStorage = "particles/birthday6";
            jsonFileName = "birthday_json_6.json";
        } else if (particleType == 7) {
            assetStorage = "particles/birthday7";
            jsonFileName = "birthday_json_7.json";
        } else if (particleType == 8) {
            assetStorage = "particles/birthday8";
            jsonFileName = "birthday_json_8.json";
        } else if (particleType == 9) {
            assetStorage = "particles/birthday9";
            jsonFileName = "birthday_json_9.json";
        }

        try {
            InputStream inputStream = this.holderView.getContext().getAssets().open(assetStorage + "/" + jsonFileName);
            // Parsing is synchronous, so this blocks until the JSON is read; on failure the
            // exception is printed and the composition and duration fields keep whatever they
            // held.
            this.lottieComposition = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, null).getValue();

            inputStream.close();

            // Lottie gives milliseconds; particleDuration is kept in seconds for the frame split
            // in set.
            this.particleDuration = this.lottieComposition.getDuration()/1000.0f;
            this.imagesAssetsFolder = assetStorage.concat("/images");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // For video, totalFrames is the total frame count of the output.
        if (this.forVideo) {
            this.set(totalFrames, frameRate);
        }
    }

    // spreads the total frame count over the animation loops
    private void set(int totalFrameCount, float videoFrameRate) {
        // This is the number of effect cycles that fit the video, rounded, and at least one. 300
        // frames at 30 fps with a 3 s effect gives round(300 / 90) = 3; 30 frames give 1.
        int estimatedCount = Math.max(1, Math.round( totalFrameCount/(this.particleDuration*videoFrameRate) ));

        // Frames are shared out so the first remainder cycles get one extra: 301 frames over 3
        // cycles give 101, 100 and 100, which sum to the total.
        this.requiredFramesArray = new int[estimatedCount];
        int eachCount = totalFrameCount / estimatedCount;
        int remainingCount = totalFrameCount % estimatedCount;
        for (int i = 0; i < estimatedCount; i++) {
            this.requiredFramesArray[i] = (i<remainingCount? eachCount+1 : eachCount);
        }

        // frameCount 1 being above currentRequiredFrame 0 makes the first perform call load the
        // first cycle's length.
        this.currentRequiredFrame = 0;
        this.frameCount = 1;
        this.loopCount = 0;
    }

    /**
     * When a cycle's frames are used up it moves to the next cycle length, and progress runs 1/N,
     * 2/N up to 1 across a cycle of N frames, so a 100-frame cycle goes from 0.01 to 1.0.
     */
    public void perform() {
        if (!this.enabled || !this.forVideo) {
            return;
        }

        if (this.frameCount > this.currentRequiredFrame) {
            // Past the last planned cycle the last length is reused.
            if (this.loopCount < this.requiredFramesArray.length) {
                this.currentRequiredFrame = this.requiredFramesArray[this.loopCount];
            }
            this.loopCount++;
            this.frameCount = 1;
        }

        float progress = 1.0f*this.frameCount/this.currentRequiredFrame;
        if (this.lottieDrawable != null) {
            this.lottieDrawable.setProgress(progress);
        }

        this.frameCount++;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void play() {
        if (!this.enabled) {
            return;
        }

        // Each call adds a new ImageView and drawable, so play is paired with stop, which clears
        // the holder.
        this.imageView = new ImageView(holderView.getContext());
        holderView.addView(this.imageView);

        this.lottieDrawable = new LottieDrawable();
        this.lottieDrawable.setComposition(this.lottieComposition);
        this.lottieDrawable.setImagesAssetsFolder(this.imagesAssetsFolder);
        this.lottieDrawable.enableMergePathsForKitKatAndAbove();

        this.imageView.setImageDrawable(this.lottieDrawable);

        // For video the drawable is left idle and perform sets its progress instead.
        if (!this.forVideo) {
            this.lottieDrawable.setRepeatCount(LottieDrawable.INFINITE);
            this.lottieDrawable.playAnimation();
        }
    }

    public void stop() {
        // This clears every child of the holder, not only this ImageView.
        holderView.removeAllViews();
        this.imageView = null;

        if (this.lottieDrawable != null) {
            this.lottieDrawable.cancelAnimation();
            this.lottieDrawable = null;
        }
    }

    public void pause() {
        // For video there is no running animation to pause; progress comes only from perform.
        if (this.lottieDrawable != null && !this.forVideo) {
            this.lottieDrawable.pauseAnimation();
        }
    }

    public void resume() {
        if (this.lottieDrawable != null && !this.forVideo) {
            this.lottieDrawable.resumeAnimation();
        }
    }
}
