/*
 * Holds the settings of one template: its title, image names, filter pairs, frame animation and
 * how many times a single photo is repeated.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Template;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationModel;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.TwoValues;

import java.util.ArrayList;
import java.util.List;

public class TemplateContent {
    private float speed = 1; // for animation of frame

    public AnimationModel anim = new AnimationModel();

    public String title;

    public List<TwoValues> multipleFilterList = new ArrayList<>();
    public String[] imageNames;

    public int multipleInstancesOfSinglePhoto;

    /**
     * The animation takes the reciprocal, e.g. speed 2 gives anim.speed 0.5, so faster templates
     * get a smaller value; speed 0 would give infinity.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        anim.speed = 1f / speed;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Both counts must exceed one, e.g. 3 instances with a single filter pair is not this type.
     */
    public boolean isMultipleFiltersType() {
        return multipleInstancesOfSinglePhoto > 1 && multipleFilterList.size() > 1;
    }

}
