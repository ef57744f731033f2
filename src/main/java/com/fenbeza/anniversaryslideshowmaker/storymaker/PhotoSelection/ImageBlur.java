package com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with two passes of a box blur each way, close to a Gaussian blur.
 */
public class ImageBlur {

    /**
     * With canReuseInBitmap the pixels of the given bitmap, which must then be mutable, are
     * blurred in place and the same bitmap is returned; otherwise a blurred copy is returned and
     * the given bitmap stays as it is. A radius below 1 leaves the pixels as they are.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        Bitmap result = canReuseInBitmap ? bitmap : bitmap.copy(bitmap.getConfig(), true);
        if (radius < 1) return result;

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            // Rows into the buffer, then its columns back into the pixels.
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each of the lines (rows, or columns) over 2*radius+1 pixels, per channel, with a
     * running sum. Beyond the ends the edge pixel repeats. step is the distance between two pixels
     * of a line in the array and lineStep the distance between two lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[start + clamp(i, length) * step];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) ((a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window));
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
