/*
 * Lists device images from MediaStore in a RecyclerView grid, either all of them or only those in
 * one album bucket. load() cancels any running query and starts a fresh LoadInBackground thread.
 * That thread reads the path, album name and modification date of each row, reverses the list and
 * posts it to the adapter through a Handler. The shared flag photoLoading stays true from load()
 * until the posted update runs or cancelLoading() is called, and grid taps are ignored while it is
 * set. A tap draws the tapped cell into a bitmap, halves its size and hands it, with the photo's
 * path, to the Listener.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenbeza.anniversaryslideshowmaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Photos {
    public Context context;
    public PhotosGridAdapter photosGridAdapter;
    public Listener listener;
    /**
     * Read by the loader thread when it builds its query, so it must be set before execute()
     * starts the thread, as load() does.
     */
    public String currentAlbumId;
    public boolean photoLoading = false;

    public Photos(Context context, RecyclerView photos, Listener listener) {
        this.context = context;
        this.listener = listener;

        photosGridAdapter = new PhotosGridAdapter();
        photos.setAdapter(photosGridAdapter);
    }

    /**
     * The most recently started loader; each load() replaces it after cancelling the previous one,
     * whose own cancelled flag stops it from posting stale results.
     */
    private LoadInBackground loadInBackground;

    public void load(String albumId) {
        // Cancelling first keeps an older thread that finishes later from overwriting the grid
        // with another album's photos.
        cancelLoading();
        currentAlbumId = albumId;
        loadInBackground = new LoadInBackground();
        loadInBackground.execute();
        photoLoading = true;
    }

    public void cancelLoading() {
        if (loadInBackground != null) {
            loadInBackground.cancel();
        }
        // Cleared even when no loader exists, so grid taps work again at once.
        photoLoading = false;
    }

    /**
     * Thread with a cooperative cancel: cancel() only sets a flag, and run() checks it between
     * steps rather than interrupting the query.
     */
    private class LoadInBackground extends Thread {
        public ArrayList<HashMap<String, String>> contentList = new ArrayList<>();
        /**
         * Created in the field initializer, so this runs on the thread that calls new
         * LoadInBackground(), the caller of load(). The no-argument Handler binds to that thread's
         * Looper, and results are delivered there.
         */
        private Handler handler = new Handler();
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        public void execute() {
            this.start();
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor;
            String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};

            String condition = null;
            String[] conditionArgs = null;


            // A null id or the all-photos id leaves the selection null, so every image is
            // returned; any other id is matched against BUCKET_ID as a bound argument.
            if (currentAlbumId != null && !currentAlbumId.equals(PhotoAlbums.ALL_PHOTOS_ALBUM_ID)) {
                condition = MediaStore.Images.Media.BUCKET_ID + " = ?";
                conditionArgs = new String[]{currentAlbumId};
            }

            if (!isCancelled()) {

                // Sorted ascending by DATE_ADDED; the reversal below turns this into newest first.
                cursor = context.getContentResolver().query(uri, projection, condition, conditionArgs, MediaStore.Images.Media.DATE_ADDED);

                while (cursor != null && cursor.moveToNext()) {
                    // Checked per row so a cancel stops the scan early; rows already read are
                    // discarded with the list.
                    if (isCancelled()) {
                        break;
                    }
                    String absolutePathOfImage = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                    String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                    String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));

                    // A row whose mapping throws is skipped silently, so the grid can show fewer
                    // photos than the cursor had.
                    try {
                        contentList.add(PhotoAlbumFunction.mappingInbox(currentAlbumId, albumName, absolutePathOfImage, dateModified, PhotoAlbumFunction.converToTime(dateModified), null));
                    } catch (Exception e) {
                    }
                }

                // Reached after a normal end or a cancel break, so the cursor is closed either
                // way.
                if (cursor != null) {
                    cursor.close();
                }


                if (!isCancelled()) {
                    Collections.reverse(contentList);
                    if (!isCancelled()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the Handler's thread because cancel() may run
                                // after the post but before this executes; a superseded loader
                                // then leaves the adapter and photoLoading alone.
                                if (!isCancelled()) {
                                    // The adapter takes this thread's list by reference, and the
                                    // thread does not touch it after posting.
                                    photosGridAdapter.setData(contentList);
                                    photosGridAdapter.notifyDataSetChanged();

                                    if (listener != null) {
                                        listener.onPhotosLoaded();
                                    }
                                    photoLoading = false;
                                }
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Grid adapter whose rows are the maps built by the loader; each cell shows the image at the
     * map's path entry.
     */
    private class PhotosGridAdapter extends RecyclerView.Adapter<PhotosGridAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        public ArrayList<HashMap<String, String>> data = new ArrayList<>();

        PhotosGridAdapter() {
            this.mInflater = LayoutInflater.from(context);

        }

        /**
         * Stores the list as given, without copying; callers must call notifyDataSetChanged()
         * afterwards, as the loader does.
         */
        public void setData(ArrayList<HashMap<String, String>> contentList) {
            this.data = contentList;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        // inflates the cell layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.photos_gallery_photos_gird_item, parent, false);
            return new ViewHolder(view);
        }

        // binds the image at this position to the cell's ImageView
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String path = data.get(position).get("path");

            loadImageToImageView(path, holder.imageView);
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            super.onViewRecycled(holder);
            // Cancels any pending Glide request for this view so a late result cannot land in a
            // cell now showing another photo. It also undoes the white background set when a load
            // succeeds.
            Glide.with(holder.imageView).clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
        }

        // stores and recycles views as they are scrolled off screen
        private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView imageView;

            ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // While a new list is loading, the old positions may be replaced at any moment, so
                // taps are dropped.
                if (photoLoading) {
                    return;
                }

                // New data set since the last layout leaves the cell's position unknown until the
                // next layout pass, so the tap is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                ImageView imageView = view.findViewById(R.id.image);

                // No drawable means the thumbnail has not arrived yet, so there is nothing to
                // capture.
                if (imageView.getDrawable() == null) {
                    return;
                }


                // Snapshot of the cell as drawn, including its center crop and background, rather
                // than a fresh decode of the file.
                Bitmap returnedBitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(returnedBitmap);
                imageView.draw(canvas);

                // Integer halving, e.g. a 301x301 cell gives a 150x150 bitmap.
                int newWidth = returnedBitmap.getWidth() / 2;
                int newHeight = returnedBitmap.getHeight() / 2;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(returnedBitmap, newWidth, newHeight, true);
                // createScaledBitmap can return its input when the size is unchanged, so the
                // source is recycled only when a distinct bitmap came back.
                if (returnedBitmap != scaledBitmap) {
                    returnedBitmap.recycle();
                }


                // Position and path are read from the current data list, which is why the
                // NO_POSITION check above must come first.
                String path = data.get(getAdapterPosition()).get("path");
                if (listener != null) {
                    listener.onGridItemClicked(view, getAdapterPosition(), path, scaledBitmap);
                }

            }
        }
    }

    /**
     * Static so other code can load thumbnails the same way: decoded at
     * PhotoSelectionActivity.selectedSmallPreviewImageSize, center cropped, with both source and
     * transformed result cached on disk. Any exception while building the request is swallowed and
     * the view is left as it was.
     */
    public static void loadImageToImageView(String path, ImageView imageView) {
        try {
            RequestOptions options = new RequestOptions();
            options.override(PhotoSelectionActivity.selectedSmallPreviewImageSize);
            options.centerCrop();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(imageView).load(new File(path)).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide apply its normal failure handling to the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The white backing shows only behind a loaded image, and onViewRecycled
                    // resets it to transparent. Returning false lets Glide still set the drawable.
                    imageView.setBackgroundColor(Color.WHITE);
                    return false;
                }
            }).into(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * onPhotosLoaded comes from the loader's posted Runnable, once per completed, uncancelled
     * load; onGridItemClicked receives the halved snapshot built for that tap.
     */
    public interface Listener {
        void onGridItemClicked(View view, int position, String path, Bitmap bitmap);

        void onPhotosLoaded();
    }

}
