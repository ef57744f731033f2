/*
 * Shows a two-column grid of video templates read from the Firebase Realtime Database node
 * "Template", and prepares a tapped template before opening the editor. loadTemplates fetches
 * once, drops hidden entries and passes the rest to showTemplates, which sorts them by order and
 * binds TemplateAdapter. A tap copies the template's fields into themeVideoModel and calls
 * openTemplate. openTemplate either reuses an already unpacked folder, or downloads the zip with
 * PRDownloader behind a progress dialog, unpacks it through P7ZipApi on a worker thread and raises
 * the template's view count. PassAdManagerIntent then empties the temp video folder and starts
 * VideoMakerActivity once the interstitial closes.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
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
import androidx.appcompat.app.AppCompatActivity;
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
import com.fenbeza.anniversaryslideshowmaker.InterstitialUtils;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.model.VideoData;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.model.VideoDetails;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.videomaker.VideoMakerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class TemplateActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView rvimage;
    public RelativeLayout rl_tab_viewpager;
    public LinearLayout progressbar;
    public LinearLayout no_internet_fragment;
    public TextView top_bar_title_text;
    public CircleProgressBar circleView;
    int ArrageInt = 1;
    public Dialog dialog;

    /**
     * Filled by the last tapped grid item and read later by openTemplate and PassAdManagerIntent,
     * so a tap must set it before openTemplate runs.
     */
    VideoDetails themeVideoModel;
    Button cancel;
    /**
     * Folder for the template being opened: ThisApplication.template_path plus the template id.
     * openTemplate sets it, and PassAdManagerIntent hands it to the editor.
     */
    String Video_dir_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_template);

        top_bar_title_text = findViewById(R.id.top_bar_title_text);
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);

        rvimage = findViewById(R.id.rvimage);
        progressbar = findViewById(R.id.progressbar);
        no_internet_fragment = findViewById(R.id.no_internet_fragment);
        TextView taptoretry = findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);

        rl_tab_viewpager = findViewById(R.id.rl_tab_viewpager);

        loadTemplates();

        // One download dialog is built here and reused for every template. Because it is not
        // cancelable, only the cancel button or the outcome of the download or unpacking closes
        // it.
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater lf = getLayoutInflater();
        View dialogView = lf.inflate(R.layout.dialog_download_theme, null);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        circleView = dialogView.findViewById(R.id.circleView);
        cancel = dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancels whichever download id was stored last by openTemplate.
                PRDownloader.cancel(downloadId);
                dialog.dismiss();
            }
        });
    }

    /**
     * Switches between three panels: the spinner while loading, the grid on success, and the
     * no-internet panel when offline or when the read is cancelled. It runs from onCreate and
     * again from the retry text.
     */
    public final void loadTemplates() {
        if (Util.isOnline(this)) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            // A single-value read fetches the node once and stops listening, so server changes
            // appear only after a retry or a new launch.
            FirebaseDatabase.getInstance().getReference("Template").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    no_internet_fragment.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                    ArrayList<TemplateModel> templateModels = new ArrayList<>();
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        TemplateModel templateModel = dataSnapshot.getValue(TemplateModel.class);
                        // Only entries whose hide flag is 0 are listed. Any other value keeps the
                        // template out of the grid.
                        if (templateModel.getHide() == 0) {
                            templateModels.add(templateModel);
                        }
                    }
                    if (templateModels.size() >= 1) {
                        showTemplates(templateModels);
                    } else {
                        // With no visible template the spinner is hidden, but the grid stays
                        // invisible and no message is shown.
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled read shows the no-internet panel, whose retry text calls
                    // loadTemplates again.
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

    public final void showTemplates(ArrayList<TemplateModel> templateModels) {
        // Sorts ascending by order, so order 1 is shown before order 3. Equal orders compare as 0
        // and keep their fetched order, because Collections.sort is stable.
        Collections.sort(templateModels, new Comparator<TemplateModel>() {
            @Override
            public int compare(TemplateModel o, TemplateModel o2) {
                if (o.getOrder() == o2.getOrder())
                    return 0;
                else if (o.getOrder() > o2.getOrder())
                    return 1;
                else if (o.getOrder() < o2.getOrder())
                    return -1;
                else
                    return 0;
            }
        });
        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);
        // Two vertical columns. This matches the half-screen cell width computed in
        // onBindViewHolder.
        rvimage.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvimage.setHasFixedSize(true);
        if (templateModels.size() >= 1) {
            rvimage.setAdapter(new TemplateAdapter(templateModels));
        }
    }


    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<TemplateModel> template_list;

        public TemplateAdapter(ArrayList<TemplateModel> template_list) {
            this.template_list = template_list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItem(parent, R.layout.item_layout_theme_video, parent, false));
        }

        public View inflateItem(ViewGroup parent, int res_id, ViewGroup container, boolean attachToParent) {
            return LayoutInflater.from(parent.getContext()).inflate(res_id, container, attachToParent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            ViewHolder viewHolder = (ViewHolder) holder;
            // A recycled holder may still show the badge of a premium template, so it is hidden
            // again for the others.
            if (template_list.get(position).getPremium() == 1) {
                viewHolder.iv_prmium.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_prmium.setVisibility(View.GONE);
            }
            // Cell width is half the screen, and height keeps the template's aspect ratio. On a
            // 1080-pixel-wide screen, a 720x1280 template gives W 540 and H 540*1280/720 = 960.
            int W = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            int H = (W * template_list.get(position).getH()) / template_list.get(position).getW();

            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(W, H));
            viewHolder.thumb_view.setImageURI(template_list.get(position).getTurl());
            // Each bind draws a new tint behind the thumbnail, so the color can change as rows are
            // recycled.
            viewHolder.fl_video_thumb.setBackgroundColor(randomBackgroundColor());

            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Network is checked again at tap time, because the connection may have
                    // dropped since the grid loaded.
                    if (Util.isOnline(TemplateActivity.this)) {
                        if (template_list != null) {
                            // A fresh VideoDetails is built on every tap and stored in the field
                            // that openTemplate and PassAdManagerIntent read.
                            themeVideoModel = new VideoDetails();
                            themeVideoModel.setVideoID(template_list.get(position).getId());
                            themeVideoModel.setThumbURLs(template_list.get(position).getTurl());
                            themeVideoModel.setVideoURLs(template_list.get(position).getVurl());
                            themeVideoModel.setZipURLs(template_list.get(position).getZurl());
                            themeVideoModel.setVideoSecond(template_list.get(position).getVsecond());
                            themeVideoModel.setWidth(template_list.get(position).getW());
                            themeVideoModel.setHeight(template_list.get(position).getH());
                            themeVideoModel.setHide(template_list.get(position).getHide());
                            themeVideoModel.setPremium(template_list.get(position).getPremium());
                            openTemplate(template_list.get(position).getId(), template_list.get(position).getViews());
                        }
                    } else
                        Toast.makeText(TemplateActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            });

            // Counts below 1000 show as they are. Counts from 1000 to 9999 show one decimal, so
            // 1500 gives "1.5K+". Counts of 10000 or more use integer thousands, so 12345 gives
            // "12K+".
            if (template_list.get(position).getViews() >= 1000) {
                int count = template_list.get(position).getViews();
                if (count >= 10000) {
                    viewHolder.txtviews.setText(count / 1000 + "K+");
                } else {
                    float thousands = (float) count / 1000;

                    // String.format uses the default locale, so the decimal separator may be a
                    // comma.
                    String decimal = String.format("%.01f", thousands);
                    viewHolder.txtviews.setText(decimal + "K+");
                }
            } else {
                viewHolder.txtviews.setText(template_list.get(position).getViews() + "");
            }
            viewHolder.txtsize.setText(template_list.get(position).getSize());
            viewHolder.txtposition.setText(template_list.get(position).getId());
        }

        /**
         * Builds a faint tint with alpha 50 of 255, seeding a new Random from the current time on
         * each call.
         */
        public int randomBackgroundColor() {
            int r = Color.red(Color.WHITE);
            int g = Color.green(Color.WHITE);
            int b = Color.blue(Color.WHITE);
            int alpha = 50;
            Random random = new Random(System.currentTimeMillis());
            return Color.argb(alpha, r + random.nextInt(256), g + random.nextInt(256), b + random.nextInt(256));
        }

        @Override
        public int getItemCount() {
            return template_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView thumb_view;
            public FrameLayout fl_video_thumb;
            public TextView txtviews, txtsize, txtposition;
            public ImageView iv_prmium;

            public ViewHolder(View view) {
                super(view);
                iv_prmium = view.findViewById(R.id.iv_prmium);
                thumb_view = view.findViewById(R.id.thumb_view);
                fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
                txtviews = view.findViewById(R.id.txtviews);
                txtsize = view.findViewById(R.id.txtsize);
                txtposition = view.findViewById(R.id.txtposition);
            }
        }
    }

    /**
     * Id returned when the latest download starts. The dialog's cancel button passes it to
     * PRDownloader.cancel.
     */
    int downloadId;

    /**
     * A python.json file in the template folder marks it as already downloaded and unpacked, so
     * the download is skipped and the editor flow starts at once. Otherwise, when online, the zip
     * is fetched into that folder. When offline nothing happens here.
     */
    public void openTemplate(final String vidId, final int views) {
        Video_dir_path = ThisApplication.template_path + "/" + themeVideoModel.getVideoID();

        if (Util.fileExists(Video_dir_path + "/python.json")) {
            PassAdManagerIntent();
        } else {
            if (Util.isOnline(this)) {
                // Progress is reset before showing, because the reused dialog may still show the
                // previous download's value.
                circleView.setProgress(0);
                dialog.show();

                // Full path of the downloaded zip inside the template folder. It is unpacked in
                // place and deleted after a successful unpack.
                final String zipfilepath = Util.Generate_Real_Path(Video_dir_path, themeVideoModel.getVideoID() + ".zip");
                downloadId = PRDownloader.download(themeVideoModel.getZipURLs(), Video_dir_path, themeVideoModel.getVideoID() + ".zip").build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                // Percentage by integer division of bytes, so 512 of 2048 bytes
                                // gives 25.
                                long mProgress = (progress.currentBytes * 100) / progress.totalBytes;
                                circleView.setProgress((int) mProgress);
                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // ServerValue.increment has the database add 1 on the server, so
                                // concurrent increments from other clients are not overwritten.
                                FirebaseDatabase.getInstance().getReference("Template").child(vidId).child("views").setValue(ServerValue.increment(1));
                                // The archive is unpacked into the template folder on a worker
                                // thread, off the main one. The zip is deleted and the editor
                                // opened only when the command returns 0. Any other result leaves
                                // the zip in place and the dialog open.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The command runs on the worker thread, and its result is
                                        // checked on the UI thread, which is where the dialog and
                                        // activity can be touched.
                                        final int result = P7ZipApi.executeCommand(Util.ZiptoUnZip(zipfilepath, Video_dir_path));
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (result == 0) {
                                                    if (new File(zipfilepath).exists()) {
                                                        new File(zipfilepath).delete();
                                                    }
                                                    dialog.dismiss();
                                                    PassAdManagerIntent();
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // "" + forces the exception into text, so a missing connection
                                // exception shows as "null".
                                Toast.makeText(TemplateActivity.this, "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Hands off to the editor. It empties the shared video temp folder, packs the folder path,
     * duration and premium flag into VideoData, and starts VideoMakerActivity from the
     * interstitial's close callback.
     */
    private void PassAdManagerIntent() {
        // delete all old files from video temp folder
        try {
            // listFiles returns null when the folder does not exist. The loop then throws a
            // NullPointerException, which is caught so the hand-off continues.
            File[] files = new File(ThisApplication.video_temp_path + File.separator).listFiles();
            for (File file : files) {
                file.delete();
            }
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }

        VideoData videoData = new VideoData();
        videoData.setDirPath(Video_dir_path);
        videoData.setVideoSecond(themeVideoModel.getVideoSecond());
        videoData.setPremium(themeVideoModel.getPremium());
        InterstitialUtils.getInstance().showAd(TemplateActivity.this, new InterstitialUtils.AdsCallback() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(TemplateActivity.this, VideoMakerActivity.class);
                // The editor receives the data under the "videodata" key and must read the same
                // key.
                intent.putExtra("videodata", videoData);
                startActivity(intent);
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        // Shared click handler for the retry text and the top-bar back button, told apart by view
        // id.
        int id = v.getId();
        if (id == R.id.taptoretry) {
            loadTemplates();
        } else if (id == R.id.top_bar_back_button) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
