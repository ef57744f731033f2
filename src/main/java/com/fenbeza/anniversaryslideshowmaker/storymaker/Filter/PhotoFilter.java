/*
 * Turns a numeric filter id into a chain of image operations and applies it to one bitmap or a
 * batch. getFilteredBitmaps allocates the shared resultBitmaps array, then each preset calls one
 * or more perform helpers: the first step reads the input array and each later step reads
 * resultBitmaps, so it works on the previous step's output. The helpers pass per-image work to
 * RenderScriptFilter (LUT, color map, blur, sharpening, vibrance) or MiscFilter (blend, vignette,
 * noise, black and white). Because resultBitmaps is an instance field, one call must finish before
 * another starts on the same instance, and destroy comes after the last call.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.renderscript.Allocation;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class PhotoFilter {

    private BitmapOperation bitmapOperation;
    private RenderScriptFilter renderScriptFilter;
    /**
     * Output array of the current getFilteredBitmaps call, indexed like the input and returned
     * from it; helpers fill it by index. Each call replaces it with a fresh array, or with the
     * input array itself for pass-through ids.
     */
    private Bitmap[] resultBitmaps;

    public PhotoFilter(Context context) {

        renderScriptFilter = new RenderScriptFilter(context);
        bitmapOperation = new BitmapOperation(context);
    }

    public Bitmap getFilteredBitmap(int filterId, int styleId, Bitmap image) {
        return getFilteredBitmap(filterId, styleId, image, 1f);
    }

    /**
     * Id 0 returns the input untouched; other ids filter the image as a one-element batch. At
     * opacity 1 or more the filtered bitmap is returned as is; below 1, e.g. 0.4, it goes to
     * getBlendedBitmap together with the original, a null mode and that opacity.
     */
    public Bitmap getFilteredBitmap(int filterId, int styleId, Bitmap image, float opacity) {

        if (filterId == 0) {
            return image;
        }

        Bitmap filteredBitmap = getFilteredBitmaps(filterId, styleId, new Bitmap[]{image})[0];

        if (opacity >= 1) {
            return filteredBitmap;
        }

        Bitmap resultBitmap = MiscFilter.getBlendedBitmap(image, filteredBitmap, null, opacity);

        // The intermediate is freed only when it is neither the returned bitmap nor the caller's
        // input; pass-through ids such as 7 return the input itself, which must stay alive for the
        // caller.
        if (filteredBitmap != resultBitmap && filteredBitmap != image) {
            filteredBitmap.recycle();
        }

        return resultBitmap;
    }

    /**
     * Ids 0, 7, 18 and any unknown id return the input array itself, so the result then shares the
     * caller's array. Presets with several steps depend on their order: case 5 vignettes the LUT
     * output, and case 4 blends each original with its own color-mapped version, because
     * performBlend pairs images[i] with resultBitmaps[i] when both arrays have the same length.
     */
    public Bitmap[] getFilteredBitmaps(int filterId, int styleId, Bitmap[] images) {

        resultBitmaps = new Bitmap[images.length];

        switch (filterId) {

            case 0:
                resultBitmaps = images;
                break;

            case 1:
                perform3dLut(images, R.drawable.lut_fuji_etarna_250_kodak_2395);
                break;

            case 2:
                perform3dLut(images, R.drawable.lut_fuji_etarna_250_fuji_3510);
                break;

            case 3:
                perform3dLut(images, R.drawable.lut_soft_warming_look);
                break;

            case 4:
                performColorMap(images, R.drawable.grad_black_white);
                performBlend(images, resultBitmaps, PorterDuff.Mode.OVERLAY, 0.5f);
                break;

            case 5:
                perform3dLut(images, R.drawable.lut_vintage);
                performVignette(resultBitmaps, 0.3f);
                break;

            case 6:
                perform3dLut(images, R.drawable.lut_faded);
                break;

            // No filter of its own: the input array is returned, as for unknown ids.
            case 7:
                resultBitmaps = images;
                break;

            case 8:
                perform3dLut(images, R.drawable.lut_crisp_winter);
                break;

            case 9:
                perform3dLut(images, R.drawable.lut_wintage);
                performBlend(images, resultBitmaps, null, 0.7f);
                break;

            case 10:
                perform3dLut(images, R.drawable.lut_retro_02);
                break;

            case 11:
                perform3dLut(images, R.drawable.lut_retro_01);
                break;

            case 12:
                perform3dLut(images, R.drawable.lut_deluts_armchair);
                break;

            case 13:
                performColorMap(images, R.drawable.grad_white_ton);
                performBlend(images, resultBitmaps, PorterDuff.Mode.SCREEN, 0.5f);
                break;

            case 14:
                performColorMap(images, R.drawable.grad_black_white);
                break;

            case 15:
                // Three chained steps: a grain overlay on the originals, a 1.2 blur of that
                // result, then a black-and-white pass over the blurred images.
                performNoise(images, 15);
                performBlur(resultBitmaps, 1.2f);
                performBlackAndWhite(resultBitmaps);
                break;

            case 16:
                performColorMap(images, R.drawable.grad_1971);
                performBlend(images, resultBitmaps, null, 0.6f);
                break;

            case 17:
                performColorMap(images, R.drawable.grad_fashion);
                performBlend(images, resultBitmaps, PorterDuff.Mode.OVERLAY, 0.6f);
                break;

            // No filter of its own: the input array is returned, as for unknown ids.
            case 18:
                resultBitmaps = images;
                break;

            case 19:
                perform3dLut(images, R.drawable.lut_japanese_50);
                performBlend(images, resultBitmaps, null, 0.5f);
                break;

            case 20:
                perform3dLut(images, R.drawable.lut_foggynight);
                break;

            case 21:
                perform3dLut(images, R.drawable.lut_futuristic);
                break;

            case 22:
                perform3dLut(images, R.drawable.lut_late_sunset);
                break;

            case 23:
                perform3dLut(images, R.drawable.lut_moonlight);
                performBlend(images, resultBitmaps, null, 0.8f);
                break;

            case 24:
                performVibrance(images, 50);
                break;

            case 25:
                perform3dLut(images, R.drawable.lut_fuji_neopan_1600);
                performSharpening(resultBitmaps, 0.15f);
                break;

            case 26:
                perform3dLut(images, R.drawable.lut_face_and_color_correction);
                break;

            case 27:
                performColorMap(images, R.drawable.grad_duotone);
                break;

            case 28:
                // Here the order is reversed: the drawable is overlaid first, and the LUT is then
                // applied to the blended result read back from resultBitmaps.
                performBlend(images, R.drawable.lut_perpetua_grad, PorterDuff.Mode.OVERLAY, 0.3f);
                perform3dLut(resultBitmaps, R.drawable.lut_perpetua);
                break;

            case 29:
                perform3dLut(images, R.drawable.lut_mountain);
                performSharpening(resultBitmaps, 0.15f);
                performVignette(resultBitmaps, 0.3f);
                break;

            case 30:
                perform3dLut(images, R.drawable.lut_hipster);
                performSharpening(resultBitmaps, 0.15f);
                break;

            case 31:
                perform3dLut(images, R.drawable.lut_pastel_v2);
                break;

            case 32:
                perform3dLut(images, R.drawable.lut_mellow);
                break;

            case 33:
                perform3dLut(images, R.drawable.lut_light_and_dark);
                break;

            case 34:
                perform3dLut(images, R.drawable.lut_bright_white);
                performSharpening(resultBitmaps, 0.15f);
                break;

            case 35:
                perform3dLut(images, R.drawable.lut_forest);
                performSharpening(resultBitmaps, 0.15f);
                break;

            case 36:
                perform3dLut(images, R.drawable.lut_campfire_filter);
                break;

            case 37:
                perform3dLut(images, R.drawable.lut_splittone);
                break;

            case 38:
                perform3dLut(images, R.drawable.lut_sepiatone);
                break;

            case 39:
                performColorMap(images, R.drawable.grad_coffe_tune);
                break;

            case 40:
                perform3dLut(images, R.drawable.lut_painting_filter);
                break;

            case 41:
                // Cases 41 to 48 blend a fixed drawable over each photo; the resource overload
                // stretches that drawable to the first photo's size.
                performBlend(images, R.drawable.blend_mid_gen_color, PorterDuff.Mode.OVERLAY, 0.4f);
                break;

            case 42:
                performBlend(images, R.drawable.blend_color_spreed, PorterDuff.Mode.SCREEN, 0.5f);
                break;

            case 43:
                perform3dLut(images, R.drawable.lut_tension_green);
                break;

            case 44:
                performBlend(images, R.drawable.blend_huecolor1, PorterDuff.Mode.OVERLAY, 0.5f);
                break;

            case 45:
                performBlend(images, R.drawable.blend_huecolor2, PorterDuff.Mode.OVERLAY, 0.5f);
                break;

            case 46:
                performBlend(images, R.drawable.blend_huecolor3, PorterDuff.Mode.OVERLAY, 0.5f);
                break;

            case 47:
                performBlend(images, R.drawable.blend_hue_color, PorterDuff.Mode.OVERLAY, 0.5f);
                break;

            case 48:
                performBlend(images, R.drawable.blend_huecolor5, PorterDuff.Mode.OVERLAY, 0.5f);
                break;

            case 49:
                performColorMap(images, R.drawable.grad_duotone_3);
                break;

            case 50:
                performColorMap(images, R.drawable.grad_duotone_7);
                break;

            case 51:
                performColorMap(images, R.drawable.grad_duotone_2);
                break;

            case 52:
                performColorMap(images, R.drawable.grad_duotone_4);
                break;

            case 53:
                performColorMap(images, R.drawable.grad_duotone_6);
                break;

            case 54:
                performColorMap(images, R.drawable.grad_duotone_5);
                break;

            case 55:
                performColorMap(images, R.drawable.grad_duotone_8);
                break;

            default:
                resultBitmaps = images;
                break;
        }

        return resultBitmaps;
    }

    /**
     * Loads the LUT image and builds its cube allocation once, reuses them for every image in the
     * batch, and frees both only after the loop, since each filtered image needs the allocation.
     * images may be resultBitmaps itself, as in case 28; element i is read before its slot is
     * overwritten.
     */
    private void perform3dLut(Bitmap[] images, int lutId) {
        Bitmap lutBitmap = bitmapOperation.getBitmapFromResource(lutId);
        Allocation allocation = renderScriptFilter.get3dLutCube(lutBitmap);

        for (int count = 0; count < images.length; count++)
            resultBitmaps[count] = renderScriptFilter.get3dLutFilteredBitmap(images[count], allocation);

        lutBitmap.recycle();
        allocation.destroy();
    }

    private void performVignette(Bitmap[] images, float amplitude) {
        for (int count = 0; count < images.length; count++)
            resultBitmaps[count] = MiscFilter.getVignettedBitmap(images[count], amplitude);
    }

    /**
     * Loads a background drawable and stretches it to the size of images[0], so every image in the
     * batch is expected to share that size, and an empty array fails at images[0].
     * createScaledBitmap can return its source, so the original is recycled only when a new copy
     * was made. The single background is recycled after the blend loop has used it for all images.
     */
    private void performBlend(Bitmap[] images, int backgroundId, PorterDuff.Mode mode, float opacity) {
        Bitmap[] backgrounds = new Bitmap[1];
        Bitmap backgroundBitmap = bitmapOperation.getBitmapFromResource(backgroundId);

        if (images[0].getWidth() == backgroundBitmap.getWidth() && images[0].getHeight() == backgroundBitmap.getHeight()) {
            backgrounds[0] = backgroundBitmap;
        } else {
            Bitmap tempBitmap = Bitmap.createScaledBitmap(backgroundBitmap, images[0].getWidth(), images[0].getHeight(), true);
            if (tempBitmap != backgroundBitmap)
                backgroundBitmap.recycle();

            backgrounds[0] = tempBitmap;
        }

        performBlend(images, backgrounds, mode, opacity);
        backgrounds[0].recycle();
    }

    /**
     * Pairs each image with a background by cycling an index that wraps at backgrounds.length: one
     * background serves all images, an equal-length array pairs them one to one, and 3 images with
     * 2 backgrounds use backgrounds 0, 1, 0.
     */
    private void performBlend(Bitmap[] images, Bitmap[] backgrounds, PorterDuff.Mode mode, float opacity) {
        for (int i = 0, count = 0; i < images.length; i++) {
            resultBitmaps[i] = MiscFilter.getBlendedBitmap(images[i], backgrounds[count], mode, opacity);
            count++;
            if (count == backgrounds.length)
                count = 0;
        }
    }

    /**
     * Builds random color noise at half the first image's width and height and scales it back up,
     * so each noise pixel spreads over about a 2x2 block, e.g. a 1000x800 photo gets 500x400 noise
     * enlarged to 1000x800. The scaled noise is overlaid at 0.2 on every image and recycled
     * afterwards; the half-size copy is freed first if scaling made a new bitmap.
     */
    private void performNoise(Bitmap[] images, int sizeofgrains) {
        Bitmap halfSizeNoise = MiscFilter.getRandomColoredImage(false, images[0].getWidth() / 2, images[0].getHeight() / 2);  //Grain Size
        Bitmap noise = Bitmap.createScaledBitmap(halfSizeNoise, images[0].getWidth(), images[0].getHeight(), true);
        if (halfSizeNoise != noise)
            halfSizeNoise.recycle();

        for (int i = 0; i < images.length; i++) {
            resultBitmaps[i] = MiscFilter.getBlendedBitmap(images[i], noise, PorterDuff.Mode.OVERLAY, 0.2f); //Blend makes the look of noise
        }
        noise.recycle();
    }

    private void performBlur(Bitmap[] images, float amount) {
        for (int count = 0; count < images.length; count++)
            resultBitmaps[count] = renderScriptFilter.getBlurredBitmap(images[count], amount);
    }

    private void performBlackAndWhite(Bitmap[] images) {
        for (int count = 0; count < images.length; count++)
            resultBitmaps[count] = MiscFilter.getBlackWhiteBitmap(images[count]);
    }

    /**
     * Reads the gradient drawable into a 1024-entry table of four 256-entry planes: alpha at 0 to
     * 255, red at 256 to 511, then green and blue. Pixel i goes to slot i of each plane, so the
     * drawable must hold at most 256 pixels, such as a 256x1 strip; entries past its pixel count
     * stay 0. The table is built once and applied to every image.
     */
    private void performColorMap(Bitmap images[], int colorMapId) {
        Bitmap colorMapBitmap = bitmapOperation.getBitmapFromResource(colorMapId);
        int width = colorMapBitmap.getWidth();
        int height = colorMapBitmap.getHeight();
        int[] colorMap = new int[256 * 4];
        int[] pixels = new int[width * height];

        colorMapBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int alpha = Color.alpha(color);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            colorMap[i + (256 * 0)] = alpha;
            colorMap[i + (256 * 1)] = red;
            colorMap[i + (256 * 2)] = green;
            colorMap[i + (256 * 3)] = blue;
        }
        for (int count = 0; count < images.length; count++)
            resultBitmaps[count] = renderScriptFilter.getBitmapApplyingColorMap(images[count], colorMap);

        colorMapBitmap.recycle();
    }

    private void performVibrance(Bitmap[] images, float amount) {
        for (int count = 0; count < images.length; count++)
            resultBitmaps[count] = renderScriptFilter.getBitmapApplyingVibrance(images[count], amount);
    }

    private void performSharpening(Bitmap[] images, float amount) {
        for (int count = 0; count < images.length; count++)
            resultBitmaps[count] = renderScriptFilter.getSharpBitmap(images[count], amount);
    }

    /**
     * Releases the RenderScript-side filter; the LUT, color map, blur, vibrance and sharpening
     * helpers all go through it, so call this after the last filtering call.
     */
    public void destroy() {
        renderScriptFilter.destroy();
    }
}
