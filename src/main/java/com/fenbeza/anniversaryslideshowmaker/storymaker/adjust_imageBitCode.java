/*
 * The bitcode of the adjust_image RenderScript kernel for ScriptC_adjust_image, for 32- and 64-bit
 * devices. It holds none, as nothing in the app creates ScriptC_adjust_image.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker;

public class adjust_imageBitCode {

    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
