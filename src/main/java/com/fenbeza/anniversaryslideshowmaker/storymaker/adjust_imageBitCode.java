/*
 * What the RenderScript compiler makes from adjust_image.rs for ScriptC_adjust_image: the kernel's
 * bitcode for 32- and 64-bit devices. No RenderScript compiler is here, so this is its plainest
 * form and holds no bitcode; nothing in the app creates ScriptC_adjust_image.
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
