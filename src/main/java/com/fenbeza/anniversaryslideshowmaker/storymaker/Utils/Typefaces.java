package com.fenbeza.anniversaryslideshowmaker.storymaker.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts from the assets, each read once and kept for the life of the process.
 */
public class Typefaces {
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * fontName is the font's path in the assets. A font that cannot be read gives the default
     * font.
     */
    public static Typeface get(Context context, String fontName) {
        synchronized (cache) {
            Typeface typeface = cache.get(fontName);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                } catch (RuntimeException e) {
                    typeface = Typeface.DEFAULT;
                }
                cache.put(fontName, typeface);
            }
            return typeface;
        }
    }

    /**
     * style is one of Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC.
     */
    public static Typeface get(Context context, String fontName, int style) {
        return Typeface.create(get(context, fontName), style);
    }
}
