/*
 * Lists square photo frames from the Firebase node Frame/Square in a two-column grid, ordered by
 * each frame's order value, and opens a chosen frame. A tap on a tile stores that frame's id and
 * zip URL in frameDetails and calls openFrame. openFrame points the shared
 * ListFramesActivity.frame_dir_path at the frame's folder. If the frame is already unpacked there,
 * frame.png is decoded into ThisApplication.FrameBitmap and the gallery opens. Otherwise the zip
 * is downloaded behind a progress dialog, counted on the server, unpacked with 7-Zip, and the same
 * steps follow. When offline or when the read fails, a tap-to-retry view appears, and it runs
 * loadFrames again.
 */
package com.fenbeza.anniversaryslideshowmaker.photoframe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.hzy.libp7zip.P7ZipApi;
import com.fenbeza.anniversaryslideshowmaker.AppOpenManager;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class Square extends Fragment implements View.OnClickListener {

    public RecyclerView rvimage;
    public LinearLayout progressbar;
    /**
     * Set on each tile tap and read by openFrame, so it holds only the most recently tapped frame.
     */
    FrameDetails frameDetails;
    public LinearLayout no_internet_fragment;
    public CircleProgressBar circleView;
    public Dialog dialog;
    /**
     * Id returned by PRDownloader.download. The Cancel button and onDestroyView both cancel with
     * it, so it refers to the latest download started.
     */
    int downloadId;
    Button cancel;
    public RelativeLayout rl_tab_viewpager;
    public TextView top_bar_title_text;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_frame, container, false);

        rvimage = view.findViewById(R.id.rvimage);
        progressbar = view.findViewById(R.id.progressbar);
        no_internet_fragment = view.findViewById(R.id.no_internet_fragment);
        rl_tab_viewpager = view.findViewById(R.id.rl_tab_viewpager);
        TextView btn_try_again = view.findViewById(R.id.taptoretry);
        btn_try_again.setOnClickListener(this);

        // One dialog is built per view and reused for every download. openFrame sets its progress
        // back to 0 before each show.
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        @SuppressLint({"InflateParams", "LocalSuppress"}) View dview = getLayoutInflater().inflate(R.layout.dialog_download_theme, null);
        dialog.setContentView(dview);
        // The dialog cannot be dismissed by back or an outside touch. It closes through the Cancel
        // button, a finished unzip, a download error or leaving the screen (onDestroyView).
        dialog.setCancelable(false);
        circleView = dview.findViewById(R.id.circleView);

        cancel = dview.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PRDownloader.cancel(downloadId);
                dialog.dismiss();
            }
        });
        // Loading starts once the views above are found, because loadFrames and its callbacks
        // change their visibility.
        loadFrames();
        return view;
    }

    /**
     * Online, this shows the spinner and hides the grid container, then reads Frame/Square once.
     * Each child becomes a FrameModel, and a non-empty list goes to showFrames, which hides the
     * spinner and reveals the grid. An empty result only hides the spinner, so the grid and the
     * retry view both stay hidden.
     */
    public final void loadFrames() {
        if (Util.isOnline(getActivity())) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            database.getReference("Frame")
                    .child("Square")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange( DataSnapshot snapshot) {
                            no_internet_fragment.setVisibility(View.INVISIBLE);
                            progressbar.setVisibility(View.VISIBLE);
                            ArrayList<FrameModel> frames = new ArrayList<>();
                            // Frames are added in the order the snapshot returns its children.
                            // showFrames sorts them again by order.
                            for (DataSnapshot sp : snapshot.getChildren()) {
                                frames.add(sp.getValue(FrameModel.class));
                            }
                            if (frames.size() >= 1) {
                                showFrames(frames);
                            } else {
                                progressbar.setVisibility(View.INVISIBLE);

                            }

                        }

                        @Override
                        public void onCancelled( DatabaseError error) {
                            // A denied or failed read shows the tap-to-retry view, as offline does.
                            rl_tab_viewpager.setVisibility(View.INVISIBLE);
                            progressbar.setVisibility(View.INVISIBLE);
                            no_internet_fragment.setVisibility(View.VISIBLE);
                        }
                    });
        } else {

            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.INVISIBLE);
            no_internet_fragment.setVisibility(View.VISIBLE);
        }
    }

    public final void showFrames(ArrayList<FrameModel> frames_list) {

        // Sorts ascending by getOrder. Collections.sort is stable, so frames with equal orders
        // keep their snapshot order. For example, orders 3, 1, 2 become 1, 2, 3.
        Collections.sort(frames_list, new Comparator<FrameModel>() {
            @Override
            public int compare(FrameModel p1, FrameModel p2) {
                if (p1.getOrder() == p2.getOrder()) return 0;
                else if (p1.getOrder() > p2.getOrder()) return 1;
                else if (p1.getOrder() < p2.getOrder()) return -1;
                else return 0;
            }
        });

        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);
        // Two vertical columns, which matches the half-screen tile width computed in
        // onBindViewHolder.
        rvimage.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvimage.setHasFixedSize(true);

        if (frames_list.size() >= 1) {
            TemplateAdapter mAdapter = new TemplateAdapter(frames_list);
            rvimage.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry text uses this listener. It repeats the whole load, including the
        // connectivity check.
        if (v.getId() == R.id.taptoretry) {
            loadFrames();
        }
    }

    /**
     * The dialog and the download belong to this view: leaving or rotating the screen cancels the
     * download, as the dialog's Cancel button does, so no callback reaches a detached fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PRDownloader.cancel(downloadId);
        dialog.dismiss();
    }

    /**
     * Binds the same ArrayList that showFrames sorted, so the positions here follow the sorted
     * order.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<FrameModel> frame_list;

        public TemplateAdapter(ArrayList<FrameModel> frame_list) {
            this.frame_list = frame_list;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItem(parent, R.layout.item_layout_theme_video, parent, false));
        }

        public View inflateItem(ViewGroup parent, int resId, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(resId, root, attachToRoot);
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
            ViewHolder myholder = (ViewHolder) holder;
            // Tile width is half the physical screen width in pixels. Height keeps the frame's h:w
            // ratio using integer division. Example: a 1080-pixel screen gives width 540, and a
            // frame with w 1000 and h 1500 gives 540*1500/1000 = 810.
            int itemWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            int itemHeight = (itemWidth * frame_list.get(position).getH()) / frame_list.get(position).getW();
            FrameLayout.LayoutParams thumbLp = new FrameLayout.LayoutParams(itemWidth, itemHeight);

            myholder.thumb_view.setLayoutParams(thumbLp);
            // The thumbnail URL from getTurl is handed to the SimpleDraweeView, which loads it.
            myholder.thumb_view.setImageURI(frame_list.get(position).getTurl());
            myholder.fl_video_thumb.setBackgroundColor(randomBackgroundColor());
            // The listener captures this bound position. A tap passes that frame's id and view
            // count to openFrame.
            myholder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (frame_list != null) {
                                frameDetails = new FrameDetails();
                                // The frame id and zip URL are copied into frameDetails before
                                // openFrame, which reads them.
                                frameDetails.setFrameID(frame_list.get(position).getId());
                                frameDetails.setZipURLs(frame_list.get(position).getZUrl());
                                openFrame(frame_list.get(position).getId(), frame_list.get(position).getViews());
                            }
                        }
                    });


            // Counts below 1000 show as plain numbers. Counts from 1000 to 9999 show one decimal
            // plus K+, and 10000 and up use integer thousands. Examples: 999 gives "999", 2345
            // gives "2.3K+", 15678 gives "15K+". String.format uses the default locale, so the
            // decimal mark can be a comma.
            if(frame_list.get(position).getViews() >= 1000){
                if(frame_list.get(position).getViews() >= 10000){
                    myholder.txtviews.setText(frame_list.get(position).getViews()/1000 +"K+");

                }else{
                    float thousands = (frame_list.get(position).getViews()/1000f);
                    myholder.txtviews.setText(String.format("%.01f", thousands) +"K+");
                }
            }else{
                myholder.txtviews.setText(frame_list.get(position).getViews()+"");
            }


            myholder.txtsize.setText(frame_list.get(position).getSize());
            // The frame id fills the position label.
            myholder.txtposition.setText(frame_list.get(position).getId());




        }

        @SuppressLint("ResourceAsColor")
        public int randomBackgroundColor() {
            // White has 255 in every channel, so each mix is (255 + n) / 2 with n from 0 to 255.
            // That keeps every channel between 127 and 255, a light tint. For example, n = 0 gives
            // 127.
            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);
            Random random = new Random(System.currentTimeMillis());
            // Alpha 50 of 255 keeps the placeholder background mostly transparent behind the
            // thumbnail. Each channel is mixed half and half with white, so it stays within 0-255.
            return Color.argb(50, (red + random.nextInt(256)) / 2, (green + random.nextInt(256)) / 2, (blue + random.nextInt(256)) / 2);
        }

        public int getItemCount() {
            return this.frame_list.size();
        }

        /**
         * Finds each tile's child views once, so binding does not search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;
            public ImageView iv_prmium;
            public TextView txtviews;
            public TextView txtsize;
            public TextView txtposition;

            public ViewHolder(View view) {
                super(view);
                thumb_view = view.findViewById(R.id.thumb_view);
                fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
                iv_prmium = view.findViewById(R.id.iv_prmium);
                txtviews = view.findViewById(R.id.txtviews);
                txtsize = view.findViewById(R.id.txtsize);
                txtposition = view.findViewById(R.id.txtposition);
            }
        }
    }

    /**
     * id is the server node whose views counter rises after a successful download. The folder
     * checked and downloaded into is ThisApplication.frame_path, then /Square/, then the frame id.
     */
    public void openFrame(String id, int views) {

        StringBuilder builder = new StringBuilder();
        // Util.appendBoth receives the builder, ThisApplication.frame_path and "/Square/", and the
        // frame id is appended next.
        Util.appendBoth(builder, ThisApplication.frame_path, "/Square/");
        // Stored in a static on ListFramesActivity so code outside this class shares it. It is set
        // before either branch below reads it.
        ListFramesActivity.frame_dir_path = builder.append(frameDetails.getFrameID()).toString();
        // A pixel.json in the folder marks the frame as already unpacked, so no network call is
        // made.
        if (Util.fileExists(ListFramesActivity.frame_dir_path + "/pixel.json")) {
            try {

                Bitmap bitmap;
                String url = ListFramesActivity.frame_dir_path + "/frame.png";
                // Low-memory devices pass 720 to CreateFilePathBitmap instead of 1080.
                if (Util.isLowMemoryDevice(getActivity())) {
                    bitmap = Util.CreateFilePathBitmap(url, 720);
                } else {
                    bitmap = Util.CreateFilePathBitmap(url, 1080);
                }
                // The bitmap goes into the shared map under the key "FrameBitmap". If decoding
                // throws, the error is only printed and the gallery still opens.
                ThisApplication.FrameBitmap.put("FrameBitmap", bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both app-open ad statics are cleared before the gallery opens, here and again after
            // a successful unpack.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            ListFramesActivity.easyImage.openGallery(getActivity());

        } else {
            // When offline and the frame is not stored locally, the tap does nothing.
            if (Util.isOnline(getActivity())) {
                circleView.setProgress(0);
                dialog.show();

                String zipfile_api = frameDetails.getZipURLs();
                final String zipfile_name = frameDetails.getFrameID() + ".zip";
                final String zipfilepath = Util.Generate_Real_Path(ListFramesActivity.frame_dir_path, zipfile_name);

                // The zip is saved as <frame id>.zip inside the frame's own folder, which is also
                // where it is unpacked.
                downloadId = PRDownloader.download(zipfile_api, ListFramesActivity.frame_dir_path, zipfile_name).build().setOnProgressListener(new OnProgressListener() {
                    public void onProgress(Progress progress) {
                        // Percent done uses long arithmetic. Example: 2,500,000 of 5,000,000 bytes
                        // gives 250,000,000 / 5,000,000 = 50.
                        circleView.setProgress((int) ((progress.currentBytes * 100) / progress.totalBytes));
                    }
                }).start(new OnDownloadListener() {
                    public void onDownloadComplete() {
                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        // The views counter rises by one through ServerValue.increment as soon as
                        // the download completes, before unpacking, so a download that then fails
                        // to unpack is still counted.
                        database.getReference("Frame")
                                .child("Square")
                                .child(id)
                                .child("views").setValue(ServerValue.increment(1));
                        // Util.ZiptoUnZip builds a 7-Zip command from the zip path and the target
                        // folder. P7ZipApi.executeCommand runs it and returns the exit code that
                        // is checked next.
                        String unzipcmd = Util.ZiptoUnZip(zipfilepath, ListFramesActivity.frame_dir_path);
                        int result = P7ZipApi.executeCommand(unzipcmd);
                        // Only exit code 0 continues. Either way the zip is deleted and the
                        // dialog closed; a failure shows a message.
                        if (result == 0) {

                            // Only the zip is removed. The unpacked files stay, so if they include
                            // pixel.json, a later tap on this frame takes the local branch.
                            if (new File(zipfilepath).exists()) {
                                new File(zipfilepath).delete();
                            }


                            dialog.dismiss();

                            try {
                                Bitmap bitmap;
                                String url = ListFramesActivity.frame_dir_path + "/frame.png";
                                if (Util.isLowMemoryDevice(getActivity())) {
                                    bitmap = Util.CreateFilePathBitmap(url, 720);
                                } else {
                                    bitmap = Util.CreateFilePathBitmap(url, 1080);
                                }
                                ThisApplication.FrameBitmap.put("FrameBitmap", bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AppOpenManager.isShowingAd = false;
                            AppOpenManager.appOpenAd = null;
                            ListFramesActivity.easyImage.openGallery(getActivity());

                        } else {
                            new File(zipfilepath).delete();
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "The frame could not be unpacked", Toast.LENGTH_LONG).show();
                        }
                    }

                    // Shows the connection exception's text, which may read "null" when there is
                    // none, and closes the dialog.
                    public void onError( com.downloader.Error error) {
                        Toast.makeText(getActivity(), error.getConnectionException() + "", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
            }
        }

    }
}
