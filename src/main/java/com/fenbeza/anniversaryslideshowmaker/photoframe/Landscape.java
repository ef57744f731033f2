/*
 * Lists the landscape photo frames and gets a chosen one ready for editing. fetchFrameList reads
 * the children of Frame/Landscape once, displayFrames sorts them by order and hands them to
 * TemplateAdapter, and a tapped cell fills frameDetails and calls openFrame. openFrame sets the
 * shared ListFramesActivity.frame_dir_path and uses the local folder if it already holds
 * pixel.json; otherwise it downloads and unpacks the frame's zip behind the progress dialog.
 * Either way it decodes frame.png into ThisApplication.FrameBitmap and opens the gallery through
 * ListFramesActivity.easyImage, whose result the activity handles. The spinner, the grid and the
 * tap-to-retry view take turns on screen.
 */
package com.fenbeza.anniversaryslideshowmaker.photoframe;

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

import androidx.annotation.NonNull;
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

/**
 * Listens for clicks only so the tap-to-retry text can call fetchFrameList again.
 */
public class Landscape extends Fragment implements View.OnClickListener {
    public RecyclerView rvimage;
    public LinearLayout progressbar;
    public LinearLayout no_internet_fragment;
    public RelativeLayout rl_tab_viewpager;
    public TextView top_bar_title_text;
    /**
     * Holds the most recently tapped frame; each tap replaces it before openFrame runs.
     */
    FrameDetails frameDetails;

    public Dialog dialog;
    public CircleProgressBar circleView;
    Button cancel;
    /**
     * ID of the download in progress, as returned by PRDownloader.download. Both the dialog's
     * cancel button and onDestroyView cancel it.
     */
    int downloadId;


