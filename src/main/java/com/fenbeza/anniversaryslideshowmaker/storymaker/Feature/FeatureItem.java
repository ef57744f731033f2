/*
 * Holds an item id and a list of sub-items; the list reference is final, but the list starts empty
 * and callers fill it. The style count is 1 until set.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Feature;

import java.util.ArrayList;
import java.util.List;

public class FeatureItem {
    public final List<FeatureSubItem> subItems;
    public int itemId;

    private int numberOfStyles = 1;

    public FeatureItem(int itemId) {
        this.itemId = itemId;
        subItems = new ArrayList<FeatureSubItem>();
    }

    public void setNumberOfStyles(int numberOfStyles) {
        this.numberOfStyles = numberOfStyles;
    }

    public int getNumberOfStyles() {
        return numberOfStyles;
    }
}
