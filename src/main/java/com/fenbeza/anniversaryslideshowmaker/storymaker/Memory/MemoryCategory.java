package com.fenbeza.anniversaryslideshowmaker.storymaker.Memory;

import android.graphics.PointF;

/**
 * The kind of memory being made. Each constant carries a fixed id (saved with the creation), its
 * photo limit, its display and analytics names and the total slideshow length allowed.
 */
public enum MemoryCategory {

    FREE_STYLE(1, 30, "Free Style", "FreeStyle", 5, 30),
    PHOTO(2, 1, "Photo", "Photo", 5, 30);

    private int id;
    private int maxPhoto;
    private String fullName;
    private String nameForAnalyticData;
    private float minDuration, maxDuration;

    MemoryCategory(int id, int maxPhoto, String fullName, String nameForAnalyticData, float minDuration, float maxDuration) {
        this.id = id;
        this.maxPhoto = maxPhoto;
        this.fullName = fullName;
        this.nameForAnalyticData = nameForAnalyticData;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    public int getId() {
        return id;
    }

    public int getMaxPhoto() {
        return maxPhoto;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNameForAnalyticData() {
        return nameForAnalyticData;
    }

    /**
     * x is the shortest and y the longest total duration in seconds. A new point each call, so a
     * caller may change it.
     */
    public PointF getMinMaxDuration() {
        return new PointF(minDuration, maxDuration);
    }
}
