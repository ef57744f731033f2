package com.fenbeza.anniversaryslideshowmaker;

import android.net.Uri;

import java.io.Serializable;

/**
 * One MediaStore video row, filled by StatusFragment.GetArrayList from its projection columns.
 */
public class VideosData implements Serializable {

    public long Id;
    public long Duration;
    public int Height, Width;
    public String _Data, Title, Bucket_name, Display_name;
    public Uri VideoUri;
}
