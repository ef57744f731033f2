/*
 * A plain Serializable bean for one template entry. Every field has a setter, but only the id, zip
 * URL, seconds and premium have getters, so those four are all that code outside this package can
 * read back.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker.model;

import java.io.Serializable;

/**
 * The tapped template's Firebase entry; openTemplate reads its id, zip URL, seconds and premium
 * flag to download it and open the editor.
 */
public class VideoDetails implements Serializable {
    /**
     * The fields are package-private, so code in this package can read them without the accessors.
     */
    String VideoID;
    String ThumbURLs;
    String VideoURLs;
    String ZipURLs;
    int VideoSecond;
    int Width;
    int Height;
    int Hide;
    int Premium;

    public String getVideoID() {
        return VideoID;
    }

    public void setVideoID(String videoID) {
        VideoID = videoID;
    }

    public void setThumbURLs(String thumbURLs) {
        ThumbURLs = thumbURLs;
    }

    public void setVideoURLs(String videoURLs) {
        VideoURLs = videoURLs;
    }

    public String getZipURLs() {
        return ZipURLs;
    }

    public void setZipURLs(String zipURLs) {
        ZipURLs = zipURLs;
    }

    public int getVideoSecond() {
        return VideoSecond;
    }

    public void setVideoSecond(int videoSecond) {
        VideoSecond = videoSecond;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public void setHide(int hide) {
        Hide = hide;
    }

    public int getPremium() {
        return Premium;
    }

    public void setPremium(int premium) {
        Premium = premium;
    }
}
