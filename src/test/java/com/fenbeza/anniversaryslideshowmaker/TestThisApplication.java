package com.fenbeza.anniversaryslideshowmaker;

import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app as Robolectric hosts it (named in robolectric.properties): before it starts, storage is
 * laid out as on a device, with the public folders (Movies, Pictures, Music) under external
 * storage, where the media provider and the FileProvider's external-path look. FileProvider keeps
 * the roots it found first, and each test has folders of its own, so they are dropped.
 */
public class TestThisApplication extends ThisApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
