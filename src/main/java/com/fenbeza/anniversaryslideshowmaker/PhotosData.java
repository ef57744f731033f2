/*
 * Holds one image row read from the MediaStore and stays Java-serializable by writing PhotoUri,
 * which is transient, as a string.
 */
package com.fenbeza.anniversaryslideshowmaker;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PhotosData implements Serializable {
    public long Id;
    public String Title;
    public String Bucket_name;
    public String _Data;
    public String Display_name;
    public transient Uri PhotoUri;
    public int Height;
    /**
     * Width of 0 makes the grid tile square.
     */
    public int Width;

    // Uri is not Serializable, so PhotoUri travels as its string.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(PhotoUri == null ? null : PhotoUri.toString());
    }

    /**
     * Reads back in write order, default fields first and then the URI string; a null string
     * restores a null PhotoUri.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String uri = (String) in.readObject();
        PhotoUri = uri == null ? null : Uri.parse(uri);
    }
}
