/*
 * Plays a slideshow of bitmaps as a series of steps, each a still phase followed by a transition
 * phase. It draws over three stacked layers, with transitions and motion at the bottom, particles
 * above and the frame on top, and music alongside. configure turns the model into per-step times
 * and frame counts. play waits for the next layout pass, when sizes are known, before the inner
 * AnimationPlayer starts. That player chains one timed animator per phase and feeds its progress
 * to motion, transition, particles and listeners. Preview mode loops the steps; video mode runs
 * them once and reports completion.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationChooser;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.NoAnimation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame.Frame;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Music.Music;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Particle.Particle;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.TwoValues;

import java.util.ArrayList;
import java.util.List;

public class AnimationView extends FrameLayout {
    private String TAG = getClass().getName();
    /**
     * play only starts from STOP, and the start runnable reads PAUSE to pause right after
     * starting.
     */
    public static final int STATE_STOP = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_RESUME = 3;
    public static final int WATER_MARK_BG_COLOR = Color.parseColor("#B313181e");
    public int currentState = STATE_STOP;

    //these parameters are set by the caller
    public float totalAnimationDuration;
    /**
     * Frames per second that configure uses to turn step times into frame counts, so set it before
     * configure.
     */
    private float frameRate = 30f;
    public Bitmap[] animatingBitmaps;
    public int numberOfImages;
    public boolean forVideo;
    public AnimationModel animationModel;
    public AnimationListener animationListener;
    public VideoListener videoListener;

    //these parameters are used within AnimationView
    private int totalFrames;
    public int numberOfAnimations;
    /**
     * One entry per step: x is the still-phase duration and y the transition duration, as run and
     * getDuration read them.
     */
    public List<PointF> timesPerAnimation;
    /**
     * Frame counts per step in the same x/y layout, derived from the times at frameRate.
     */
    public List<Point> framesPerAnimation;
    public AnimationPlayer animation;
    public Frame frame;
    public Frame preLoadedFrame;
    public Music music;
    public Particle particle;
    public AnimationLayerFrameLayout animationLayerView;
    public FrameLayout frameLayerView;
    private FrameLayout particleLayerView;
    /**
     * Kept on the view because a new animator is created for every phase and copies these values
     * in run.
     */
    public boolean videoUpdateHeld = false, videoUpdatePaused = false;
    public Size waterMarkSize = new Size(0, 0);
    public ImageView watermarkView;
    public boolean watermarkEnabled = false;

    public AnimationView(Context context) {
        super(context);
        setup();
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * A FrameLayout draws its children in the order they are added, so the animation layer is at
     * the bottom, particles over it and the frame layer on top. The watermark, added later, lies
     * over all three.
     */
    private void setup() {
        animationLayerView = new AnimationLayerFrameLayout(getContext());
        addView(animationLayerView);

        particleLayerView = new FrameLayout(getContext());
        addView(particleLayerView);

        frameLayerView = new FrameLayout(getContext());
        addView(frameLayerView);

        particle = new Particle(particleLayerView);
        frame = new Frame(getContext());
        music = new Music(getContext());
        animationModel = new AnimationModel();
    }

    /**
     * Passes the mode to each part that takes a video flag.
     */
    public void setForVideo(boolean forVideo) {
        this.forVideo = forVideo;
        animationLayerView.setForVideo(forVideo);
        particle.setForVideo(forVideo);
        music.setForVideo(forVideo);
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * numberOfImages follows the array length; configure and the player both read it.
     */
    public void setAnimatingBitmaps(Bitmap[] animatingBitmaps) {
        this.animatingBitmaps = animatingBitmaps;
        numberOfImages = animatingBitmaps.length;
    }

    public void setAnimationModel(AnimationModel animationModel) {
        this.animationModel = animationModel;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Must run before play, because the player reads the lists and counts built here. With several
     * images, the helper derives step times from the model and its speed.
     */
    public void configure() {
        if (timesPerAnimation == null) timesPerAnimation = new ArrayList<>();
        if (framesPerAnimation == null) framesPerAnimation = new ArrayList<>();
        timesPerAnimation.clear();
        framesPerAnimation.clear();

        if (numberOfImages > 1) {
            timesPerAnimation = AnimationViewHelper.getAnimationTimeList(animationModel, numberOfImages, animationModel.speed);
        } else {
            // A single image gets four equal steps if it is animatable, otherwise one short step.
            // Example: a duration of 8 gives time 8 / (2 × 4) = 1, so four steps of (1, 1); a
            // static photo gets one step of (0.5, 0.5).
            float duration = AnimationViewHelper.getTotalAnimationDuration(animationModel, numberOfImages, 1);
            float time = isAnimatable() ? duration : 1f;
            int count = isAnimatable() ? 4 : 1;
            time /= 2 * count;
            for (int i = 0; i < count; i++) {
                timesPerAnimation.add(new PointF(time, time));
            }
        }
        // The totals and step count come from the final list, whichever branch built it.
        totalAnimationDuration = AnimationViewHelper.getTotalAnimationDuration(timesPerAnimation);
        framesPerAnimation = AnimationViewHelper.getAnimationFrameList(timesPerAnimation, frameRate);
        totalFrames = AnimationViewHelper.getTotalAnimationFrames(framesPerAnimation);
        numberOfAnimations = timesPerAnimation.size();
        particle.setParticle(animationModel.particleId, animationModel.particleSubId, totalFrames, frameRate);

        // A preloaded frame is used as it is, so the model's frame id and texts are not applied to
        // it.
        if (preLoadedFrame == null) {
            frame.setExtraTexts(animationModel.extraFrameTexts);
            frame.set(animationModel.frameId, animationModel.frameSubId);
        }

        music.setDeviceMusicUri(animationModel.deviceMusicUri);
        music.set(animationModel.musicId, animationModel.musicSubId, totalAnimationDuration);
    }

    /**
     * Starting is deferred: a one-shot layout listener starts everything after the next layout
     * pass, and requestLayout ensures that pass happens. A pending start is cancelled first, and
     * calls in any state other than STOP are ignored.
     */
    public void play() {
        if (currentState == STATE_STOP) {
            currentState = STATE_PLAY;
            if (layoutListener != null) {
                layoutListener.cancel();
                layoutListener.removeMe();
            }
            layoutListener = new LayoutListener();
            layoutListener.addMe();
            requestLayout();
        }
    }

    /**
     * Tears down everything the start built and cancels a start still pending, so an already
     * posted start runnable does nothing.
     */
    public void stop() {
        currentState = STATE_STOP;
        if (animation != null) {
            animation.stop();
            animation = null;
        }
        animationLayerView.removeAllViews();
        particle.stop();
        frameLayerView.removeAllViews();
        music.stop();

        if (watermarkView != null) {
            removeView(watermarkView);
            watermarkView = null;
        }

        if (layoutListener != null) {
            layoutListener.cancel();
            layoutListener.removeMe();
        }
    }

    /**
     * Stopping the player rewinds the current step to its still phase, so resume replays that step
     * from its start. If the player does not exist yet, the PAUSE state makes the start runnable
     * pause right after starting.
     */
    public void pause() {
        currentState = STATE_PAUSE;
        if (animation != null) {
            animation.stop();
        }
        particle.pause();
        music.pause();
    }

    public void resume() {
        currentState = STATE_RESUME;
        if (animation != null) {
            animation.play();
        }
        particle.resume();
        music.resume();
    }

    /**
     * Ignored until the deferred start has created the player.
     */
    public void seekTo(int index) {
        if (animation != null) animation.seekTo(index);
    }

    /**
     * Reports 0 before the player exists.
     */
    public int getCurrentlyShownImageIndex() {
        return animation != null ? animation.getCurrentlyShownImageIndex() : 0;
    }

    public boolean isAnimatable() {
        return numberOfImages > 1 || animationModel.isAnimatableForSinglePhoto();
    }

    public float getDuration() {
        return totalAnimationDuration;
    }

    public int getTotalFrames() {
        return totalFrames;
    }

    public void setPreLoadedFrame(Frame preLoadedFrame) {
        this.preLoadedFrame = preLoadedFrame;
    }

    public void setFrameListener(Frame.FrameListener frameListener) {
        frame.setListener(frameListener);
    }

    public void setFrameTextEditable(boolean editable) {
        frame.setTextEditable(editable);
    }

    public void setFrameShowTextBorder(boolean showTextBorder) {
        frame.setShowTextBorder(showTextBorder);
    }

    public void setPlayFullMusic(boolean playFullMusic) {
        music.setPlayFullMusic(playFullMusic);
    }

    public void setMuted(boolean muted) {
        music.setMuted(muted);
    }

    public boolean isMusicEnabled() {
        return music.isEnabled();
    }

    public float getMusicDuration() {
        return music.getMusicDuration();
    }

    public float getMusicEndPosition() {
        return music.getMusicEndPosition();
    }

    public float getMusicFadeDuration() {
        return music.getFadeOutDuration();
    }

    public Uri getMusicUri() {
        return music.getMusicUri();
    }

    public boolean isMuted() {
        return music.isMuted();
    }

    /**
     * Sizes the watermark from the current view size, so it yields 0 × 0 before layout. Example: a
     * 1080 × 1920 view gives (int) 224.64 = 224 by (int) 133.12 = 133.
     */
    public void setWaterMarkSize() {
        this.waterMarkSize = new Size((int) (getWidth() * 0.208f), (int) (getHeight() * 0.06933333f));
    }

    public Size getWaterMarkSize() {
        return this.waterMarkSize;
    }

    public boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }

    public void setWatermarkEnabled(boolean enabled) {
        this.watermarkEnabled = enabled;
    }

    /**
     * Stored for animators created later and forwarded to the one running now.
     */
    public void setVideoUpdatePaused(boolean videoUpdatePaused) {
        this.videoUpdatePaused = videoUpdatePaused;
        if (animation != null && animation.animator != null) {
            animation.animator.setUpdatePaused(videoUpdatePaused);
        }
    }

    public void setVideoUpdateHeld(boolean videoUpdateHeld) {
        this.videoUpdateHeld = videoUpdateHeld;
        if (animation != null && animation.animator != null) {
            animation.animator.setUpdateHeld(videoUpdateHeld);
        }
    }

    public boolean isVideoUpdatePaused() {
        return videoUpdatePaused;
    }

    public void setUseAnimationLayerBitmapDrawing(boolean use) {
        animationLayerView.setUseBitmapDrawing(use);
    }

    private LayoutListener layoutListener;

    /**
     * One-shot start trigger: it unregisters on the first global layout, and cancel voids a start
     * that is already posted.
     */
    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        boolean canceled = false;

        public void addMe() {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        public void removeMe() {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        public void cancel() {
            canceled = true;
        }

        @Override
        public void onGlobalLayout() {
            // The start is posted to run after this layout callback returns rather than inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    // A stop or a newer play since posting sets canceled; a stop also resets the
                    // state, which is checked again below.
                    if (!canceled) {
                        if (currentState != STATE_STOP) {
                            animation = new AnimationPlayer();
                            animation.play();
                            particle.play();
                            if (preLoadedFrame == null) {
                                frame.make(frameLayerView);
                            } else {
                                preLoadedFrame.make(frameLayerView);
                            }
                            music.play();

                            // Measured here because the view now has its laid-out size.
                            setWaterMarkSize();

                            // Anchored bottom-right over all layers; stop removes it.
                            if (watermarkEnabled && watermarkView == null) {
                                LayoutParams layoutParams = new LayoutParams(waterMarkSize.getWidth(), waterMarkSize.getHeight());
                                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                                watermarkView = new ImageView(getContext());
                                watermarkView.setBackgroundColor(WATER_MARK_BG_COLOR);
                                addView(watermarkView, layoutParams);
                            }
                        }
                        // A pause requested before the start took effect is applied now.
                        if (currentState == STATE_PAUSE) {
                            pause();
                        }
                        if (currentState != STATE_STOP && animationListener != null) {
                            animationListener.onAnimationStarted(AnimationView.this);
                        }
                    }
                }
            });

            // Unregisters at once, so later layout passes do not start playback again.
            removeMe();
        }
    }

    /**
     * Drives one run of the steps. animationCount is the current step, and
     * animationInWaitCondition marks the still phase (true) or the transition phase (false). Each
     * phase gets its own MyAnimator, whose end callback moves on to the next phase.
     */
    private class AnimationPlayer {
        public MyAnimator animator;
        private AnimationChooser animationChooser;
        private Motion motion;
        public int animationCount = 0;
        public boolean animationInWaitCondition = true;
        private boolean running = false;

        AnimationPlayer() {
            List<TwoValues> animationList = animationModel.getAnimationList();
            // A single image always uses the NoAnimation entry, whatever the model lists.
            if (numberOfImages == 1) {
                animationList = new ArrayList<>();
                animationList.add(new TwoValues(NoAnimation.NO_ANIMATION_ID, 0f));
            }
            animationChooser = new AnimationChooser(animationLayerView, numberOfAnimations, animationList);
            motion = new Motion(animationLayerView, animationModel.motion);
        }

        /**
         * Loads the step's current and next bitmaps into the transition and restarts motion over
         * the whole step length x + y. Steps past the last image use image 0, and the next image
         * wraps to 0, so with one image both are the same bitmap.
         */
        private void setReset(int index) {
            int imagePosition = getImagePosition(index);
            animationChooser.setReset(animatingBitmaps[imagePosition], animatingBitmaps[getNextImagePosition(imagePosition)], imagePosition);

            PointF timePerAnimation = timesPerAnimation.get(index);
            motion.setReset(timePerAnimation.x + timePerAnimation.y, numberOfAnimations, index);
            animationLayerView.setPerformingMotionEnabled(true);
        }

        public void run() {
            stopValueAnimator();
            float time;
            int frame;
            // The still phase resets the step's images and motion; the transition phase announces
            // the image it moves to.
            if (animationInWaitCondition) {
                time = timesPerAnimation.get(animationCount).x;
                frame = framesPerAnimation.get(animationCount).x;
                setReset(animationCount);
            } else {
                time = timesPerAnimation.get(animationCount).y;
                frame = framesPerAnimation.get(animationCount).y;
                if (animationListener != null) {
                    animationListener.onNewTransitionStart(AnimationView.this, getNextImagePosition(getImagePosition(animationCount)));
                }
            }

            animator = new MyAnimator(forVideo);
            animator.setDuration(time);
            animator.setFrame(frame);
            animator.setUpdatePaused(videoUpdatePaused);
            animator.setUpdateHeld(videoUpdateHeld);
            animator.setListener(new MyAnimator.Listener() {
                @Override
                public void onAnimationUpdate(float progress) {
                    update(progress);
                }

                @Override
                public void onAnimationEnd() {
                    // Phases alternate, and only a finished transition advances the step. Example:
                    // step 0 still ends → step 0 transition; when that ends → step 1 still.
                    animationInWaitCondition = !animationInWaitCondition;
                    if (animationInWaitCondition) animationCount = animationCount + 1;

                    // Preview wraps back to step 0 and loops; video stops after the last step and
                    // calls onCompleted.
                    if (!forVideo) {
                        if (animationCount >= numberOfAnimations) animationCount = 0;
                        run();
                    } else {
                        if (animationCount < numberOfAnimations) {
                            run();
                        } else if (videoListener != null) {
                            videoListener.onCompleted();
                        }
                    }
                }
            });

            animator.start();
        }

        public void update(float progress) {
            // Motion spans the whole step: the still phase maps progress to 0–0.5 and the
            // transition maps it to 0.5–1. So progress 0.4 in a transition gives 0.2 + 0.5 = 0.7.
            float motionProgress = progress / 2;
            animationLayerView.setPerformingMotionEnabled(true);

            if (!animationInWaitCondition) {
                motionProgress += 0.5f;

                // While a transition that handles motion itself runs, the layer's own motion is
                // switched off.
                if (animationChooser.getCurrentAnimation() != null) {
                    animationLayerView.setPerformingMotionEnabled(!animationChooser.getCurrentAnimation().isMotionHandled());
                }
            }

            motion.perform(motionProgress);

            if (!animationInWaitCondition) {
                animationChooser.perform(progress);
            }

            particle.perform();

            // Overall progress is the time of all finished steps plus the time inside this one,
            // over the total. Example: with steps (1, 1) and (1, 1), step 1 in transition at 0.5
            // gives 2 + 1 + 0.5 = 3.5, and 3.5 / 4 = 0.875. For step 0, getDuration(-1) adds 0.
            if (animationListener != null) {
                float duration = getDuration(animationCount - 1);
                PointF timePerAnimation = timesPerAnimation.get(animationCount);
                duration += animationInWaitCondition ? timePerAnimation.x * progress : timePerAnimation.x + timePerAnimation.y * progress;
                animationListener.onAnimationProgress(AnimationView.this, duration / totalAnimationDuration);
            }

            if (videoListener != null) {
                videoListener.onProgress();
            }
        }

        /**
         * The listener is cleared before stopping, so the old animator no longer calls back into
         * this player.
         */
        private void stopValueAnimator() {
            if (animator != null) {
                animator.setListener(null);
                animator.stop();
                animator = null;
            }
        }

        public void seekTo(int animationCount) {
            // Bounded by the step count. Out-of-range indexes are ignored. The step is reset to
            // its still phase and drawn at progress 0.
            if (animationCount < 0 || animationCount >= numberOfAnimations) return;
            this.animationCount = animationCount;
            animationInWaitCondition = true;
            setReset(animationCount);
            update(0);
        }

        /**
         * Sums x + y over steps 0 through position. It returns 0 for a negative or too large
         * position, or when the list size and step count differ.
         */
        private float getDuration(int position) {
            float duration = 0;
            if (timesPerAnimation != null && timesPerAnimation.size() == numberOfAnimations && position >= 0 && position < numberOfAnimations) {
                for (int i = 0; i <= position; i++) {
                    PointF timePerAnimation = timesPerAnimation.get(i);
                    duration += (timePerAnimation.x + timePerAnimation.y);
                }
            }
            return duration;
        }

        private int getImagePosition(int animationCount) {
            return animationCount >= numberOfImages ? 0 : animationCount;
        }

        private int getNextImagePosition(int imagePosition) {
            imagePosition = imagePosition + 1;
            return imagePosition >= numberOfImages ? 0 : imagePosition;
        }

        public int getCurrentlyShownImageIndex() {
            int imagePosition = getImagePosition(animationCount);
            return animationInWaitCondition ? imagePosition : getNextImagePosition(imagePosition);
        }

        /**
         * running makes play and stop repeatable: a second play does not start a parallel chain of
         * animators.
         */
        public void play() {
            if (running) return;
            run();
            running = true;
        }

        /**
         * Stopping rewinds to the current step's still phase at progress 0, which is what pause
         * and resume rely on.
         */
        public void stop() {
            if (!running) return;
            stopValueAnimator();
            seekTo(animationCount);
            running = false;
        }
    }

    /**
     * onNewTransitionStart fires as each transition phase begins, with the target image.
     * onAnimationStarted fires after the deferred start. onAnimationProgress fires on every update
     * with the elapsed share of the total duration.
     */
    public interface AnimationListener {
        void onNewTransitionStart(AnimationView animationView, int nextImagePosition);

        void onAnimationStarted(AnimationView animationView);

        void onAnimationProgress(AnimationView animationView, float progress);
    }

    /**
     * onProgress follows every update; onCompleted fires in video mode once the last step's
     * transition ends.
     */
    public interface VideoListener {
        void onProgress();

        void onCompleted();
    }
}
