/*
 * TEMPORARY STAND-IN, not the editor. Photo selection names this class in its Next intent and
 * calls makeAsFreshStart(), but the real src/main/java/.../storymaker/VideoMaker/VideoMakerActivity
 * comes into the build only with the editor (issue 5). Until then this empty screen lets photo
 * selection compile; it sits outside a package folder so that the VideoMaker/** exclude does not
 * drop it. Delete the bridge/ folder and its <source> line in pom.xml when the real class builds.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.SharedPrefs;

public class VideoMakerActivity extends AppCompatActivity {
    private static final String SHARED_PREFS_NAME = "VideoMakerPagePrefs";
    private static final String FRESH_START_SP_KEY = "video_maker_page_fresh_start";

    public static void makeAsFreshStart(Context context) {
        new SharedPrefs(context, SHARED_PREFS_NAME).remove(FRESH_START_SP_KEY);
    }
}
