/*
 * Describes one selectable sub-item by its feature, item and sub-item ids, display name, icon
 * resource and new/locked flags, all fixed at construction; only opened can change afterwards.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Feature;

public class FeatureSubItem {
    public final int featureId;
    public final int itemId;
    public final int subItemId;
    public final String name;
    public final int imageId;
    public final boolean isNew;
    public final boolean isLocked;
    public boolean opened = false;

    public FeatureSubItem(int featureId, int itemId,int subItemId, String name, int iconId, boolean isNew,boolean isLocked) {
        this.featureId = featureId;
        this.itemId = itemId;
        this.subItemId = subItemId;
        this.name = name;
        this.imageId = iconId;
        this.isNew = isNew;
        this.isLocked = isLocked;
    }

    /**
     * Returns 1 for every feature; the ANIMATION test leads to the same value.
     */
    public int getNumberOfStyles() {
        if (featureId == Feature.ANIMATION.getFeatureId())
            return 1;
        return 1;
    }
}
