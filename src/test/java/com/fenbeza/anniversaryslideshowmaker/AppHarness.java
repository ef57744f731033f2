package com.fenbeza.anniversaryslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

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

    /** Idles the main looper, letting time pass, until the condition holds; fails after 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, 20, condition);
    }

    /** Idles the main looper, letting time pass, until the condition holds; fails after the given seconds. */
    public static void waitUntil(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            LockSupport.parkNanos(2_000_000); // lets the background threads run
        }
    }

    /** Runs the command (Debian's ffmpeg or ffprobe) and returns what it printed; fails if it exits non-zero. */
    public static byte[] run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out;
        try (InputStream in = process.getInputStream()) {
            out = in.readAllBytes();
        }
        assertEquals(String.join(" ", command), 0, process.waitFor());
        return out;
    }

    /**
     * How many of this process's file descriptors are open on the file, as /proc/self/fd lists
     * them (a deleted file's link gets a suffix, so links are matched by their start).
     */
    public static int openDescriptors(File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().startsWith(path)) count++;
            } catch (IOException closedMeanwhile) {
            }
        }
        return count;
    }

    /** What the command printed, as trimmed text. */
    public static String runText(String... command) throws Exception {
        return new String(run(command), StandardCharsets.UTF_8).trim();
    }

    /**
     * Writes a 120x90 picture of one colour at the path under external storage (PNG for .png, else
     * JPEG), modified that many seconds after 1970, and returns its absolute path.
     */
    public static String picture(String path, int color, long seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(file.setLastModified(seconds * 1000));
        return file.getAbsolutePath();
    }
}
