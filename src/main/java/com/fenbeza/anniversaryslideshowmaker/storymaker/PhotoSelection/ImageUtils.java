package com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Decoding and fitting of the selected photos.
 */
public class ImageUtils {

    /**
     * The whole image at its full size, or null when the file cannot be decoded.
     */
    public static Bitmap loadBitmapFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, float scale, float rotation) {
        return transformBitmap(bitmap, width, height, scale, rotation);
    }

    /**
     * A new transparent width x height bitmap with the whole image fitted inside it, centred and
     * uncropped, then scaled by scale and turned by rotation degrees about the centre. Example: a
     * 1280x960 image in 640x640 at scale 1 is drawn 640x480 from y 80.
     */
    public static Bitmap transformBitmap(Bitmap bitmap, int width, int height, float scale, float rotation) {
        float fit = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()) * scale;
        Matrix matrix = new Matrix();
        matrix.postScale(fit, fit);
        matrix.postTranslate((width - bitmap.getWidth() * fit) / 2f, (height - bitmap.getHeight() * fit) / 2f);
        matrix.postRotate(rotation, width / 2f, height / 2f);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
