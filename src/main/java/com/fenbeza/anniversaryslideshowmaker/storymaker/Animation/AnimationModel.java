/*
 * Holds one slideshow's settings as public fields: ids and sub-ids for the transition, filter,
 * frame, music and particle choices, plus speed, a motion switch, frame texts and an optional
 * device music Uri.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation;

import android.net.Uri;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.TwoValues;

import java.util.ArrayList;
import java.util.List;

public class AnimationModel {
    public int animationId = 0;
    public final List<TwoValues> animationList = new ArrayList<>();
    public int animationSubId = 0;
    public int filterId = 0;
    public int filterSubId = 0;
    public int frameId = 0;
    public int frameSubId = 0;
    public boolean motion = true;
    public int musicId = 0;
    public int musicSubId = 0;
    public int particleId = 0;
    public int particleSubId = 0;
    public float speed = 1f;
    public String[] extraFrameTexts;
    public Uri deviceMusicUri;

    /**
     * Returns the stored list when it has entries. Otherwise it builds a fresh one-entry list from
     * animationId and animationSubId, so adding to that list leaves the model unchanged.
     */
    public List<TwoValues> getAnimationList() {
        if (animationList.size() != 0) return animationList;

        List<TwoValues> animationList = new ArrayList<>();
        animationList.add(new TwoValues(animationId, animationSubId));
        return animationList;
    }

    /**
     * True when music, particles or motion are on.
     */
    public boolean isAnimatableForSinglePhoto(){
        return musicId != 0 || particleId != 0 || motion;
    }
}
