/*
 * Carries one template's data as a Serializable value with five string fields and seven int
 * fields, readable only through getters. The constructor sets every string to empty text, while
 * the ints keep Java's default of zero.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker;

import java.io.Serializable;

public class TemplateModel implements Serializable {

    private String id, turl, zurl, vurl;
    private int vsecond, w, h, hide, premium, views, order;
    private String size;

    /**
     * Empty strings let callers use any string getter without a null check.
     */
    public TemplateModel() {
        id = "";
        turl = "";
        zurl = "";
        vurl = "";
        size = "";

    }

    public String getTurl() {
        return turl;
    }

    public String getZurl() {
        return zurl;
    }

    public String getVurl() {
        return vurl;
    }

    public String getSize() {
        return size;
    }

    public String getId() {
        return id;
    }

    public int getVsecond() {
        return vsecond;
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
