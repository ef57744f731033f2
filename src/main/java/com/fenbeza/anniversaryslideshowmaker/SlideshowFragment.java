/*
 * Lists the slideshow videos the app has saved and lets the user open, share or delete each one.
 * onCreateView starts LoadVideo, which queries MediaStore off the main thread for video rows under
 * a path prefix, filters them into mVideolist, and then shows either the empty-state view or a
 * two-column staggered grid backed by VideoAdapter. The adapter holds the same list object as the
 * fragment, so a removal made by either one is seen by both. Deletion first tries a direct
 * ContentResolver delete; if that throws, the adapter saves the row position in pos and asks the
 * system for a delete confirmation, whose result comes back to onActivityResult, which then
 * removes the entry at that position.
 */
package com.fenbeza.anniversaryslideshowmaker;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenbeza.anniversaryslideshowmaker.storymaker.ShareAndSaveActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class SlideshowFragment extends Fragment {
    private RecyclerView mRecycleview;
    public VideoAdapter mVideoAdapter;
    public ProgressBar mProgressbar;
    public LinearLayout mNoDataFound;
    public ArrayList<VideosData> mVideolist;
    /**
     * Columns read by GetArrayList. Every column it asks for must be listed here, because
     * getColumnIndexOrThrow throws IllegalArgumentException for a column the cursor lacks.
     */
    private String[] mProjection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.WIDTH};

    /**
     * Request code passed with the system delete-confirmation request in deleteAPI30, and matched
     * in onActivityResult to recognise its answer.
     */
    public int VIDEO_DELETE_REQUEST_CODE=200;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_my_video, container, false);

        mRecycleview = mView.findViewById(R.id.mRecycleview);
        mProgressbar = mView.findViewById(R.id.progressbar);
        mNoDataFound = mView.findViewById(R.id.no_data_found);
        // doInBackground uses this argument twice: as a regular expression the whole bucket name
        // must match, and as a substring the file path must contain, ignoring case.
        new LoadVideo().execute("ASlideshow Maker");
        return mView;
    }

    /**
     * Copies the current cursor row into a new VideosData. The cursor must sit on a row and carry
     * every column in mProjection. VideoUri is the collection URI with the row id appended; the
     * thumbnail and deletion use it.
     */
    public VideosData GetArrayList(Cursor cursor, Uri mUri) {
        VideosData mDesc = new VideosData();
        mDesc.Id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        mDesc.Title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        mDesc.Bucket_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        mDesc._Data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        mDesc.Display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        mDesc.Duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        mDesc.Height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
        mDesc.Width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
        mDesc.VideoUri = ContentUris.withAppendedId(mUri, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));

        return mDesc;
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadVideo extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. A fresh list is made on each run, so
            // a reload never appends to old results.
            mVideolist = new ArrayList<>();
            mProgressbar.setVisibility(View.VISIBLE);
            mRecycleview.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            Uri mVideoUri = null;
            // From API 29 the external-volume collection URI comes from getContentUri; on older
            // versions it comes from the fixed constant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mVideoUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            // Returns only rows whose file path starts with ThisApplication.aslideshowmaker,
            // newest modification first. The list keeps that order. The cursor is closed on every
            // path; requireActivity throws IllegalStateException once the fragment is detached.
            try (Cursor mCursor = requireActivity().getContentResolver().query(mVideoUri, mProjection, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{ThisApplication.aslideshowmaker + "%"}, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
                // A null cursor skips the loop and leaves the list empty.
                while (mCursor != null && mCursor.moveToNext()) {
                    File videoFile = new File(mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));

                    // File.length() is 0 both for an empty file and for a path with no file, so
                    // rows of either kind are skipped.
                    if (videoFile.length() > 0) {
                        final VideosData mDesc = GetArrayList(mCursor, mVideoUri);
                        // Rows whose recorded duration is 0 or less are left out.
                        if (mDesc.Duration > 0) {
                            // String.matches needs the whole bucket name to match. This argument
                            // has no regex metacharacters, so here it works as an exact
                            // comparison.
                            if (mDesc.Bucket_name.matches(params[0])) {
                                // Example: a path ending in "/aslideshow maker/clip.mp4" passes
                                // because both sides are lowercased before the search.
                                if (mDesc._Data.toLowerCase().indexOf(params[0].toLowerCase()) > -1)
                                    mVideolist.add(mDesc);
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
                // On this exception the list keeps whatever rows were added before the throw.
                e.printStackTrace();
            }
            // onPostExecute ignores this value and reads mVideolist directly.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            // In this branch the progress bar is left visible.
            if (mVideolist == null) {
                mRecycleview.setVisibility(View.GONE);
            } else if (mVideolist.size() == 0) {
                mRecycleview.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.GONE);
                mNoDataFound.setVisibility(View.VISIBLE);

            } else {

                mVideoAdapter = new VideoAdapter(mVideolist);
                // Two columns, matching the half-screen cell width set in onBindViewHolder.
                mRecycleview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                // Tells RecyclerView that its own size does not depend on the adapter's contents,
                // so item changes do not trigger a full relayout of the view.
                mRecycleview.setHasFixedSize(true);
                mRecycleview.setAdapter(mVideoAdapter);
                mProgressbar.setVisibility(View.GONE);
                mRecycleview.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed deletion changes the list. A cancelled confirmation leaves it as it
        // was.
        if (requestCode == VIDEO_DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
            try  {
              // Removes the entry at the position the adapter saved just before it asked for
              // confirmation. A null adapter, when no grid was ever built, lands in the
              // NullPointerException catch.
              mVideolist.remove(mVideoAdapter.getPos());
                mVideoAdapter.notifyItemRemoved(mVideoAdapter.getPos());
                // notifyDataSetChanged rebinds every cell, which rebuilds the click listeners that
                // captured older positions.
                mVideoAdapter.notifyDataSetChanged();

                if (mVideolist.isEmpty()){
                    mNoDataFound.setVisibility(View.VISIBLE);
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }


        }

    }


    /**
     * Binds the shared video list into grid cells and handles each cell's open, share and delete
     * actions.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

       ArrayList<VideosData> mList;
        /**
         * Position of the item waiting on the system delete confirmation. It is set just before
         * deleteAPI30 runs and read by the fragment's onActivityResult.
         */
        public int pos=0;
        public VideoAdapter(ArrayList<VideosData> mList) {
            this.mList = mList;
        }
        int getPos(){
            return pos;
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_my_album, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each cell is half the screen width, and its height keeps the video's aspect ratio.
            // Example: a 1080 px screen gives 540; a video with Width 1920 and Height 1080 gives
            // 540*1080/1920 = 303 px, truncated by integer division. A video with no recorded width
            // gets a square cell.
            int width = (Resources.getSystem().getDisplayMetrics().widthPixels) / 2;
            holder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(width, mList.get(position).Width > 0 ? (mList.get(position).Height * width) / mList.get(position).Width : width));
            holder.thumb_view.setImageURI(mList.get(position).VideoUri);
            // A new colour is chosen on every bind, so a cell's background changes whenever it is
            // rebound.
            holder.fl_video_thumb.setBackgroundColor(randomBackgroundColor());
            holder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The viewer starts only from onAdClosed, so opening a video waits on that
                    // callback. It gets the file path as source_dir_path and an empty Module
                    // extra, using the position captured when the cell was bound.
                    InterstitialUtils.getInstance().showAd(getActivity(), new InterstitialUtils.AdsCallback() {
                        @Override
                        public void onAdClosed() {
                            Intent mIntent = new Intent(getActivity(), ShareAndSaveActivity.class);
                            mIntent.putExtra("Module", "");
                            mIntent.putExtra("source_dir_path", mList.get(position)._Data);
                            startActivity(mIntent);
                        }
                    }, true);

                }
            });
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the static app-open ad flag and reference before showing the dialog,
                    // the same way the share handler and the splash screen do.
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    new AlertDialog.Builder(getActivity())
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {

                                        // delete returns the number of rows removed, and only
                                        // exactly 1 removes the cell. A throw, such as a
                                        // SecurityException when the app cannot write the item,
                                        // falls through to the confirmation route.
                                        if (deleteAPI28(mList.get(position).VideoUri, getActivity()) == 1) {

                                            // Uses the holder's current adapter position rather
                                            // than the position captured at bind time, which can
                                            // be out of date after earlier removals.
                                            mList.remove(holder.getAdapterPosition());
                                            notifyItemRemoved(holder.getAdapterPosition());
                                            notifyDataSetChanged();

                                            if (mList.isEmpty()){
                                                mNoDataFound.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    } catch (Exception e) {
                                        // Saved here so that onActivityResult knows which entry to
                                        // drop once the user confirms.
                                        pos=holder.getAdapterPosition();
                                        try {

                                            // Below API 30 deleteAPI30 returns at once, so a
                                            // failed direct delete leaves the video and the list
                                            // unchanged.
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
                            })
                            .setMessage("Do you want to delete video?")
                            .setTitle("Remove video")
                            .create()
                            .show();
                }
            });
            holder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(new File(mList.get(holder.getAdapterPosition())._Data)) :
                                FileProvider.getUriForFile(getActivity(), "com.fenbeza.anniversaryslideshowmaker.provider", new File(mList.get(holder.getAdapterPosition())._Data)));
                        // The extra text is the shared message followed by the package name.
                        share.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                        startActivity(Intent.createChooser(share, "Share"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        }
        /**
         * Returns how many rows the resolver deleted; the caller treats only 1 as success.
         */
        public int deleteAPI28(Uri uri, Context context) {
            ContentResolver contentResolver = context.getContentResolver();
            return contentResolver.delete(uri, null, null);
        }

        // For API level 30
        private void deleteAPI30(@NonNull Uri uri) throws IntentSender.SendIntentException {
            // Below API 30 there is no such request, so the video stays.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
            ContentResolver contentResolver = getActivity().getContentResolver();

            ArrayList<Uri> uriList = new ArrayList<Uri>();
            Collections.addAll(uriList, uri);

            // Builds a PendingIntent for the system dialog that asks the user to approve deleting
            // the listed media. This call exists only from API 30, hence the guard above.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(contentResolver, uriList);

            // Started through the fragment, so the answer reaches this fragment's onActivityResult
            // with VIDEO_DELETE_REQUEST_CODE.
            startIntentSenderForResult(pendingIntent.getIntentSender(), VIDEO_DELETE_REQUEST_CODE, null, 0, 0, 0,null);
        }


        /**
         * Returns a translucent colour (alpha 50 of 255, about 20% opaque) shown behind each
         * thumbnail: a random colour mixed half and half with white, so a light one.
         */
        public int randomBackgroundColor() {
            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);
            // Seeded with the current time, so cells bound within the same millisecond get the
            // same colour.
            Random random = new Random(System.currentTimeMillis());
            // Each channel is (255 + n) / 2 for n from 0 to 255, so the result lies between 127
            // and 255. Example: n = 100 gives 177.
            return Color.argb(50, (red + random.nextInt(256)) / 2, (green + random.nextInt(256)) / 2, (blue + random.nextInt(256)) / 2);
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so removals made through the fragment or the adapter both
            // show up here.
            return mList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView thumb_view;
            public ImageView iv_share, iv_delete;
            public FrameLayout fl_video_thumb;

            public MyViewHolder(View itemView) {
                super(itemView);
                thumb_view = itemView.findViewById(R.id.thumb_view);
                fl_video_thumb = itemView.findViewById(R.id.fl_video_thumb);
                iv_share = itemView.findViewById(R.id.iv_share);
                iv_delete = itemView.findViewById(R.id.iv_delete);
            }
        }
    }


}
