/*
 * Turns an animation model's list of animation codes into one pair of durations per photo, then
 * sums the pairs, converts them to frame counts and bounds the speed factor. getAnimationTimeList
 * walks the codes in a circle and scales each pair by the photo count and the speed.
 * getAnimationSpeedBound uses the speed-1 total to pick the factor range that fits the category's
 * minimum and maximum duration.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation;

import android.graphics.Point;
import android.graphics.PointF;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.TwoValues;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Memory.MemoryCategory;

import java.util.ArrayList;
import java.util.List;

public class AnimationViewHelper {
    /**
     * Speed factors multiply durations, so these two bounds limit how far the total may be
     * shortened or stretched.
     */
    public static final float MIN_DURATION = 0.5f;
    public static final float MAX_DURATION = 2.0f;
    /**
     * Fixed total for a single photo, whatever the animation or speed.
     */
    public static final float DEFAULT_GRID_DURATION = 6.8f;

    //Get animation min-max speed for required total duration
    public static PointF getAnimationSpeedBound(AnimationModel anim, int numPhotos, MemoryCategory category) {
        PointF minMaxDurForCtgry = category.getMinMaxDuration();
        // Total at speed 1, so a factor s gives s times this total for two or more photos.
        float total = getTotalAnimationDuration(anim, numPhotos, 1.0f);
        float maximumSpeed = Math.min(MAX_DURATION, minMaxDurForCtgry.y/total);
        float minimumSpeed = Math.max(MIN_DURATION, minMaxDurForCtgry.x/total);
        // Example: category bounds 10 and 30 with a total of 10 give maximum min(2, 3) = 2 and
        // minimum max(0.5, 1) = 1, so (1, 2). The outer min keeps x from exceeding y when the
        // category minimum needs more than the maximum allows.
        return new PointF(Math.min(maximumSpeed, minimumSpeed), maximumSpeed);
    }

    //Get total animation duration
    public static float getTotalAnimationDuration(AnimationModel anim, int numPhotos, float speed) {
        // A single photo skips the time list, so the speed factor has no effect here.
        if (numPhotos == 1) return DEFAULT_GRID_DURATION; //Default animation duration for grid
        else return getTotalAnimationDuration(getAnimationTimeList(anim, numPhotos, speed));
    }

    //Get total animation duration from helper list
    public static float getTotalAnimationDuration(List<PointF> aTimeList) {
        float totalDuration = 0F;
        for (int i=0; i<aTimeList.size(); i++) {
            totalDuration+= (aTimeList.get(i).x + aTimeList.get(i).y);
        }
        return totalDuration;
    }

    public static List<PointF> getAnimationTimeList(AnimationModel anim, int numPhotos, float speed) {
        List<TwoValues> animationList = anim.getAnimationList();

        ArrayList<PointF> aTimeList = new ArrayList<>();
        // i only counts photos, while iPos indexes the code list and wraps to 0. With 3 codes and
        // 5 photos the codes used are 0, 1, 2, 0, 1. An empty code list adds nothing and gives an
        // empty list.
        for (int i=0, iPos=0; i<numPhotos; i++) {
            if (iPos < animationList.size()) {
                aTimeList.add(getAnimationTime((int)animationList.get(iPos).val1, (int)animationList.get(iPos).val2, numPhotos, speed));
                iPos++;
                if (iPos == animationList.size())
                    iPos = 0; //Circular animation
            }
        }
        return aTimeList;
    }

    public static List<Point> getAnimationFrameList(List<PointF> aTimeList, float speed) {
        List<Point> frameList = new ArrayList<>();
        for (int i=0; i<aTimeList.size(); i++) {
            PointF time = aTimeList.get(i);
            // The cast drops the fraction of each part separately, so a part of 1.26 at factor 10
            // gives 12 frames, not 13.
            frameList.add(new Point((int)(time.x*speed), (int) (time.y*speed)));
        }
        return frameList;
    }

    //Get total frames for animation
    public static int getTotalAnimationFrames(List<Point> frameList) {
        int totalFrames = 0;
        for (int i=0; i<frameList.size(); i++) {
            totalFrames+= (frameList.get(i).x + frameList.get(i).y);
        }
        return totalFrames;
    }

    //Get animation time for animation code and grid photo count
    private static PointF getAnimationTime(int animCode, int animSubCode, int gridPhotoCount, float speed) {
        //Slightly reduce animation time in grid depending on number of photos
        //Eg. 2 photos -> 1.0f, 30 photos -> 0.8f
        float countFactor = 1 - (((float)(gridPhotoCount-2))*0.2f/28);
        PointF animTime = getAnimationTime(animCode, animSubCode);
        return new PointF(animTime.x*countFactor*speed, animTime.y*countFactor*speed); //To scale animation duration
    }

    //Get animation time for animation code
    private static PointF getAnimationTime(int animCode, int animSubCode) {
        // Only animCode picks the pair, and any code not listed gets the default.
        switch (animCode) {
            case 21:
            case 25:
                return new PointF(1.2F, 1.2F);
            case 17:
                return new PointF(1.2F, 1F);
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                return new PointF(1F, 1.4F);
            default:
                return new PointF(1.4F, 0.8F);
        }
    }
}
