/*
 * Serializable record of a video's id, a data string and a title, all set by the constructor.
 */
package com.fenbeza.anniversaryslideshowmaker;

import java.io.Serializable;

public class VideoData implements Serializable {
    public long Id;
    public String Data;
    public String Title;


    public VideoData(long id, String data, String title) {
        Id = id;
        Data = data;
        Title = title;

    }
}
