package com.fenbeza.anniversaryslideshowmaker.photoframe;

import java.io.Serializable;

/**
 * Holds the frame ID and zip URL of the tapped frame; openFrame reads both to build the local
 * folder and the download.
 */
public class FrameDetails implements Serializable {
    String FrameID;
    String ZipURLs;

    public String getFrameID() {
        return FrameID;
    }

    public void setFrameID(String frameID) {
        FrameID = frameID;
    }


    public String getZipURLs() {
        return ZipURLs;
    }

    public void setZipURLs(String zipURLs) {
        ZipURLs = zipURLs;
    }

}
