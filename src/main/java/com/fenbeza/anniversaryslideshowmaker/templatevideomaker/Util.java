/*
 * Static helpers for the template video screens: a network check, path and command-string
 * builders, file and asset readers, bitmap loaders that shrink large images, and a trimmer that
 * crops transparent borders. The two loaders take either a file path or a content URI and, when
 * given a size limit, read the image bounds before decoding. Several helpers catch failures and
 * return null, an empty string or the unchanged file instead of throwing.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.MediaItem;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Util {


    public static boolean isOnline(Context context) {

        // Connected and connecting both count as online; a null active network means no
        // connection.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // test for connection
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Only builds a 7z extract command string with the destination passed through -o; nothing is
     * run. For ("/a.zip", "/out") it yields 7z x '/a.zip' '-o/out' with a trailing space.
     */
    public static String ZiptoUnZip(String deploySource, String deployDestination) {
        return String.format("7z x '%s' '-o%s' ", deploySource, deployDestination);
    }


    /**
     * Locale.ENGLISH keeps numeric placeholders in ASCII digits whatever the device locale, so the
     * path text does not change between devices.
     */
    public static String formatPath(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    /**
     * Joins with exactly one separator and trims nothing: ("/dir", "a.png") gives /dir/a.png,
     * while ("/dir/", "a.png") gives /dir//a.png. Nulls are rejected first because String.format
     * would insert the text null.
     */
    public static String Generate_Real_Path(String Destination, String Filename) {

        if (Filename == null) {
            throw new IllegalStateException("can't generate real path, the file name is null");
        }

        if (Destination == null) {
            throw new IllegalStateException("can't generate real path, the directory is null");
        }
        return formatPath("%s%s%s", Destination, File.separator, Filename);
    }

    /**
     * Returns null when the asset cannot be opened, and BitmapFactory also returns null for data
     * it cannot decode; try-with-resources closes the stream either way.
     */
    public static Bitmap AssetsToBitmap(Context context, String ImageName) {
        try (InputStream in = context.getAssets().open(ImageName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * PNG is lossless, so the quality value 100 is ignored. An IOException is only printed and the
     * same File is still returned, so getting the file back does not show that it was written.
     */
    public static File BitmapToFile(File file, Bitmap bitmap) {

        if (bitmap == null) {
            throw new IllegalArgumentException("bmp should not be null");
        } else {
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return file;

        }


    }

    /**
     * Joins lines with no separator, so line breaks are dropped; any failure, such as a missing
     * file, gives an empty string.
     */
    public static String JsonFileToString(String path) {
        try {
            File fl = new File(path);
            FileInputStream fin = new FileInputStream(fl);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            fin.close();
            return sb.toString();
        } catch (Throwable throwable) {
            Log.getStackTraceString(throwable);
        }
        return "";
    }

    /**
     * Ends with a separator so a file name can be appended directly.
     */
    public static String WatermarkPath() {
        return ThisApplication.watermark_path + File.separator;
    }

    /**
     * Wraps one path in a single-item MediaItem list for ExoPlayer.
     */
    public static List<MediaItem> VideoPathToArrayList(String videoPath) {
        List<MediaItem> mediaItems = new ArrayList<>();

        mediaItems.add(UriToMediaItem(Uri.parse(videoPath)));

        return mediaItems;
    }

    private static MediaItem UriToMediaItem(Uri uri) {
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(uri);
        return builder.build();
    }

    public static void appendBoth(StringBuilder sb, String x, String y) {
        sb.append(x);
        sb.append(y);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Returns the Movies subfolder path ending in a separator, creating the folder when absent;
     * the path is returned whether or not mkdirs succeeds.
     */
    public static String CreateVideoPath(Context c) {
        String videoDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + "Bday Video Maker" + File.separator;

        if (fileExists(videoDirPath)) {
            return videoDirPath;
        }

        new File(videoDirPath).mkdirs();
        return videoDirPath;
    }

    /**
     * Returns null for an empty path or on any failure. With maxLength above zero the result's
     * shorter side is brought down to maxLength; with zero or less the image is decoded at full
     * size.
     */
    public static Bitmap CreateFilePathBitmap(String bitmapPath, int maxLength) {
        if (TextUtils.isEmpty(bitmapPath)) {
            return null;
        }

        File f = new File(bitmapPath);

        try {
            FileInputStream is = new FileInputStream(f);

            Bitmap bmp;
            if (maxLength > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                is.close();

                // Integer ratio of the shorter side to the limit: 4000x3000 with maxLength 1000
                // gives 3, while 1500x1000 gives 1 and skips the sampled pass.
                int scale = Math.min(options.outWidth, options.outHeight) / maxLength;
                if (scale >= 2) {
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    options.inDither = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    is = new FileInputStream(f);
                    // the sampled result is not used; the full image is decoded below
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();
                }
                is = new FileInputStream(f);
                try {
                    // The full-resolution image is decoded here whatever the scale was, so memory
                    // use follows the source size.
                    bmp = BitmapFactory.decodeStream(is);
                } catch (Throwable t) {
                    try {
                        is.close();
                    } catch (Throwable t2) {
                        t2.printStackTrace();
                    }
                    throw t;
                }
                if (bmp != null) {
                    try {
                        // Both axes use the same factor, so the aspect ratio holds: 4000x3000 with
                        // maxLength 1000 scales by 1000/3000 to about 1333x1000. Images whose
                        // shorter side is already within the limit are returned as decoded.
                        int side = Math.min(bmp.getWidth(), bmp.getHeight());

                        if (side > maxLength) {
                            float sx = maxLength / (float) side;
                            float sy = maxLength / (float) side;
                            Matrix m = new Matrix();
                            m.postScale(sx, sy);
                            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);

                        }
                    } catch (Throwable t) {
                        // If scaling fails, the unscaled bitmap is returned.
                        t.printStackTrace();
                        return bmp;
                    }

                }
                try {
                    is.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                bmp = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            return bmp;
        } catch (Throwable e) {
            // Catching Throwable also turns an OutOfMemoryError from a large decode into a null
            // result.
            e.printStackTrace();
            return null;
        }
    }


    public static boolean isLowMemoryDevice(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is the per-app heap limit in megabytes, so 32 MB or less counts as low; a
        // missing service counts as not low.
        return activityManager != null && activityManager.getMemoryClass() <= 32;
    }

    /**
     * Crops to the smallest rectangle holding every pixel not equal to Color.TRANSPARENT, which is
     * 0, so a pixel with zero alpha but non-zero color still counts as content. The left column is
     * found first, then the top row, then the right column and bottom row from the far edges, each
     * scan limited to the area already found. A bitmap with no content keeps the defaults and
     * comes back at full size.
     */
    public static Bitmap trimTransparentBorder(Bitmap resultBitmap) {
        final int len = resultBitmap.getHeight() * resultBitmap.getWidth();
        int[] pixels = new int[len];
        resultBitmap.getPixels(pixels, 0, resultBitmap.getWidth(), 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
        int firstX = 0, firstY = 0;
        int lastX = resultBitmap.getWidth(), lastY = resultBitmap.getHeight();
        leftLoop:
        for (int x = 0; x < resultBitmap.getWidth(); x++) {
            for (int y = 0; y < resultBitmap.getHeight(); y++) {
                if (pixels[x + (y * resultBitmap.getWidth())] != Color.TRANSPARENT) {
                    firstX = x;
                    break leftLoop;
                }
            }
        }

        topLoop:
        for (int y = 0; y < resultBitmap.getHeight(); y++) {
            for (int x = firstX; x < resultBitmap.getWidth(); x++) {
                if (pixels[x + (y * resultBitmap.getWidth())] != Color.TRANSPARENT) {
                    firstY = y;
                    break topLoop;
                }
            }
        }

        rightLoop:
        for (int x = resultBitmap.getWidth() - 1; x >= firstX; x--) {
            for (int y = resultBitmap.getHeight() - 1; y >= firstY; y--) {
                if (pixels[x + (y * resultBitmap.getWidth())] != Color.TRANSPARENT) {
                    // End bounds are exclusive, hence the +1: content in columns 2 to 5 and rows 3
                    // to 7 of a 10x10 bitmap gives firstX 2, lastX 6, firstY 3, lastY 8 and a 4x5
                    // result.
                    lastX = x + 1;
                    break rightLoop;
                }
            }
        }

        bottomLoop:
        for (int y = resultBitmap.getHeight() - 1; y >= firstY; y--) {
            for (int x = resultBitmap.getWidth() - 1; x >= firstX; x--) {
                if (pixels[x + (y * resultBitmap.getWidth())] != Color.TRANSPARENT) {
                    lastY = y + 1;
                    break bottomLoop;
                }
            }
        }

        return Bitmap.createBitmap(resultBitmap, firstX, firstY, lastX - firstX, lastY - firstY);
    }

    /**
     * Reads through the ContentResolver and returns null for a null URI or any failure. Unlike
     * CreateFilePathBitmap it only subsamples and never rescales afterwards.
     */
    public static Bitmap CreateURIBitmap(Context context, Uri bitmapPath, int maxsize, boolean crop) {
        if (bitmapPath == null) {
            return null;
        }
        InputStream is = null;
        Bitmap bmp;
        try {
            is = context.getContentResolver().openInputStream(bitmapPath);
            if (maxsize > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                is.close();
                // BitmapFactory rounds inSampleSize down to a power of two, so 4000x3000 with
                // maxsize 1000 gives scale 3 but decodes at 2000x1500.
                int scale = Math.min(options.outWidth, options.outHeight) / maxsize;
                if (scale >= 2) {
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    options.inDither = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    is = context.getContentResolver().openInputStream(bitmapPath);
                    try {
                        bmp = BitmapFactory.decodeStream(is, null, options);
                    } catch (Throwable ignore) {
                        // An error in the sampled decode gives null rather than falling back to a
                        // full-size decode.
                        bmp = null;
                    }
                } else {
                    is = context.getContentResolver().openInputStream(bitmapPath);
                    // Below a ratio of 2 the image is decoded at full size from a fresh stream,
                    // since the bounds pass has used up the first.
                    bmp = BitmapFactory.decodeStream(is);
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            } else {
                // With maxsize zero or less the first stream is decoded directly, as no bounds
                // pass has read from it.
                try {
                    bmp = BitmapFactory.decodeStream(is);
                } catch (Throwable t) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Throwable t2) {
                            t2.printStackTrace();
                        }
                    }
                    throw t;
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            return bmp;
        } catch (
                Throwable e) {
            e.printStackTrace();
            return null;
        }

    }


}
