/*
 * Each query, delete or openFile rebuilds an in-memory SQLite table from the files under external
 * storage and then runs the caller's projection, selection and sort on it. The Uri's second path
 * segment chooses which extension list is scanned, and an item Uri adds an id condition. Ids come
 * from a hash of the absolute path, so the id that insert returns equals the one later queries
 * give the same file. delete and openFile go through query, so they see exactly the same index.
 */
package com.fenbeza.anniversaryslideshowmaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The media provider that Robolectric lacks: it answers MediaStore image, video and audio queries
 * from the files under external storage, as the device's media scanner would index them. Each
 * query indexes the files again into an in-memory table and runs the caller's SQL on it.
 */
public class TestMediaProvider extends ContentProvider {

    /**
     * index tells these lists apart by identity to choose the mime prefix, so kind must return
     * these very arrays.
     */
    static final String[] IMAGE = {"jpg", "jpeg", "png", "webp", "gif", "bmp"};
    static final String[] VIDEO = {"mp4", "3gp", "mkv", "webm"};
    static final String[] AUDIO = {"mp3", "m4a", "aac", "wav", "ogg"};
    private static final String COLUMNS = "_id INTEGER, _data TEXT, title TEXT, _display_name TEXT, bucket_id TEXT,"
            + " bucket_display_name TEXT, date_modified INTEGER, date_added INTEGER, datetaken INTEGER, _size INTEGER,"
            + " mime_type TEXT, duration INTEGER, width INTEGER, height INTEGER, artist TEXT, album TEXT";

    @Override
    public boolean onCreate() {
        return true;
    }

    static String[] kind(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String type = segments.size() > 1 ? segments.get(1) : "";
        return type.equals("images") ? IMAGE : type.equals("video") ? VIDEO : type.equals("audio") ? AUDIO : null;
    }

    /**
     * Masking the sign bit gives an id from 0 to 2^31-1; one path always gets the same id, but two
     * paths with the same String hash share one.
     */
    public static long idOf(String path) {
        return path.hashCode() & 0x7fffffffL;
    }

    // One query indexes at a time: Robolectric's native decoder aborts the process when two threads
    // make its first decodes together.
    private synchronized SQLiteDatabase index(Uri uri) {
        // A fresh in-memory database per call means files added or removed between queries show up
        // at once.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (" + COLUMNS + ")");
        String[] extensions = kind(uri);
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), extensions, files);
        for (File f : files) {
            ContentValues v = new ContentValues();
            String name = f.getName();
            v.put("_id", idOf(f.getAbsolutePath()));
            v.put("_data", f.getAbsolutePath());
            // Only the last extension is dropped: "trip.v2.jpg" gives the title "trip.v2".
            v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            v.put("_display_name", name);
            // The parent path is lowercased before hashing, so folder paths differing only in case
            // share one bucket_id.
            v.put("bucket_id", String.valueOf(f.getParentFile().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
            v.put("bucket_display_name", f.getParentFile().getName());
            // date_modified and date_added are in seconds, while datetaken keeps milliseconds.
            v.put("date_modified", f.lastModified() / 1000);
            v.put("date_added", f.lastModified() / 1000);
            v.put("datetaken", f.lastModified());
            v.put("_size", f.length());
            // "clip.MP4" gives ext "mp4" and mime "video/mp4"; "song.mp3" is mapped to
            // "audio/mpeg".
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            v.put("mime_type", (extensions == IMAGE ? "image/" : extensions == VIDEO ? "video/" : "audio/") + (ext.equals("mp3") ? "mpeg" : ext));
            // Decoding bounds only gives width and height without allocating pixels.
            if (extensions == IMAGE) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), o);
                v.put("width", o.outWidth);
                v.put("height", o.outHeight);
            } else {
                // Audio and video get duration and size from probe; values it can't read are left
                // out, so those columns stay null.
                probe(f, v);
            }
            db.insert("files", null, v);
        }
        return db;
    }

    private static void collect(File dir, String[] extensions, List<File> out) {
        File[] children = dir.listFiles();
        // listFiles returns null for a path that is not a readable directory; a null extension
        // list from kind stops the walk too.
        if (children == null || extensions == null) return;
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, extensions, out);
            } else {
                // Names are lowercased first, so "PHOTO.JPG" matches "jpg".
                String name = f.getName().toLowerCase(Locale.ROOT);
                for (String ext : extensions) {
                    if (name.endsWith("." + ext)) out.add(f);
                }
            }
        }
    }

    /** Duration and size of a media file, read with Debian's ffprobe; a file it can't read (empty, half written) has none. */
    private static void probe(File f, ContentValues v) {
        String out;
        try {
            out = AppHarness.runText("ffprobe", "-v", "quiet", "-show_entries", "format=duration:stream=width,height",
                    "-of", "default=noprint_wrappers=1", f.getAbsolutePath());
        } catch (AssertionError e) {
            return;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (String line : out.split("\n")) {
            String[] kv = line.split("=");
            // Lines that are not exactly key=value, and "N/A" values, are skipped;
            // "duration=12.3456" becomes 12346 ms.
            if (kv.length != 2 || kv[1].equals("N/A")) continue;
            if (kv[0].equals("duration")) v.put("duration", Math.round(Double.parseDouble(kv[1]) * 1000));
            // With several streams, each later width or height line overwrites the earlier one.
            if (kv[0].equals("width") || kv[0].equals("height")) v.put(kv[0], Integer.parseInt(kv[1]));
        }
    }

    /**
     * An item Uri such as .../images/media/42 has four segments; parseId reads 42, and the
     * caller's selection is wrapped in parentheses so that an OR inside it can't bypass the id
     * condition.
     */
    private static String withId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) return selection;
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return index(uri).query("files", projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The file is already on disk, so the scanner only names it. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The path-derived id is the same one index gives this file, so a query by the returned
        // Uri finds the file once it exists.
        return ContentUris.withAppendedId(uri, idOf(values.getAsString("_data")));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        // Rows are chosen with the caller's selection; only files actually removed from disk are
        // counted, and the next query no longer lists them.
        try (Cursor c = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                if (new File(c.getString(0)).delete()) deleted++;
            }
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed, and 0 rows are reported.
        return 0;
    }

    /** Opens the file of a media item Uri for reading, as a picker's answer is read. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            // An empty result means no such item; otherwise the first row's path is opened
            // read-only, whatever mode was requested.
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
