package com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Builds the string maps that the album list and the photo grid show.
 */
public class PhotoAlbumFunction {

    /**
     * One row: "album_id", "album_name", "path", "timestamp" (seconds, the sort key), "date" (the
     * readable form) and "count" (photos in the album; null for a single photo).
     */
    public static HashMap<String, String> mappingInbox(String albumId, String albumName, String path,
                                                       String timestamp, String time, String count) {
        HashMap<String, String> map = new HashMap<>();
        map.put("album_id", albumId);
        map.put("album_name", albumName);
        map.put("path", path);
        map.put("timestamp", timestamp);
        map.put("date", time);
        map.put("count", count);
        return map;
    }

    /**
     * Seconds since 1970 as a local date, such as "05-03-2021 14:07". Throws on a value that is not
     * a number.
     */
    public static String converToTime(String timestamp) {
        long millis = Long.parseLong(timestamp) * 1000L;
        return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The number of images in the bucket, 0 when the query fails.
     */
    public static int getCount(Context context, Uri uri, String bucketId) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketId}, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }
}
