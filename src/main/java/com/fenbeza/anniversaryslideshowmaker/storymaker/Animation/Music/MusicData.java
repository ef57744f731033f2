/*
 * Maps bundled music type codes to raw resource Uris in this app's package and reports which
 * bundled tracks loop without a seam.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Music;

import android.content.Context;
import android.net.Uri;

public class MusicData {

    public static Uri getMusicUri(Context context, int musicMainType, int musicSubType) {
        String fileName = "";

        // Main types 2 through 9 select music_1 to music_8; the sub type does not change the Uri.
        if (musicMainType == 2) {
            fileName = "music_1";
        } else if (musicMainType == 3) {
            fileName = "music_2";
        } else if (musicMainType == 4) {
            fileName = "music_3";
        } else if (musicMainType == 5) {
            fileName = "music_4";
        } else if (musicMainType == 6) {
            fileName ="music_5";
        } else if (musicMainType == 7) {
            fileName = "music_6";
        } else if (musicMainType == 8) {
            fileName = "music_7";
        } else if (musicMainType == 9) {
            fileName = "music_8";
        }
        return Uri.parse("android.resource://"+ context.getPackageName() + "/raw/" + fileName);
    }

    public static boolean perfectlyLooped(int musicMainType, int musicSubType) {
        // Only main type 3 with sub type 6 is reported as not perfectly looped.
        return !(musicMainType == 3 && musicSubType == 6);
    }
}
