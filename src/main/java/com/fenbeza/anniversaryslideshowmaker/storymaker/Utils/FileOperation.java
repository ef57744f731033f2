package com.fenbeza.anniversaryslideshowmaker.storymaker.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Where the slideshow maker keeps its files. A creation is a folder of its own under the app's
 * files, holding the video or the still image, a video thumbnail and an info file. Work files go
 * under one temporary folder in the cache, which is emptied whenever a new selection starts.
 */
public class FileOperation {
    private static final String CREATIONS_FOLDER = "creations";
    private static final String TEMP_FOLDER = "temp";
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mkv", "webm", "mov"};
    private static final String[] IMAGE_EXTENSIONS = {"png", "jpg", "jpeg", "webp", "bmp", "gif"};

    private static File getTempFolder(Context context) {
        return new File(context.getCacheDir(), TEMP_FOLDER);
    }

    private static File makeFolder(File folder) {
        folder.mkdirs();
        return folder;
    }

    /**
     * Deletes every work file: the selected photos' folders, the camera's pictures and the
     * unsaved video. Creations stay.
     */
    public static void deleteAllTempFileAndFolders(Context context) {
        deleteFileOrDirectory(getTempFolder(context));
    }

    /**
     * A new empty folder on every call.
     */
    public static File getNewSelectedPhotoCacheFolder(Context context) {
        File parent = makeFolder(new File(getTempFolder(context), "selected_photos"));
        File folder;
        long name = System.currentTimeMillis();
        while ((folder = new File(parent, String.valueOf(name))).exists()) name++;
        return makeFolder(folder);
    }

    /**
     * The exporter writes here; the video is copied into the creation folder once it is complete.
     */
    public static File getTemporaryCreationVideoCacheFile(Context context) {
        return new File(makeFolder(getTempFolder(context)), "creation_video.mp4");
    }

    public static File getCameraCacheFolder(Context context) {
        return makeFolder(new File(getTempFolder(context), "camera"));
    }

    public static File getCreationFolder(Context context, String creationFolderName) {
        return makeFolder(new File(new File(context.getFilesDir(), CREATIONS_FOLDER), creationFolderName));
    }

    public static File getCreationVideoFile(File creationFolder) {
        return new File(creationFolder, "video.mp4");
    }

    public static File getCreationVideoThumbImageFile(File creationFolder) {
        return new File(creationFolder, "video_thumb.jpg");
    }

    public static File getCreationImageFile(File creationFolder) {
        return new File(creationFolder, "image.png");
    }

    public static File getCreationInfoTextFile(File creationFolder) {
        return new File(creationFolder, "info.json");
    }

    /**
     * Deletes a file, or a folder with all it holds. True if nothing is left.
     */
    public static boolean deleteFileOrDirectory(File file) {
        deleteAllContentsOfDirectory(file);
        return file.delete() || !file.exists();
    }

    /**
     * Empties the folder and keeps it.
     */
    public static void deleteAllContentsOfDirectory(File folder) {
        File[] children = folder.listFiles();
        if (children == null) return;
        for (File child : children) deleteFileOrDirectory(child);
    }

    public static void copyFile(File source, File destination) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    /**
     * lossless saves a PNG, where quality is ignored; otherwise a JPEG of the given quality.
     */
    public static void saveImageToFile(Bitmap bitmap, File file, boolean lossless, int quality) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(lossless ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    public static boolean isVideoFile(String path) {
        return hasExtension(path, VIDEO_EXTENSIONS);
    }

    public static boolean isImageFile(String path) {
        return hasExtension(path, IMAGE_EXTENSIONS);
    }

    private static boolean hasExtension(String path, String[] extensions) {
        String name = path.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension)) return true;
        }
        return false;
    }
}
