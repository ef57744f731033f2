/*
 * TEMPORARY STAND-IN, not the music picker. The template editor starts this class from "add music"
 * and reads the "setmusic" extra it returns, but the real src/main/java/.../music/MusicActivity
 * comes into the build only with the music issue. Until then this empty screen lets the editor
 * compile; it sits outside a package folder so that the music/** exclude does not drop it. Delete
 * it (and the bridge/ <source> line in pom.xml when the folder is empty) when the real class builds.
 */
package com.fenbeza.anniversaryslideshowmaker.music;

import androidx.appcompat.app.AppCompatActivity;

public class MusicActivity extends AppCompatActivity {
}
