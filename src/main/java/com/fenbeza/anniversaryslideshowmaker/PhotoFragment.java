/*
 * Shows images from the MediaStore in a two-column staggered grid and lets the user preview, share
 * or delete each one. onCreateView inflates the layout and starts LoadPhoto, which queries and
 * filters image rows on a worker thread into mPhotolist, then on the UI thread either hands that
 * list to a new PhotoAdapter or shows the empty-state view. The adapter keeps the same list object
 * as mList, so removals made through either name change both. Deleting first tries a direct
 * ContentResolver delete; if that throws, the row index goes into the adapter's pos and a system
 * delete request is started, and onActivityResult later removes that row when the user confirms.
 */
package com.fenbeza.anniversaryslideshowmaker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenbeza.anniversaryslideshowmaker.photoframe.PreviewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PhotoFragment extends Fragment {
    public PhotoAdapter mPhotoAdapter;
    private RecyclerView mRecycleview;
    public ArrayList<PhotosData> mPhotolist;
    public ProgressBar mProgressbar;
    /**
     * GetArrayList reads columns by name, so their order here does not matter, but every column it
     * reads must be listed or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private String[] mProjection = {
            MediaStore.Images.Media._ID,                             // 0
            MediaStore.Images.Media.TITLE,                             // 1
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,             // 2
            MediaStore.Images.Media.DATA,                             // 3
            MediaStore.Images.Media.DISPLAY_NAME,                    // 4
            MediaStore.Images.Media.HEIGHT,                            // 5
            MediaStore.Images.Media.WIDTH,                            // 6
    };
    /**
     * Made visible when loading finds nothing or when the last photo is deleted.
     */
    public LinearLayout mNoDataFound;

    public PhotoFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_video, container, false);

        mRecycleview = view.findViewById(R.id.mRecycleview);
        mProgressbar = view.findViewById(R.id.progressbar);
        mNoDataFound = view.findViewById(R.id.no_data_found);
        // The argument is used twice in doInBackground: as a regular expression for the bucket
        // name and as a case-insensitive substring of the file path. Each new view starts a fresh
        // load.
        new LoadPhoto().execute("Anniversary Photo");
        return view;
    }

    /**
     * Copies the row the cursor currently points at into a new PhotosData; the caller does the
     * positioning. PhotoUri is the table URI with the _ID appended, so id 42 gives tableUri/42.
     */
    public PhotosData GetArrayList(Cursor cur, Uri tableUri) throws FileNotFoundException {

        PhotosData photosData = new PhotosData();
        photosData.Id = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
        photosData.Title = cur.getString(cur.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
        photosData.Bucket_name = cur.getString(cur.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
        photosData._Data = cur.getString(cur.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        photosData.Display_name = cur.getString(cur.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
        photosData.PhotoUri = ContentUris.withAppendedId(tableUri, cur.getLong(cur.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
        // The adapter gives a tile a square shape when Width reads as 0.
        photosData.Height=cur.getInt(cur.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
        photosData.Width=cur.getInt(cur.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
        return photosData;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker;
     * onPostExecute reads the shared mPhotolist rather than the returned string.
     */
    private class LoadPhoto extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // A new list on every run, so a reload does not append to the rows of an earlier run.
            mPhotolist = new ArrayList<>();
            mProgressbar.setVisibility(View.VISIBLE);
            mRecycleview.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            Uri tableUri;
            // From Android 10 (Q) the external volume's table is looked up by volume name; older
            // versions use the fixed constant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                tableUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                tableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            // Only rows whose file path starts with ThisApplication.aphotoframe are returned,
            // newest modified first, so the grid shows the latest files at the top. The cursor is
            // closed on every path; requireActivity throws IllegalStateException once the fragment
            // is detached.
            try (Cursor cursor = requireActivity().getContentResolver().query(tableUri, mProjection, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{ThisApplication.aphotoframe + "%"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {

                // A null cursor skips the loop and leaves the list empty, which leads to the
                // no-data view.
                while (cursor != null && cursor.moveToNext()) {
                    File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    // File.length() is 0 for empty and for missing files, so rows whose file is
                    // gone from disk are skipped.
                    if (file.length() > 0) {
                        PhotosData photosData = GetArrayList(cursor, tableUri);
                        // String.matches tests the whole bucket name against the pattern and is
                        // case-sensitive, while the path test ignores case. With "Anniversary
                        // Photo", bucket "Anniversary Photo" with path ".../Anniversary
                        // Photo/a.jpg" is kept, but bucket "anniversary photo" fails the first
                        // test.
                        if (photosData.Bucket_name.matches(params[0]) && photosData._Data.toLowerCase().indexOf(params[0].toLowerCase()) > -1)
                            mPhotolist.add(photosData);
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                // GetArrayList declares this checked exception; it is rethrown unchecked out of
                // the worker thread.
                throw new RuntimeException(e);
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (mPhotolist == null) {
                mRecycleview.setVisibility(View.GONE);
            } else if (mPhotolist.size() != 0) {
                // The adapter receives the same list object, which onActivityResult later edits
                // through mPhotolist.
                mPhotoAdapter = new PhotoAdapter(mPhotolist);
                // Staggered columns let tiles of different heights pack tightly, one column each.
                mRecycleview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                mRecycleview.setHasFixedSize(true);
                mRecycleview.setAdapter(mPhotoAdapter);
                mProgressbar.setVisibility(View.GONE);
                mRecycleview.setVisibility(View.VISIBLE);
            } else {
                mRecycleview.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.GONE);
                mNoDataFound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds each PhotosData to a tile with a preview click, a share button and a delete button.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.MyViewHolder> {

        ArrayList<PhotosData> mList;
        /**
         * Index of the row whose system delete request is pending; written in the delete fallback
         * and read by onActivityResult.
         */
        public int pos = 0;

        public PhotoAdapter(ArrayList<PhotosData> hList) {
            this.mList = hList;
        }

        int getPos() {
            return pos;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView thumb_view;
            public FrameLayout fl_video_thumb;
            public ImageView iv_share, iv_delete;

            public MyViewHolder(View view) {
                super(view);
                thumb_view = view.findViewById(R.id.thumb_view);
                fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
                iv_share = view.findViewById(R.id.iv_share);
                iv_delete = view.findViewById(R.id.iv_delete);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_my_album, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            // System display metrics give the full physical screen width, not the width of the
            // fragment's container.
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;

            // Each tile is half the screen wide and keeps the photo's aspect ratio in integer
            // math: a 1080 px screen gives 540, and a 4000x3000 photo gets 540 * 3000 / 4000 = 405
            // px height. A photo with no recorded width gets a square tile.
            holder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, mList.get(position).Width > 0 ? screenWidth * mList.get(position).Height / mList.get(position).Width : screenWidth));
            holder.thumb_view.setImageURI(mList.get(position).PhotoUri);

            // The tint sits behind the image and shows while it loads; see randomColor.
            holder.fl_video_thumb.setBackgroundColor(randomColor());
            holder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The preview starts only from onAdClosed, after the interstitial closes, and
                    // passes the index captured when this row was bound.
                    InterstitialUtils.getInstance().showAd(getActivity(), new InterstitialUtils.AdsCallback() {
                        @Override
                        public void onAdClosed() {

                            Intent vp = new Intent(getActivity(), PreviewActivity.class);
                            // PreviewActivity receives only the list index under "position", not
                            // the photo data.
                            vp.putExtra("position", position);
                            startActivity(vp);
                        }
                    }, true);

                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // A return of 1 means this single row was removed. On Android 10
                                // and later, deleting media the app does not own throws a
                                // SecurityException, which drops into the catch and starts the
                                // system request instead.
                                if (deleteAPI28(mList.get(position).PhotoUri, getActivity()) == 1) {
                                    // getAdapterPosition reflects earlier removals, unlike the
                                    // position captured at bind time.
                                    mList.remove(holder.getAdapterPosition());
                                    PhotoAdapter.this.notifyItemRemoved(holder.getAdapterPosition());
                                    // Rebinding every row also refreshes the position that each
                                    // row's listeners captured at bind time.
                                    PhotoAdapter.this.notifyDataSetChanged();
                                    if (mList.isEmpty())
                                        mNoDataFound.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                // Saved before the request starts so that onActivityResult knows
                                // which row to drop once the user confirms.
                                pos = holder.getAdapterPosition();
                                try {
                                    AppOpenManager.isShowingAd = false;
                                    AppOpenManager.appOpenAd = null;
                                    deleteAPI30(mList.get(position).PhotoUri);
                                } catch (IntentSender.SendIntentException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }).setNeutralButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setMessage("Do you want to delete photo?").setTitle("Remove image").create().show();
                }
            });

            holder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    try {
                        Intent share_intent = new Intent(Intent.ACTION_SEND);
                        share_intent.setType("image/*");
                        share_intent.putExtra(Intent.EXTRA_STREAM, (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? Uri.fromFile(new File(mList.get(holder.getAdapterPosition())._Data)) : FileProvider.getUriForFile(getActivity(), "com.fenbeza.anniversaryslideshowmaker.provider", new File(mList.get(holder.getAdapterPosition())._Data)));
                        share_intent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                        startActivity(Intent.createChooser(share_intent, "Share"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Seeded with the current time, so rows bound within the same millisecond get the same
         * colour; a random colour mixed half and half with white, alpha 50 of 255.
         */
        public int randomColor() {
            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);
            Random random = new Random(System.currentTimeMillis());
            return Color.argb(50, (red + random.nextInt(256)) / 2, (green + random.nextInt(256)) / 2, (blue + random.nextInt(256)) / 2);
        }

        /**
         * Returns the number of rows removed; it can throw SecurityException when the app may not
         * delete that item.
         */
        public int deleteAPI28(@NonNull final Uri uri, Context context) {
            ContentResolver resolver = context.getContentResolver();
            return resolver.delete(uri, null, null);
        }

        /**
         * MediaStore.createDeleteRequest needs API 30, so below that the photo stays; the user's
         * answer returns to this fragment's onActivityResult under PHOTO_DELETE_REQUEST_CODE.
         */
        private void deleteAPI30(@NonNull final Uri uri) throws IntentSender.SendIntentException {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
            ContentResolver resolver = getActivity().getContentResolver();
            List<Uri> list = new ArrayList<>();
            Collections.addAll(list, uri);
            // Builds a PendingIntent for the system dialog that asks the user to confirm deleting
            // the URIs in the list, here exactly one.
            PendingIntent editPendingIntent = MediaStore.createDeleteRequest(resolver, list);
            // Started from the fragment, so the user's answer arrives in this fragment's
            // onActivityResult.
            startIntentSenderForResult(editPendingIntent.getIntentSender(), PHOTO_DELETE_REQUEST_CODE, null, 0, 0, 0, null);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public int PHOTO_DELETE_REQUEST_CODE = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                mPhotolist.remove(mPhotoAdapter.getPos());
                mPhotoAdapter.notifyItemRemoved(mPhotoAdapter.getPos());
                mPhotoAdapter.notifyDataSetChanged();
                if (mPhotolist.isEmpty())
                    mNoDataFound.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
