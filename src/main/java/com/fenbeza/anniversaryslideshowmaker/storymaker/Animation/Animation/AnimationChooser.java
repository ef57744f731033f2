/*
 * Builds one transition animation object per (type, subtype) pair in a timeline and hands them out
 * in turn. The constructor maps each numeric type id to a concrete BaseAnimation subclass and
 * falls back to NoAnimation where no class matches. setReset then takes the next animation
 * round-robin, primes it with the two bitmaps being transitioned and makes it current. perform
 * forwards each frame position to that current animation, so it has no effect until setReset has
 * run on a non-empty list. initialize restarts the rotation from the first entry.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation;

import android.graphics.Bitmap;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Arrow;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.BaseAnimation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Bloom;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Bubble;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Chroma;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Colors;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Curtain;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Devour;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Fade;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Flash;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Flip;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Grid;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Harmony;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Heart;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Holography;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Jigsaw;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Kernel;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Midst;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Move;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.NoAnimation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Paint;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Pixel;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Rhyme;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Rotate;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Shutter;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Sideways;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Skew;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Slice;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Split;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Surge;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Twins;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Twist;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Wave;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Window;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.TwoValues;

import java.util.ArrayList;
import java.util.List;

public class AnimationChooser {
    /**
     * One animation per timeline entry, in timeline order, indexed by animationCounter.
     */
    private List<BaseAnimation> animations;
    /**
     * Index of the animation the next setReset will take; it wraps back to 0 at the end of the
     * list, so it stays below animations.size() once the list is non-empty.
     */
    private int animationCounter = 0;
    /**
     * Null until the first setReset on a non-empty list; perform does nothing while it is null.
     */
    private BaseAnimation currentAnimation;

    /**
     * parent is passed to every animation built; numberOfBitmaps both caps how many timeline
     * entries are used and is handed to each animation.
     */
    public AnimationChooser(AnimationLayerFrameLayout parent,
                            int numberOfBitmaps, List<TwoValues> animationOptionsForTimeline) {
        animations = new ArrayList<>();
        BaseAnimation animation;
        // Only as many entries as both the bitmap count and the option list allow: 5 bitmaps with
        // 3 options yields 3 animations, 2 bitmaps with 4 options yields 2, and an empty option
        // list leaves the list empty.
        int iterations = Math.min(numberOfBitmaps, animationOptionsForTimeline.size());
        for (int i = 0; i < iterations; i++) {
            // val1 holds the animation type id and val2 its subtype; both are cast to int before
            // they are used.
            int animationType = (int) animationOptionsForTimeline.get(i).val1;
            int animationSubtype = (int) animationOptionsForTimeline.get(i).val2;
            // NO_ANIMATION_ID marks an entry without a chosen animation
            if (animationType != NoAnimation.NO_ANIMATION_ID) {
                // Each id selects exactly one concrete class, and the id and subtype are passed on
                // unchanged to the chosen constructor.
                switch (animationType) {
                    case 14:
                        animation = new Flash(parent, animationType, animationSubtype);
                        break;
                    case 10:
                        animation = new Wave(parent, animationType, animationSubtype);
                        break;
                    case 25:
                        animation = new Surge(parent, animationType, animationSubtype);
                        break;
                    case 12:
                        animation = new Grid(parent, animationType, animationSubtype);
                        break;
                    case 1:
                        animation = new Fade(parent, animationType, animationSubtype);
                        break;
                    case 0:
                        animation = new NoAnimation(parent, animationType, animationSubtype);
                        break;
                    case 15:
                        animation = new Slice(parent, animationType, animationSubtype);
                        break;
                    case 8:
                        animation = new Twins(parent, animationType, animationSubtype);
                        break;
                    case 30:
                        animation = new Bubble(parent, animationType, animationSubtype);
                        break;
                    case 22:
                        animation = new Harmony(parent, animationType, animationSubtype);
                        break;
                    case 7:
                        animation = new Heart(parent, animationType, animationSubtype);
                        break;
                    case 11:
                        animation = new Arrow(parent, animationType, animationSubtype);
                        break;
                    case 31:
                        animation = new Bloom(parent, animationType, animationSubtype);
                        break;
                    case 28:
                        animation = new Chroma(parent, animationType, animationSubtype);
                        break;
                    case 23:
                        animation = new Curtain(parent, animationType, animationSubtype);
                        break;
                    case 17:
                        animation = new Devour(parent, animationType, animationSubtype);
                        break;
                    case 29:
                        animation = new Kernel(parent, animationType, animationSubtype);
                        break;
                    case 6:
                        animation = new Colors(parent, animationType, animationSubtype);
                        break;
                    case 24:
                        animation = new Holography(parent, animationType, animationSubtype);
                        break;
                    case 19:
                        animation = new Jigsaw(parent, animationType, animationSubtype);
                        break;
                    case 9:
                        animation = new Midst(parent, animationType, animationSubtype);
                        break;
                    case 26:
                        animation = new Paint(parent, animationType, animationSubtype);
                        break;
                    case 13:
                        animation = new Pixel(parent, animationType, animationSubtype);
                        break;
                    case 32:
                        animation = new Rhyme(parent, animationType, animationSubtype);
                        break;
                    case 16:
                        animation = new Shutter(parent, animationType, animationSubtype);
                        break;
                    case 27:
                        animation = new Sideways(parent, animationType, animationSubtype);
                        break;
                    case 2:
                        animation = new Skew(parent, animationType, animationSubtype);
                        break;
                    case 18:
                        animation = new Split(parent, animationType, animationSubtype);
                        break;
                    case 3:
                        animation = new Twist(parent, animationType, animationSubtype);
                        break;
                    case 20:
                        animation = new Window(parent, animationType, animationSubtype);
                        break;
                    // Four ids share Move, four share Flip and four share Rotate; the exact id
                    // still reaches the constructor, so ids 33 and 34 both build a Move but with
                    // different type arguments.
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                        animation = new Move(parent, animationType, animationSubtype);
                        break;
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                        animation = new Flip(parent, animationType, animationSubtype);
                        break;
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                        animation = new Rotate(parent, animationType, animationSubtype);
                        break;
                    // Ids with no case above fall back to NoAnimation instead of throwing, so
                    // every entry still produces an object.
                    default:
                        animation = new NoAnimation(parent, animationType, animationSubtype);
                        break;
                }
            } else {
                // The placeholder still takes a slot, which keeps each list index aligned with its
                // timeline position.
                animation = new NoAnimation(parent, animationType, animationSubtype);
            }
            // Each animation gets the full bitmap count, not the possibly smaller number of
            // animations built.
            animation.setNumberOfBitmaps(numberOfBitmaps);
            animations.add(animation);
        }
    }

    /**
     * Only rewinds the rotation; currentAnimation is left as it is, so perform keeps driving it
     * until the next setReset.
     */
    public void initialize() {
        animationCounter = 0;
    }

    /**
     * Forwards the frame position to the current animation; this is a no-op before any setReset or
     * when no animations were built.
     */
    public void perform(float position) {
        if (currentAnimation != null) {
            currentAnimation.perform(position);
        }
    }

    /**
     * Sets the next animation and resets its values.
     *
     * @param leftBitmapDrawing  Drawing of the first bitmap
     * @param rightBitmapDrawing Drawing of the second bitmap
     * @param currentBitmapIndex Index of the first bitmap
     */
    public void setReset(Bitmap leftBitmapDrawing, Bitmap rightBitmapDrawing, int currentBitmapIndex) {
        // With no animations this does nothing, and currentAnimation keeps its previous value
        // (null if it was never set).
        if (animations != null && animations.size() > 0) {
            currentAnimation = animations.get(animationCounter);
            // Advancing and wrapping makes successive calls cycle through the list: with 3
            // animations they use indices 0, 1, 2, 0, 1 and so on.
            animationCounter++;
            if (animationCounter == animations.size()) {
                animationCounter = 0;
            }
            // The animation is reset with both bitmaps first, and only then is the left bitmap
            // registered for its after-reset waiting condition.
            currentAnimation.setReset(leftBitmapDrawing, rightBitmapDrawing, currentBitmapIndex);
            currentAnimation.addImageViewForWaitingConditionAfterReset(leftBitmapDrawing);
        }
    }

    /**
     * Null before the first setReset on a non-empty list; otherwise it is the animation most
     * recently chosen by setReset.
     */
    public BaseAnimation getCurrentAnimation() {
        return currentAnimation;
    }
}
