package com.fenbeza.anniversaryslideshowmaker.videoalbum;

import java.util.Locale;

/**
 * Time texts of the video album and the audio screens.
 */
public class Utils {

    /** "mm:ss", or "h:mm:ss" from an hour on; 185,000 ms gives "03:05". */
    public static String formatDuration(int durationMs) {
        int seconds = Math.max(durationMs, 0) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The text a progress label shows at that position, in milliseconds. */
    public static String progressText(int positionMs) {
        return formatDuration(positionMs);
    }
}
