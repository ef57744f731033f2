/*
 * Defines the eight editor features as constants, each fixed at construction with a numeric id, a
 * drawable icon, singular and plural display names and an upper-case selection label, all read
 * back through getters. getNameForAnalyticData picks a label for each constant by identity checks.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Feature;

import com.fenbeza.anniversaryslideshowmaker.R;

public enum Feature {

    /**
     * Ids follow no order and some are negative, but the eight values are distinct, so code can
     * match a constant by getFeatureId alone.
     */
    PHOTO(100, R.drawable.ic_photo,"Photo","Photos","PHOTO"),
    ANIMATION(-329, R.drawable.ic_slideshow,"Slide","Slides","SLIDE"),
    FRAME(-958,R.drawable.ic_frame,"Frame","Frames","FRAME"),
    MUSIC(-607,R.drawable.ic_music,"Music","Music","MUSIC"),
    PARTICLE(-263,R.drawable.ic_effect,"Effect","Effects","EFFECT"),
    FILTER(147,R.drawable.ic_filter,"Filter","Filters","FILTER"),
    MOTION(536,R.drawable.ic_motion,"Motion","Motions","MOTION"),
    SPEED(321,R.drawable.ic_speed,"Speed","Speeds","SPEED");

    private int featureId;
    private int icon;
    private String featureName;
    private String featureNamePlural;
    private String selectionText;

    Feature(int id, int icon,String featureName,String featureNamePlural,String selectionText) {
        this.icon = icon;
        this.featureId = id;
        this.featureName = featureName;
        this.featureNamePlural = featureNamePlural;
        this.selectionText = selectionText;
    }

    public int getFeatureId() {
        return this.featureId;
    }

    public String getFeatureName() {
        return this.featureName;
    }

    public String getFeatureNamePlural() {
        return this.featureNamePlural;
    }

    public String getSelectionText() {
        return this.selectionText;
    }

    public int getIcon() {
        return this.icon;
    }

    /**
     * Each of the eight constants has its own branch, and every returned label equals that
     * constant's featureName, e.g. ANIMATION gives "Slide", not its constant name.
     */
    public String getNameForAnalyticData() {
        if (this == PHOTO) {
            return "Photo";
        }
        if (this == ANIMATION) {
            return "Slide";
        }
        if (this == PARTICLE) {
            return "Effect";
        }
        if (this == FRAME) {
            return "Frame";
        }
        if (this == FILTER) {
            return "Filter";
        }

        if (this == MUSIC) {
            return "Music";
        }
        if (this == MOTION) {
            return "Motion";
        }
        if (this == SPEED) {
            return "Speed";
        }
        return "memory_feature_name_null";
    }
}
