/*
 * Serializable value object that records the pixel width and height of one template image slot and
 * the file name its cropped image is saved under.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker.crop;

import java.io.Serializable;

public class ImageCropModel implements Serializable {
    public String img_name;
    public int height;
    public int width;

    public ImageCropModel(int height, String img_name, int width) {
        this.height = height;
        this.img_name = img_name;
        this.width = width;
    }
}
