/*
 * Lists the app's saved status videos from MediaStore in a two-column staggered grid and lets the
 * user open, share or delete each one. onCreateView starts LoadVideo, which queries on a worker
 * thread into mVideolist, then on the UI thread either hands that same list to a VideoAdapter or
 * shows the empty view. The adapter and the fragment hold one list object, so a removal made
 * through either is seen by both. Deletion tries a direct ContentResolver delete first; if that
 * throws, the row's index is kept in the adapter's pos and a system delete request is launched,
 * whose outcome returns through onActivityResult.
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.Template_Video_Share_Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class StatusFragment extends Fragment {

    private RecyclerView mRecycleview;
    public LinearLayout mNoDataFound;
    public ProgressBar mProgressbar;

    public ArrayList<VideosData> mVideolist;
    public VideoAdapter mVideoAdapter;
    /**
     * Columns read back by GetArrayList; each must be listed here, since getColumnIndexOrThrow
     * throws IllegalArgumentException for a column missing from the projection.
     */
    private String[] mProjection = new String[]{MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.WIDTH};
    /**
     * Request code passed by deleteAPI30 to startIntentSenderForResult and checked again in
     * onActivityResult.
     */
    public int VIDEO_DELETE_REQUEST_CODE = 200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_video, container, false);

        mRecycleview = view.findViewById(R.id.mRecycleview);
        mProgressbar = view.findViewById(R.id.progressbar);
        mNoDataFound = view.findViewById(R.id.no_data_found);

        // "AStatus Maker" becomes params[0] in doInBackground, where a video's bucket name must
        // match it and its path must contain it, ignoring case.
        new LoadVideo().execute("AStatus Maker");

        return view;
    }

    /**
     * Reads the cursor's current row into a new VideosData and never returns null; the cursor must
     * already be positioned on a row. The content Uri is the collection Uri with the row's _ID
     * appended, so ID 42 gives a Uri ending in /42.
     */
    public VideosData GetArrayList(Cursor cursor, Uri media_uri) {

        VideosData items = new VideosData();

        items.Id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        items.Title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        items.Bucket_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        items._Data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        items.Display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        items.Duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        items.Height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
        items.Width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
        items.VideoUri = ContentUris.withAppendedId(media_uri, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));

        return items;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of deleteAPI30's request is handled here, and only RESULT_OK, meaning
        // the user allowed the deletion, changes the list.
        if (requestCode == VIDEO_DELETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // pos was saved before the request was launched, so the row removed here is
                    // the one the user asked to delete; the same index then goes to
                    // notifyItemRemoved.
                    mVideolist.remove(mVideoAdapter.getPos());
                    mVideoAdapter.notifyItemRemoved(mVideoAdapter.getPos());
                    mVideoAdapter.notifyDataSetChanged();
                    if (mVideolist.isEmpty()) {
                        mNoDataFound.setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which fills
     * mVideolist on a worker thread. The returned string "Executed" is not used by onPostExecute.
     */
    private class LoadVideo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // A fresh list is made for each load, so a rerun keeps no old entries.
            mVideolist = new ArrayList<>();
            mProgressbar.setVisibility(View.VISIBLE);
            mRecycleview.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            Uri media_uri;
            String path;
            // From Android 10 the external video collection is built from VOLUME_EXTERNAL; older
            // versions use the fixed EXTERNAL_CONTENT_URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                media_uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                media_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            // The LIKE prefix keeps only files under the AStatus Maker folder. Newest-modified
            // files come first, and the grid keeps that order. The cursor is closed on every path;
            // requireActivity throws IllegalStateException once the fragment is detached.
            try (Cursor cursor = requireActivity().getContentResolver().query(
                        media_uri,
                        mProjection, MediaStore.Video.Media.DATA + " LIKE ?",
                        new String[]{ThisApplication.astatusmaker + "%"}, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {

                // A null cursor skips the loop and leaves the list empty.
                while (cursor != null && cursor.moveToNext()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    File f = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));

                    // File.length is 0 for a missing or empty file, so rows whose file was removed
                    // or never written are skipped.
                    if (f.length() > 0) {
                        VideosData info = GetArrayList(cursor, media_uri);

                        if (info != null) {
                            // Rows without a positive duration are left out.
                            if (info.Duration > 0) {
                                // matches treats params[0] as a regex against the whole bucket
                                // name, so only a bucket named exactly "AStatus Maker" passes; the
                                // path must also contain "astatus maker" anywhere once lowercased,
                                // as in .../Movies/AStatus Maker/v.mp4.
                                if (info.Bucket_name.matches(params[0]) && path.toLowerCase().indexOf(params[0].toLowerCase()) > -1)
                                    mVideolist.add(info);
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // With zero matches, both the grid and the progress bar are hidden and the empty view
            // is shown; otherwise the list goes to a new adapter.
            if (mVideolist == null) {
                mRecycleview.setVisibility(View.GONE);
            } else if (mVideolist.size() == 0) {
                mRecycleview.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.GONE);
                mNoDataFound.setVisibility(View.VISIBLE);
            } else {
                mVideoAdapter = new VideoAdapter(mVideolist);
                // Two vertical columns, matching the half-screen tile width set in
                // onBindViewHolder.
                mRecycleview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                mRecycleview.setHasFixedSize(true);
                mRecycleview.setAdapter(mVideoAdapter);
                mProgressbar.setVisibility(View.GONE);
                mRecycleview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds VideosData entries to item_layout_my_album tiles. mList is the fragment's mVideolist
     * object itself, not a copy.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

        ArrayList<VideosData> mList;
        /**
         * Adapter position of the row awaiting a system delete request; written only in the delete
         * fallback and read by onActivityResult through getPos.
         */
        public int pos = 0;

        public VideoAdapter(ArrayList<VideosData> mList) {
            this.mList = mList;
        }

        int getPos() {
            return pos;
        }

        @Override
        public VideoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layout_my_album, parent, false);

            return new VideoAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // The tile is half the screen wide and keeps the video's aspect ratio. On a 1080 px
            // screen with a 1080×1920 video: width 540, height 540 × 1920 / 1080 = 960. A video
            // with no recorded width gets a square tile.
            final int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            final int height = mList.get(position).Width > 0 ? width * mList.get(position).Height / mList.get(position).Width : width;
            holder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            holder.thumb_view.setImageURI(mList.get(position).VideoUri);

            // Each bind picks a new tint, so a recycled tile can change colour when it scrolls
            // back into view.
            holder.fl_video_thumb.setBackgroundColor(getRandomBackgroundColor());

            holder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share screen is opened from onAdClosed, carrying as save_video_path the
                    // _Data path of the position captured at bind time.
                    InterstitialUtils.getInstance().showAd(getActivity(), new InterstitialUtils.AdsCallback() {
                        @Override
                        public void onAdClosed() {
                            Intent shareIntent = new Intent(getActivity(), Template_Video_Share_Activity.class);
                            shareIntent.putExtra("save_video_path", mList.get(position)._Data);
                            startActivity(shareIntent);
                        }
                    }, true);
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //app open ad
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    //app open ad

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // delete returns the number of rows removed; only exactly
                                        // 1 counts as success, and then the row at the holder's
                                        // current adapter position is removed.
                                        if (deleteAPI28(mList.get(position).VideoUri, getActivity()) == 1) {
                                            mList.remove(holder.getAdapterPosition());

                                            notifyItemRemoved(holder.getAdapterPosition());
                                            notifyDataSetChanged();

                                            if (mList.isEmpty()) {
                                                mNoDataFound.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        pos = holder.getAdapterPosition();

                                        try {
                                            deleteAPI30(mList.get(position).VideoUri);
                                        } catch (IntentSender.SendIntentException sendIntentException) {
                                            sendIntentException.printStackTrace();
                                        }
                                    }
                                }
                            })
                            .setNeutralButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setMessage("Do you want to delete video?").setTitle("Remove video");

                    alert.create().show();

                }
            });

            holder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //app open ad
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    //app open ad

                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(new File(mList.get(holder.getAdapterPosition())._Data)) :
                                FileProvider.getUriForFile(getActivity(), "com.fenbeza.anniversaryslideshowmaker.provider"
                                        , new File(mList.get(holder.getAdapterPosition())._Data)));

                        // The share text is followed by a space and the package name.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string
                                + " " + GeneralValues.package_name);

                        startActivity(Intent.createChooser(shareIntent, "Share"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Returns how many rows the resolver deleted for this item Uri. Exceptions propagate to
         * the caller, which uses them to choose the fallback.
         */
        public int deleteAPI28(Uri contentUri, Context mContext) {
            ContentResolver contentResolver = mContext.getContentResolver();
            return contentResolver.delete(contentUri, null, null);
        }

        /**
         * Asks the user through MediaStore.createDeleteRequest, which exists only from Android 11;
         * below that the video stays. The result arrives in this fragment's onActivityResult.
         */
        private void deleteAPI30(Uri uri) throws IntentSender.SendIntentException {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
            ContentResolver resolver = getActivity().getContentResolver();
            ArrayList<Uri> uris = new ArrayList<>();
            Collections.addAll(uris, uri);

            // createDeleteRequest takes a collection, so the single Uri is wrapped in a list
            // first.
            PendingIntent editPendingIntent = MediaStore.createDeleteRequest(resolver, uris);

            startIntentSenderForResult(editPendingIntent.getIntentSender(), VIDEO_DELETE_REQUEST_CODE,
                    null, 0, 0, 0, null);
        }

        public int getRandomBackgroundColor() {
            // Color.WHITE has 255 in every channel, so each channel starts at 255.
            int r = Color.red(Color.WHITE);
            int g = Color.green(Color.WHITE);
            int b = Color.blue(Color.WHITE);

            // A new generator seeded with the current millisecond is built on every call, so tiles
            // bound within the same millisecond get the same tint.
            Random randomGenerator = new Random(System.currentTimeMillis());

            // Each channel becomes 255 to 510; a draw of 100 gives 355, halved to 177 below, so
            // channels land between 127 and 255 at alpha 50.
            r += randomGenerator.nextInt(256);
            g += randomGenerator.nextInt(256);
            b += randomGenerator.nextInt(256);

            // Mixed half and half with white, so each channel stays within 0 to 255.
            return Color.argb(50, r / 2, g / 2, b / 2);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Holds the tile views looked up once from item_layout_my_album.
         */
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
    }

}
