package com.fenbeza.anniversaryslideshowmaker;

import android.net.Uri;

import java.io.Serializable;

/**
 * Fields hold one MediaStore image row as read by GetArrayList.
 */
public class PhotosData implements Serializable {
    public long Id;
    public String Title;
    public String Bucket_name;
    public String _Data;
    public String Display_name;
    public Uri PhotoUri;
    public int Height;
    public int Width;
}
