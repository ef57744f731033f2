/*
 * Lists photo frames from the Firebase "Frames" node in a two-column grid and, on a tap, gets that
 * frame ready before opening the gallery picker. loadFrames reads the node once, maps each child
 * to a FrameModel and passes the list to showFrames, which sorts it by order and installs
 * TemplateAdapter. A tap stores the frame's id and zip URL in frameDetails and calls openFrame.
 * openFrame works in a per-frame folder kept in the static ListFramesActivity.frame_dir_path. If
 * the frame is already extracted it loads frame.png at once; otherwise it downloads and unpacks
 * the zip under a progress dialog first. Offline or failed reads show a tap-to-retry view that
 * calls loadFrames again.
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
 * Fragment that shows the frame grid and drives the one download dialog that all tiles share.
 */
public class Portrait extends Fragment implements View.OnClickListener {
    public CircleProgressBar circleView;
    public RecyclerView rvimage;
    Button cancel;
    public Dialog dialog;
    public LinearLayout progressbar, no_internet_fragment;
    public RelativeLayout rl_tab_viewpager;
    /**
     * Id of the latest PRDownloader request, used by the Cancel button and onDestroyView to stop
     * it; it holds the int default 0 until the first download starts.
     */
    int downloadId;
    /**
     * Holds the tapped frame's id and zip URL. It is replaced on each tap and read by openFrame.
     */
    FrameDetails frameDetails;
    public TextView top_bar_title_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_frame, container, false);
        rvimage = view.findViewById(R.id.rvimage);
        progressbar = view.findViewById(R.id.progressbar);
        no_internet_fragment = view.findViewById(R.id.no_internet_fragment);
        view.findViewById(R.id.taptoretry).setOnClickListener(this);
        rl_tab_viewpager = view.findViewById(R.id.rl_tab_viewpager);

        // The dialog is built once per view and reused for every download; openFrame resets the
        // progress ring to 0 before each show.
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_theme, null);
        dialog.setContentView(dialogView);
        // Not cancelable, so the download dialog closes only through Cancel, completion, error or
        // leaving the screen (onDestroyView).
        dialog.setCancelable(false);
        circleView = dialogView.findViewById(R.id.circleView);
        cancel = dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PRDownloader.cancel(downloadId);
                dialog.dismiss();
            }
        });

        // Loading starts as soon as the view exists, so the grid fills without any user action.
        loadFrames();

        return view;
    }

    public final void loadFrames() {

        // The online check comes first. When offline, no database query is made and only the retry
        // view is shown.
        if (Util.isOnline(getActivity())) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);

            // A single-value listener reads the node once and then detaches. Later changes in the
            // database do not refresh the grid until loadFrames runs again.
            FirebaseDatabase.getInstance().getReference("Frames").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    // The listener fires once per loadFrames call, and retry calls loadFrames
                    // again. On cancellation the tap-to-retry view shows.
                    no_internet_fragment.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);

                    ArrayList<FrameModel> frameModels = new ArrayList<>();
                    // Each child of "Frames" becomes one FrameModel through Firebase's bean
                    // mapping. showFrames then re-sorts the list, so the snapshot order matters
                    // only for ties.
                    for (DataSnapshot child : snapshot.getChildren()) {
                        frameModels.add(child.getValue(FrameModel.class));
                    }

                    // An empty node hides the spinner but leaves both the grid and the retry view
                    // hidden, so the screen stays blank.
                    if (frameModels.size() >= 1) {
                        showFrames(frameModels);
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

    public final void showFrames(ArrayList<FrameModel> frameModels) {

        // Sorts ascending by getOrder; for example, orders 3, 1, 2 become 1, 2, 3.
        // Collections.sort is stable, so frames with equal order keep their snapshot order.
        Collections.sort(frameModels, new Comparator<FrameModel>() {
            public int compare(FrameModel lhs, FrameModel rhs) {
                if (lhs.getOrder() == rhs.getOrder()) {
                    return 0;
                } else if (lhs.getOrder() > rhs.getOrder()) {
                    return 1;
                } else if (lhs.getOrder() < rhs.getOrder()) {
                    return -1;
                }
                return 0;
            }
        });

        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);
        // Two vertical columns; each tile's height comes from its own aspect ratio in
        // onBindViewHolder, which is why a staggered grid is used.
        rvimage.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvimage.setHasFixedSize(true);

        if (frameModels.size() >= 1) {
            TemplateAdapter frameAdapter = new TemplateAdapter(frameModels);
            rvimage.setAdapter(frameAdapter);
        }
    }

    //Adapter for the portrait frame list
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<FrameModel> frame_list;

        /**
         * Keeps the given list itself rather than a copy, so the adapter shows the list exactly as
         * showFrames sorted it.
         */
        public TemplateAdapter(ArrayList<FrameModel> frame_list) {
            this.frame_list = frame_list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TemplateAdapter.ViewHolder(inflateItem(parent, R.layout.item_layout_theme_video, parent, false));
        }

        public View inflateItem(ViewGroup parent, int resId, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(resId, root, attachToRoot);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (TemplateAdapter.ViewHolder) holder;
            // Each tile is half the screen width in pixels, and its height follows the frame's H/W
            // ratio. For example, on a 1080 px screen the tile is 540 wide, and with W=720, H=1280
            // it is 540*1280/720 = 960 high. Multiplying before dividing keeps integer truncation
            // to one step.
            int itemWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemWidth * frame_list.get(position).getH() / frame_list.get(position).getW()));
            // The thumbnail URL from getTurl is loaded into the SimpleDraweeView, while the random
            // translucent colour below fills the tile behind it.
            viewHolder.thumb_view.setImageURI(frame_list.get(position).getTurl());
            viewHolder.fl_video_thumb.setBackgroundColor(randomColor());

            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (frame_list != null) {
                        // frameDetails must be set before openFrame runs, because it reads the
                        // id and zip URL from this field rather than from its arguments.
                        frameDetails = new FrameDetails();
                        // The id and zip URL are copied from the tapped row. The position is the
                        // one captured at bind time.
                        frameDetails.setFrameID(frame_list.get(position).getId());
                        frameDetails.setZipURLs(frame_list.get(position).getZUrl());

                        openFrame(frame_list.get(position).getId(), frame_list.get(position).getViews());
                    }

                }
            });

            // View counts: below 1000 they are shown as is. From 1000 to 9999 they get one
            // decimal, e.g. 1530 gives "1.5K+". From 10000 up, integer division is used, e.g.
            // 12345 gives "12K+". String.format uses the default locale, so the decimal mark can
            // be a comma.
            if (frame_list.get(position).getViews() >= 1000) {
                if (frame_list.get(position).getViews() >= 10000) {
                    viewHolder.txtviews.setText(frame_list.get(position).getViews() / 1000 + "K+");
                } else {
                    String s = String.format("%.01f", ((float) frame_list.get(position).getViews() / 1000));
                    viewHolder.txtviews.setText(s + "K+");
                }
            } else {
                viewHolder.txtviews.setText(frame_list.get(position).getViews() + "");
            }


            /* Set size */
            viewHolder.txtsize.setText(frame_list.get(position).getSize());

            /* Set postion */
            viewHolder.txtposition.setText(frame_list.get(position).getId());

        }

        @Override
        public int getItemCount() {
            return frame_list.size();
        }

        /**
         * Caches the tile's views so that binding does not repeat the findViewById lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;
            public ImageView iv_prmium;
            public TextView txtviews, txtsize, txtposition;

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

        /**
         * Returns a pastel, mostly transparent colour. A new Random seeded with the current time
         * is made on every call.
         */
        public int randomColor() {
            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);
            Random generator = new Random(System.currentTimeMillis());
            // Each channel is mixed half and half with white, so it stays within 0-255.
            red = (red + generator.nextInt(256)) / 2;
            green = (green + generator.nextInt(256)) / 2;
            blue = (blue + generator.nextInt(256)) / 2;
            // Alpha 50 of 255 keeps the tint faint behind the thumbnail.
            int alpha = 50;
            return Color.argb(alpha, red, green, blue);
        }

    }

    // retry loading the frames
    @Override
    public void onClick(View view) {
        // Only the tap-to-retry view is routed here; it reruns the whole load, including the
        // online check.
        if (view.getId() == R.id.taptoretry) {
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

    //Download Frame data and Image
    public void openFrame(String frameId, int views) {

        // After Util.appendBoth fills the builder from ThisApplication.frame_path and
        // "/Portrait/", the frame id is appended. The result is stored in the static
        // ListFramesActivity.frame_dir_path, so code outside this fragment sees the tapped frame's
        // folder.
        StringBuilder builder = new StringBuilder();
        Util.appendBoth(builder, ThisApplication.frame_path, "/Portrait/");
        ListFramesActivity.frame_dir_path = builder.append(frameDetails.getFrameID()).toString();
        // The presence of pixel.json is the only sign that the frame was already extracted; the
        // other files are not checked before frame.png is decoded.
        if (Util.fileExists(ListFramesActivity.frame_dir_path + "/pixel.json")) {

            try {
                Bitmap mFrameBitmap = null;
                // frame.png is decoded with 720 on low-memory devices and 1080 otherwise. A decode
                // failure is only logged, and the gallery still opens.
                if (Util.isLowMemoryDevice(getActivity())) {
                    mFrameBitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", 720);
                } else {
                    mFrameBitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", 1080);
                }
                // The bitmap goes into the shared ThisApplication.FrameBitmap map under the key
                // "FrameBitmap", replacing any earlier frame's bitmap.
                ThisApplication.FrameBitmap.put("FrameBitmap", mFrameBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both static AppOpenManager fields are reset just before leaving for the gallery, as
            // is also done before each share in PreviewActivity.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            ListFramesActivity.easyImage.openGallery(getActivity());

        } else {
            // Offline with no extracted files does nothing: no dialog and no message.
            if (Util.isOnline(getActivity())) {

                circleView.setProgress(0);
                dialog.show();
                // Built from the same folder and "<id>.zip" name that PRDownloader is given below,
                // so extraction and deletion act on the downloaded file.
                final String zipfilepath = Util.Generate_Real_Path(ListFramesActivity.frame_dir_path, frameDetails.getFrameID() + ".zip");

                downloadId = PRDownloader.download(frameDetails.getZipURLs(), ListFramesActivity.frame_dir_path, frameDetails.getFrameID() + ".zip")
                        .build().setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                        // Percent is done in long arithmetic to avoid int overflow on large files;
                        // for example, 512000 of 2048000 bytes gives 25.
                        long progressPercent = progress.currentBytes * 100L / progress.totalBytes;
                        circleView.setProgress((int) progressPercent);
                    }

                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {

                        // Only a zero exit code from the 7-Zip command goes on, and the frame is
                        // loaded exactly as in the already-extracted branch above. Either way the
                        // zip is deleted; a failure closes the dialog with a message.
                        if (P7ZipApi.executeCommand(Util.ZiptoUnZip(zipfilepath, ListFramesActivity.frame_dir_path)) == 0) {
                            // The zip is removed after a successful extraction, so only the
                            // unpacked files, including pixel.json, stay in the folder for the
                            // next tap.
                            if (new File(zipfilepath).exists()) {
                                new File(zipfilepath).delete();
                            }

                            dialog.dismiss();
                            try {
                                Bitmap mFrameBitmap = null;
                                if (Util.isLowMemoryDevice(getActivity())) {
                                    mFrameBitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", 720);
                                } else {
                                    mFrameBitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", 1080);
                                }
                                ThisApplication.FrameBitmap.put("FrameBitmap", mFrameBitmap);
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

                    @Override
                    public void onError(com.downloader.Error error) {
                        // The toast text is the string form of the connection exception, and the
                        // dialog closes without retrying.
                        Toast.makeText(getActivity(), error.getConnectionException() + "", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
            }
        }
    }

}
