/*
 * Holds one frame entry as plain data: a string ID, thumbnail URL, zip URL and size label that
 * start as empty strings, and int width, height, hide and premium flags, view count and sort
 * order. The fields are exposed only through getters; the class has no setters.
 */
package com.fenbeza.anniversaryslideshowmaker.photoframe;

import java.io.Serializable;

public class FrameModel implements Serializable {

    private String id = "", turl = "", zurl = "", size = "";

    private int w, h, hide, premium, views, order;

    public String getTurl() {
        return turl;
    }

    public String getZUrl() {
        return zurl;
    }

    public String getSize() {
        return size;
    }

    public String getId() {
        return id;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public int getHide() {
        return hide;
    }

    public int getPremium() {
        return premium;
    }

    public int getViews() {
        return views;
    }

    public int getOrder() {
        return order;
    }
}
