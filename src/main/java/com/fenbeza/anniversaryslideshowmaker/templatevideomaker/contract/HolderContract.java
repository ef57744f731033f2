package com.fenbeza.anniversaryslideshowmaker.templatevideomaker.contract;

/**
 * The type AdapterImageSelection takes its listener as; VideoMakerHolder implements it and the
 * adapter casts back to reach the editor.
 */
public interface HolderContract {
}
