/*
 * Lists the device's image albums in a ListView that slides up and down, and tracks which album
 * the user picked. load() cancels any running LoadInBackground thread, saves the list's scroll
 * state and starts a new thread. The thread queries MediaStore, builds one map per album with an
 * "All Photos" entry first, and posts the result to a Handler made on the thread that called
 * load(). There the adapter is swapped in, the scroll state restored and Listener.onAlbumsLoaded
 * fired. Row clicks update selectedAlbumId and selectedAlbumName, which AlbumListAdapter reads to
 * highlight the chosen row.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbeza.anniversaryslideshowmaker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PhotoAlbums {
    public Context context;
    public ListView listView;
    public ArrayList<HashMap<String, String>> photoAlbumList;
    private LoadInBackground loadInBackground;
    public Listener listener;
    public Parcelable listViewState;
    /**
     * True from load() until the posted result is applied or cancelLoading() runs; item clicks are
     * ignored while it is true.
     */
    public boolean albumLoading = false;
    public static String ALL_PHOTOS_ALBUM_ID = "all_photos_2147483647";
    public static String ALL_PHOTOS_ALBUM_NAME = "All Photos";
    /**
     * Starts true because the constructor parks the list below its own height before showing it.
     */
    private boolean hidden = true;
    public String selectedAlbumId = ALL_PHOTOS_ALBUM_ID;
    public String selectedAlbumName = ALL_PHOTOS_ALBUM_NAME;
    /**
     * Only stored and returned here; callers set and read it.
     */
    private boolean shouldBeHiddenIfNot = false;

    public PhotoAlbums(final Context context, final ListView listView, final Listener listener) {
        this.context = context;
        this.listView = listView;
        this.listener = listener;
        photoAlbumList = new ArrayList<>();
        // The list is kept invisible until its height is known after layout, then moved below its
        // visible area and faded in, so it never flashes in its shown position.
        listView.setAlpha(0);
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setY(listView.getHeight());
                listView.setAlpha(1);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click is only taken while no load is pending, so the selection always comes
                // from a finished list.
                if (!albumLoading) {
                    selectedAlbumId = photoAlbumList.get(position).get("album_id");
                    selectedAlbumName = photoAlbumList.get(position).get("album_name");
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    if (listener != null)
                        listener.onListItemClick(view, position, selectedAlbumId, selectedAlbumName);
                }
            }
        });
    }

    /**
     * Any earlier thread is cancelled first so only the newest result reaches the list.
     */
    public void load() {
        cancelLoading();
        listViewState = listView.onSaveInstanceState();
        loadInBackground = new LoadInBackground();
        loadInBackground.execute();
        // Set after start; the completion runnable that clears it is posted to this thread's
        // Handler, so on a looper thread it can only run after this method returns.
        albumLoading = true;
    }

    public void cancelLoading() {
        if (loadInBackground != null)
            loadInBackground.cancel();
        // Clears the flag at once, since a cancelled thread never posts its result.
        albumLoading = false;
    }

    public String getSelectedAlbumId() {
        return selectedAlbumId;
    }

    public String getSelectedAlbumName() {
        return selectedAlbumName;
    }

    public boolean shouldBeHiddenIfNot() {
        return shouldBeHiddenIfNot;
    }

    public void setShouldBeHiddenIfNot(boolean shouldBeHiddenIfNot) {
        this.shouldBeHiddenIfNot = shouldBeHiddenIfNot;
    }

    /**
     * Needs context to be an Activity holding R.id.album_toggle; otherwise the cast or lookup
     * fails.
     */
    public void show() {
        hidden = false;
        listView.animate().y(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
        ((Activity) context).findViewById(R.id.album_toggle).animate().rotation(0).setDuration(200).start();
    }

    public void hide() {
        hidden = true;
        // The extra 3 pixels push the list fully past its own height.
        listView.animate().y(listView.getHeight() + 3).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
        ((Activity) context).findViewById(R.id.album_toggle).animate().rotation(180).setDuration(200).start();
    }

    public boolean isHidden() {
        return hidden;
    }

    public interface Listener {
        void onAlbumsLoaded(int totalAlbumCount);

        void onListItemClick(View clicked, int position, String albumId, String albumName);
    }

    @SuppressWarnings("deprecation")
    private class LoadInBackground extends Thread {

        public ArrayList<HashMap<String, String>> contentList = new ArrayList<>();
        /**
         * Created in the field initializer, so it is bound to the looper of the thread calling
         * load(), and the result is applied there.
         */
        private Handler handler = new Handler();
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        public void execute() {
            start();
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String projection[] = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_MODIFIED};
            if (!isCancelled()) {
                ArrayList<String> albumIdList = new ArrayList<>();
                String orderBy = null;
                // No sort order: the first row met for each bucket gives that album's cover path
                // and date.
                Cursor cur = context.getContentResolver().query(uri, projection, MediaStore.Images.Media.DATA + " IS NOT NULL", null, orderBy);
                while (cur != null && cur.moveToNext() && !isCancelled()) {
                    try {
                        String albumId = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                        // albumIdList keeps one entry per bucket; later rows of a seen bucket are
                        // skipped, and rows with a null bucket id are never listed.
                        if (albumId != null && !albumIdList.contains(albumId)) {
                            String albumName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            String filePath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            String dateModified = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                            contentList.add(PhotoAlbumFunction.mappingInbox(albumId, albumName, filePath, dateModified, PhotoAlbumFunction.converToTime(dateModified), String.valueOf(PhotoAlbumFunction.getCount(context, uri, albumId))));
                            albumIdList.add(albumId);
                        }
                    } catch (Exception e) {
                        // A bad row is logged and skipped; the loop goes on with the next row.
                        e.printStackTrace();
                    }
                }
                if (cur != null)
                    cur.close();
                if (!isCancelled()) {

                    //sort it by date modified, so that the newest album come first
                    Collections.sort(contentList, new MapComparator("timestamp", "dsc"));

                    //the "All Photos" entry goes on top, using the newest photo as its cover
                    if (!isCancelled()) {
                        // Sorted by DATE_ADDED descending, so the first readable row is the newest
                        // image and becomes the "All Photos" cover.
                        cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                        boolean saved = false;
                        // The saved flag stops after one row succeeds; if a row throws, the next
                        // is tried. With no images there is no "All Photos" entry.
                        while (cur != null && cur.moveToNext() && !saved && !isCancelled()) {
                            try {
                                String albumId = ALL_PHOTOS_ALBUM_ID;
                                String albumName = ALL_PHOTOS_ALBUM_NAME;
                                String filePath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                String dateModified = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                                // The count is the row total of this unfiltered query. Index 0
                                // puts the entry above the sorted albums.
                                contentList.add(0, PhotoAlbumFunction.mappingInbox(albumId, albumName, filePath, dateModified, PhotoAlbumFunction.converToTime(dateModified), String.valueOf(cur.getCount())));
                                saved = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (cur != null)
                            cur.close();
                    }

                    if (!isCancelled()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the Handler's thread because cancel() may run
                                // between the post and this runnable.
                                if (!isCancelled()) {
                                    photoAlbumList = contentList;
                                    if (photoAlbumList.size() > 0)
                                        listView.setAdapter(new AlbumListAdapter(photoAlbumList));
                                    else
                                        listView.setAdapter(null);

                                    // Restores the scroll position saved in load(), so a reload
                                    // does not jump the list to the top.
                                    if (listViewState != null)
                                        listView.onRestoreInstanceState(listViewState);

                                    if (listener != null)
                                        listener.onAlbumsLoaded(photoAlbumList.size());
                                    albumLoading = false;
                                }
                            }
                        });
                    }
                }
            }

        }

    }

    private class AlbumListAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(context);
        private ArrayList<HashMap<String, String>> data;

        public AlbumListAdapter(ArrayList<HashMap<String, String>> data) {
            this.data = data;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public int getItemViewType(int position) {
            return position;
        }

        public int getViewTypeCount() {
            return getCount();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.photo_gallery_album_list_item, parent, false);
            ImageView albumImageView = view.findViewById(R.id.album_image);
            ImageView selectionIndicatorImageView = view.findViewById(R.id.selection_indicator_image);
            HashMap<String, String> map = data.get(position);
            TextView albumNameTextView = view.findViewById(R.id.album_name);
            albumNameTextView.setText(map.get("album_name"));
            // The selected album's row gets a light background and a visible selection indicator;
            // other rows keep the layout's defaults.
            if (PhotoAlbums.this.selectedAlbumId != null && selectedAlbumId.equals(map.get("album_id"))) {
                view.setBackgroundColor(Color.parseColor("#f8f7f7"));
                selectionIndicatorImageView.setVisibility(View.VISIBLE);
            }
            Photos.loadImageToImageView(map.get("path"), albumImageView);
            return view;
        }
    }
}
