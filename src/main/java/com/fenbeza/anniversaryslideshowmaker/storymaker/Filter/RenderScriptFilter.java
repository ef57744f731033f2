package com.fenbeza.anniversaryslideshowmaker.storymaker.Filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Matrix3f;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicColorMatrix;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.renderscript.ScriptIntrinsicLUT;
import android.renderscript.Type;

/**
 * RenderScript filters for PhotoFilter and the Surge animation. Each returns a new bitmap and
 * leaves its input as it is. Call destroy() when done.
 */
public class RenderScriptFilter {

    private RenderScript renderScript;

    public RenderScriptFilter(Context context) {
        renderScript = RenderScript.create(context);
    }

    /**
     * The LUT image is a strip of square slices, one for each blue level from left to right, in
     * which x is red and y is green. For example, a 16-level cube is a 256x16 image.
     */
    public Allocation get3dLutCube(Bitmap lut) {
        int size = lut.getHeight();
        int[] pixels = new int[size * size * size];
        lut.getPixels(pixels, 0, size * size, 0, 0, size * size, size);

        int[] cube = new int[pixels.length];
        for (int blue = 0; blue < size; blue++)
            for (int green = 0; green < size; green++)
                for (int red = 0; red < size; red++) {
                    int color = pixels[green * size * size + blue * size + red];
                    // ARGB to the RGBA byte order of U8_4.
                    cube[(blue * size + green) * size + red] = (color & 0xff00ff00) | ((color >> 16) & 0xff) | ((color & 0xff) << 16);
                }

        Type type = new Type.Builder(renderScript, Element.U8_4(renderScript)).setX(size).setY(size).setZ(size).create();
        Allocation allocation = Allocation.createTyped(renderScript, type);
        allocation.copyFromUnchecked(cube);
        return allocation;
    }

    public Bitmap get3dLutFilteredBitmap(Bitmap bitmap, Allocation lutCube) {
        ScriptIntrinsic3DLUT script = ScriptIntrinsic3DLUT.create(renderScript, Element.U8_4(renderScript));
        script.setLUT(lutCube);
        return run(script, bitmap);
    }

    /**
     * radius is in pixels, from above 0 up to 25.
     */
    public Bitmap getBlurredBitmap(Bitmap bitmap, float radius) {
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setRadius(radius);
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        script.setInput(input);
        Bitmap result = run(script, bitmap);
        input.destroy();
        return result;
    }

    /**
     * A gradient map: each pixel's luminance picks an entry of the tables, alpha at 0-255, red at
     * 256-511, green at 512-767 and blue at 768-1023.
     */
    public Bitmap getBitmapApplyingColorMap(Bitmap bitmap, int[] colorMap) {
        ScriptIntrinsicColorMatrix grey = ScriptIntrinsicColorMatrix.create(renderScript, Element.U8_4(renderScript));
        grey.setGreyscale();
        Bitmap greyBitmap = run(grey, bitmap);

        ScriptIntrinsicLUT script = ScriptIntrinsicLUT.create(renderScript, Element.U8_4(renderScript));
        for (int i = 0; i < 256; i++) {
            script.setAlpha(i, colorMap[i]);
            script.setRed(i, colorMap[256 + i]);
            script.setGreen(i, colorMap[512 + i]);
            script.setBlue(i, colorMap[768 + i]);
        }
        Bitmap result = run(script, greyBitmap);
        greyBitmap.recycle();
        return result;
    }

    /**
     * amount is a percentage: 50 raises the saturation by half.
     */
    public Bitmap getBitmapApplyingVibrance(Bitmap bitmap, float amount) {
        ScriptIntrinsicColorMatrix script = ScriptIntrinsicColorMatrix.create(renderScript, Element.U8_4(renderScript));
        float s = 1 + amount / 100f;
        // Saturation matrix around the luminance weights 0.299, 0.587 and 0.114.
        float r = 0.299f * (1 - s), g = 0.587f * (1 - s), b = 0.114f * (1 - s);
        script.setColorMatrix(new Matrix3f(new float[]{r + s, r, r, g, g + s, g, b, b, b + s}));
        return run(script, bitmap);
    }

    /**
     * amount is the weight of the four neighbours taken off each pixel, e.g. 0.15.
     */
    public Bitmap getSharpBitmap(Bitmap bitmap, float amount) {
        ScriptIntrinsicConvolve3x3 script = ScriptIntrinsicConvolve3x3.create(renderScript, Element.U8_4(renderScript));
        script.setCoefficients(new float[]{0, -amount, 0, -amount, 1 + 4 * amount, -amount, 0, -amount, 0});
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        script.setInput(input);
        Bitmap result = run(script, bitmap);
        input.destroy();
        return result;
    }

    public void destroy() {
        renderScript.destroy();
    }

    /**
     * Runs the kernel over the bitmap into a copy of it. Scripts with their own input (blur,
     * convolution) read that one.
     */
    private Bitmap run(Script script, Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, result);
        if (script instanceof ScriptIntrinsicBlur) ((ScriptIntrinsicBlur) script).forEach(output);
        else if (script instanceof ScriptIntrinsicConvolve3x3) ((ScriptIntrinsicConvolve3x3) script).forEach(output);
        else if (script instanceof ScriptIntrinsic3DLUT) ((ScriptIntrinsic3DLUT) script).forEach(input, output);
        else if (script instanceof ScriptIntrinsicLUT) ((ScriptIntrinsicLUT) script).forEach(input, output);
        else ((ScriptIntrinsicColorMatrix) script).forEach(input, output);
        output.copyTo(result);
        input.destroy();
        output.destroy();
        script.destroy();
        return result;
    }
}