    public Landscape() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_list_frame, container, false);
        rvimage = v.findViewById(R.id.rvimage);
        progressbar = v.findViewById(R.id.progressbar);
        no_internet_fragment = v.findViewById(R.id.no_internet_fragment);
        TextView taptoretry = v.findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);
        rl_tab_viewpager = v.findViewById(R.id.rl_tab_viewpager);

        // One dialog is built per view and reused for every download, so openFrame resets its
        // progress to 0 before each show.
        dialog = new Dialog(getActivity());

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_theme, null);
        dialog.setContentView(dialogView);
        // Not cancelable, so only the cancel button, the end of the download or leaving the screen
        // (onDestroyView) closes the progress dialog.
        dialog.setCancelable(false);
        circleView = dialogView.findViewById(R.id.circleView);

        cancel = dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PRDownloader.cancel(downloadId);
                dialog.dismiss();
            }
        });
        // Runs each time the view is created. A tab whose view was destroyed therefore fetches the
        // list again when it comes back.
        fetchFrameList();
        return v;
    }

    public final void fetchFrameList() {
        // When offline, no request is made and only the retry view shows; tapping it repeats this
        // check.
        if (Util.isOnline(getActivity())) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            // A single-value listener reads the node once and receives no later changes. Each
            // child node becomes one FrameModel.
            FirebaseDatabase.getInstance().getReference("Frame").child("Landscape").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    no_internet_fragment.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                    ArrayList<FrameModel> frame_list = new ArrayList<>();
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        FrameModel frameModel = dataSnapshot.getValue(FrameModel.class);
                        frame_list.add(frameModel);
                    }
                    // An empty node hides the spinner but leaves the grid and the retry view
                    // hidden, so the tab shows nothing.
                    if (frame_list.size() >= 1) {
                        displayFrames(frame_list);
                    } else {
                        progressbar.setVisibility(View.INVISIBLE);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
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

    public final void displayFrames(ArrayList<FrameModel> frame_list) {
        // Sorts ascending by getOrder. For example, orders 3, 1, 2 come out as 1, 2, 3.
        // Collections.sort is stable, so entries with equal order keep the order the database
        // returned.
        Collections.sort(frame_list, new Comparator<FrameModel>() {
            @Override
            public int compare(FrameModel s1, FrameModel s2) {
                if (s1.getOrder() == s2.getOrder())
                    return 0;
                else if (s1.getOrder() > s2.getOrder())
                    return 1;
                else if (s1.getOrder() < s2.getOrder())
                    return -1;
                return 0;
            }
        });
        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);
        // Two vertical columns; each cell's height comes from onBindViewHolder, so cells of
        // different heights stagger.
        rvimage.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvimage.setHasFixedSize(true);
        if (frame_list.size() >= 1) {
            TemplateAdapter frameAdapter = new TemplateAdapter(frame_list);
            rvimage.setAdapter(frameAdapter);
        }
    }

    /**
     * Binds each FrameModel to a thumbnail cell with its view count, size and ID. A tap starts
     * openFrame for that frame.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Shares the same list object that displayFrames sorted, so positions here follow the sort
         * order.
         */
        public ArrayList<FrameModel> frame_list;

        public TemplateAdapter(ArrayList<FrameModel> frame_list) {
            this.frame_list = frame_list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new ViewHolder(inflateItemView(parent, R.layout.item_layout_theme_video, parent, false));
        }

        public View inflateItemView(ViewGroup parent, int resId, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(resId, root, attachToRoot);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The cell is half the full screen width in pixels, and its height keeps the frame's
            // h:w ratio. Multiplying before dividing keeps precision: on a 1080-pixel screen,
            // widthT is 540, and a 1280×720 frame gives 720*540/1280 = 303 after integer division.
            int widthT = (Resources.getSystem().getDisplayMetrics().widthPixels) / 2;
            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(widthT, frame_list.get(position).getH() * widthT / frame_list.get(position).getW()));
            // The thumbnail is loaded into the SimpleDraweeView from its URL.
            viewHolder.thumb_view.setImageURI(frame_list.get(position).getTurl());

            // Each bind gives the cell a fresh random tint behind the thumbnail.
            viewHolder.fl_video_thumb.setBackgroundColor(randomBackgroundColor());

            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (frame_list != null) {
                        // Recorded in the fragment field because openFrame reads the ID and zip
                        // URL from frameDetails, not from its argument.
                        frameDetails = new FrameDetails();
                        frameDetails.setFrameID(frame_list.get(position).getId());
                        frameDetails.setZipURLs(frame_list.get(position).getZUrl());
                        // openFrame builds the folder and download from frameDetails; its argument
                        // is used only for the view-count update after a download.
                        openFrame(frame_list.get(position).getId());
                    }

                }
            });
            // Under 1000 the count shows as is. From 1000 to 9999 it shows one decimal, so 1234
            // becomes "1.2K+", and 9999 rounds to "10.0K+". From 10000 up, integer division drops
            // the rest, so 15800 becomes "15K+". String.format uses the default locale, so the
            // decimal mark can be a comma.
            if (frame_list.get(position).getViews() >= 1000) {
                if (frame_list.get(position).getViews() >= 10000) {
                    viewHolder.txtviews.setText((frame_list.get(position).getViews() / 1000) + "K+");
                } else {
                    String value = String.format("%.01f", (float) frame_list.get(position).getViews() / 1000);
                    viewHolder.txtviews.setText(value + "K+");
                }
            } else {
                viewHolder.txtviews.setText("" + frame_list.get(position).getViews());
            }
            viewHolder.txtsize.setText(frame_list.get(position).getSize());
            // The txtposition label shows the frame ID, not the list position.
            viewHolder.txtposition.setText(frame_list.get(position).getId());

        }


        public int randomBackgroundColor() {

            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);

            // A new Random is seeded with the current millisecond on every call, so cells bound
            // within the same millisecond get the same tint.
            Random rnd = new Random(System.currentTimeMillis());

            // Each channel is mixed half and half with white, so it stays within 0-255.
            int r = (red + rnd.nextInt(256)) / 2;
            int g = (green + rnd.nextInt(256)) / 2;
            int b = (blue + rnd.nextInt(256)) / 2;
            // Alpha 50 of 255 keeps the tint faint. Averaging with white keeps each channel
            // between 127 ((255+0)/2) and 255.
            return Color.argb(50, r, g, b);
        }

        @Override
        public int getItemCount() {
            return frame_list.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;
            public ImageView iv_prmium;
            public TextView txtviews,txtsize,txtposition;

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


    @Override
    public void onClick(View view) {
        // Retrying repeats the full online check and fetch.
        if (view.getId() == R.id.taptoretry) {
            fetchFrameList();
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

    public void openFrame(String frameId) {
        // The folder is the builder's contents after Util.appendBoth plus the frame ID. The result
        // is stored in the static field so that ListFramesActivity can pass it to
        // PhotoFrameActivity once the crop finishes.
        StringBuilder stringBuilder = new StringBuilder();
        Util.appendBoth(stringBuilder, ThisApplication.frame_path, "/Landscape/");
        ListFramesActivity.frame_dir_path = stringBuilder.append(frameDetails.getFrameID()).toString();
        // A pixel.json file in the folder counts as an already unpacked frame, so no download
        // happens and the view count is not increased.
        if (Util.fileExists(ListFramesActivity.frame_dir_path + "/pixel.json")) {
            try {
                // Decoding is requested at 720 on low-memory devices and 1080 otherwise. A failure
                // is only logged, and the gallery still opens, so FrameBitmap keeps whatever
                // bitmap it held before.
                Bitmap frameBitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", Util.isLowMemoryDevice(getActivity()) ? 720 : 1080);
                ThisApplication.FrameBitmap.put("FrameBitmap", frameBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both paths reset the app-open ad state just before handing control to the gallery.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;

            // The picker starts from the hosting activity, so the picked photo returns to
            // ListFramesActivity.onActivityResult.
            ListFramesActivity.easyImage.openGallery(getActivity());

        } else {
            // With no local copy and no connection, the tap does nothing and shows no message.
            if (Util.isOnline(getActivity())) {
                circleView.setProgress(0);
                dialog.show();
                // This names the same folder and file name that PRDownloader writes to just below;
                // the unzip and delete steps use this path.
                String zipfilepath = Util.Generate_Real_Path(ListFramesActivity.frame_dir_path, frameDetails.getFrameID() + ".zip");
                downloadId = PRDownloader.download(frameDetails.getZipURLs(), ListFramesActivity.frame_dir_path, frameDetails.getFrameID() + ".zip")
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                // Multiplying before dividing gives whole percentages: 300 of 1200
                                // bytes gives 30000/1200 = 25, where dividing first would give 0.
                                long percentage = progress.currentBytes * 100 / progress.totalBytes;
                                circleView.setProgress((int) percentage);

                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // The server adds 1 atomically to Frame/Landscape/<frameId>/views.
                                // This runs after every finished download, before unpacking, so a
                                // download that then fails to unpack still counts.
                                FirebaseDatabase.getInstance().getReference("Frame").child("Landscape").child(frameId).child("views").setValue(ServerValue.increment(1));
                                String unzipCommand = Util.ZiptoUnZip(zipfilepath, ListFramesActivity.frame_dir_path);
                                // P7ZipApi returns 0 on success. Only then is the gallery opened.
                                // Either way the zip is deleted and the dialog closed; a failure
                                // shows a message.
                                int unzipStatus = P7ZipApi.executeCommand(unzipCommand);
                                if (unzipStatus == 0) {
                                    // After a successful unpack only the extracted files stay, and
                                    // pixel.json lets the next tap skip the download.
                                    if (new File(zipfilepath).exists()) {
                                        new File(zipfilepath).delete();
                                    }
                                    dialog.dismiss();
                                    try {
                                        Bitmap frameBitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", Util.isLowMemoryDevice(getActivity()) ? 720 : 1080);
                                        ThisApplication.FrameBitmap.put("FrameBitmap", frameBitmap);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    AppOpenManager.isShowingAd = false;
                                    AppOpenManager.appOpenAd = null;

                                    // Same hand-off as the local-folder path above: the frame
                                    // bitmap is stored, ad state is reset, and the gallery opens.
                                    ListFramesActivity.easyImage.openGallery(getActivity());

                                } else {
                                    new File(zipfilepath).delete();
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), "The frame could not be unpacked", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // A failed download shows its connection exception as text and
                                // closes the dialog; nothing is unpacked, so the next tap tries
                                // again.
                                Toast.makeText(getActivity(), "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }

                        });
            }

        }


    }

}
