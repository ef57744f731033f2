package com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders string maps by the number stored under a key: "dsc" puts the largest first, any other
 * order the smallest. A missing or non-numeric value counts as the smallest number.
 */
public class MapComparator implements Comparator<Map<String, String>> {
    private final String key;
    private final boolean descending;

    public MapComparator(String key, String order) {
        this.key = key;
        this.descending = "dsc".equals(order);
    }

    @Override
    public int compare(Map<String, String> first, Map<String, String> second) {
        int result = Long.compare(numberOf(first), numberOf(second));
        return descending ? -result : result;
    }

    private long numberOf(Map<String, String> map) {
        try {
            return Long.parseLong(map.get(key).trim());
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }
}
