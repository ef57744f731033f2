/*
 * Holds one MediaStore video row as built by StatusFragment.GetArrayList: id, duration, size,
 * path, title, bucket and display names, plus its content Uri.
 */
package com.fenbeza.anniversaryslideshowmaker;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class VideosData implements Serializable {

    public long Id;
    public long Duration;
    public int Height, Width;
    public String _Data, Title, Bucket_name, Display_name;
    public transient Uri VideoUri;

    // Uri is not Serializable, so VideoUri travels as its string.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(VideoUri == null ? null : VideoUri.toString());
    }

    /**
     * Reads in the order writeObject wrote: default fields first, then the Uri string, with a null
     * string turned back into a null Uri.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String uri = (String) in.readObject();
        VideoUri = uri == null ? null : Uri.parse(uri);
    }
}
