package com.fenbeza.anniversaryslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Does what the system would do while a user starts the app and moves between its screens: grants
 * or denies permissions, starts the activity that an intent names and lets delays pass.
 */
public final class AppHarness {

    static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO};

    private AppHarness() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher with the media permissions granted and returns the home screen it opens. */
    public static MainActivity startHome() {
        shadowOf(app()).grantPermissions(MEDIA);
        Splashactivity splash = startSplash(true);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return startNext(MainActivity.class);
    }

    /**
     * Starts the launcher and answers Dexter's permission request with the given choice. Dexter
     * asks through its own activity only while a permission is missing.
     */
    public static Splashactivity startSplash(boolean grant) {
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
        Splashactivity splash = Robolectric.buildActivity(Splashactivity.class).setup().get();
        Intent dexterIntent = nextStarted();
        if (dexterIntent != null) {
            assertEquals(DexterActivity.class.getName(), dexterIntent.getComponent().getClassName());
            DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, dexterIntent).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
            nextStarted(); // the system's permission screen
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) shadowOf(app()).grantPermissions(request.requestedPermissions);
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        ShadowLooper.idleMainLooper();
        return splash;
    }

    /** The intent of the activity most recently started and not yet taken, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the activity that the next started intent names, which must be of the given class. */
    public static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = nextStarted();
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Draws the activity's window into a PNG under target/. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
