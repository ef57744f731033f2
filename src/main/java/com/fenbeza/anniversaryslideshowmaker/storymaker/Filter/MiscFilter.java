package com.fenbeza.anniversaryslideshowmaker.storymaker.Filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import java.util.Random;

/**
 * Filters drawn with Canvas. Each returns a new bitmap and leaves its inputs as they are.
 */
public class MiscFilter {

    /**
     * Draws layer over base, stretched to base's size, at the given opacity (0..1) and in the
     * given mode; a null mode draws it plainly.
     */
    public static Bitmap getBlendedBitmap(Bitmap base, Bitmap layer, PorterDuff.Mode mode, float opacity) {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(255 * opacity));
        if (mode != null) {
            paint.setXfermode(new PorterDuffXfermode(mode));
        }
        new Canvas(result).drawBitmap(layer, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }

    /**
     * Darkens the edges: black rises from clear at the centre to amplitude (0..1) at the corners.
     */
    public static Bitmap getVignettedBitmap(Bitmap bitmap, float amplitude) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        float centerX = result.getWidth() / 2f, centerY = result.getHeight() / 2f;
        Paint paint = new Paint();
        paint.setShader(new RadialGradient(centerX, centerY, (float) Math.hypot(centerX, centerY),
                Color.TRANSPARENT, Color.argb(Math.round(255 * amplitude), 0, 0, 0), Shader.TileMode.CLAMP));
        new Canvas(result).drawPaint(paint);
        return result;
    }

    /**
     * Random noise of the given size, in colour or in greys.
     */
    public static Bitmap getRandomColoredImage(boolean colored, int width, int height) {
        Random random = new Random();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = random.nextInt(256);
            pixels[i] = colored ? (0xff000000 | random.nextInt(0x1000000)) : Color.rgb(grey, grey, grey);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap getBlackWhiteBitmap(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
