/*
 * Edits and renders a slideshow from a template folder. A background task scans the folder for its
 * images, the preview clip output.mp4 and the JSON recipe, then starts the looping ExoPlayer
 * preview and fills the image strip. The user can swap images, set text values and choose music
 * through other activities; their results come back in onActivityResult and replace the shared
 * fields. Saving turns the recipe arrays, the ordered images and the text values into an FFmpeg
 * argument list and runs it asynchronously behind a progress dialog. When music is set, a second
 * FFmpeg pass lays the looped music over the first pass's video. Saving needs the scan to have
 * finished, because until then jsonobject is null.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker.videomaker;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.fenbeza.anniversaryslideshowmaker.InterstitialUtils;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.music.MusicActivity;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.Template_Video_Share_Activity;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.Util;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.baseactivity.VideoMakerHolder;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.model.VideoData;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.selectimage.VideoSelectImageActivity;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.text.TextPickerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the player view's controller-visibility listener, but onCreate turns the
 * controller off and onVisibilityChange has an empty body. Taps on the video surface handle play
 * and pause instead.
 */
public class VideoMakerActivity extends AppCompatActivity implements StyledPlayerControlView.VisibilityListener {
    
    /**
     * Shows second_image_list; its image_list field is reassigned and notified each time that list
     * is loaded or returned by the picker.
     */
    public AdapterImageSelection adapter_image_selection;
    /**
     * Holds every file whose name contains "img_", in directory-listing order. Its size only
     * bounds the ordered second pass in LoadJsonData.
     */
    public ArrayList<String> first_image_list = new ArrayList<>();
    /**
     * Holds the template images ordered by index (img_0, img_1, ...). This is the list fed to
     * FFmpeg by position and sent to the image picker. A picker result replaces it as a whole.
     */
    public ArrayList<String> second_image_list = new ArrayList<>();
    /**
     * Gets one empty string per image found during the scan; no other line of this class reads it.
     */
    public ArrayList<String> crop_image_list = new ArrayList<>();
    public ImageView img_playpause;
    public RecyclerView rv_image_selection;
    /**
     * Recipe parsed from the template file whose name contains "python". It stays null until
     * LoadJsonData has run, and for good when no such file parses; both command builders read
     * their arrays from it.
     */
    public JSONObject jsonobject;
    /**
     * The default of 23 is replaced in the background scan by videodata.getVideoSecond().
     */
    public int video_second = 23;
    /**
     * Editable text entries, each with replace_key and replaced_value. They are loaded from the
     * recipe's "texts", replaced by TextPickerActivity's result, and substituted into the "r"
     * arguments by resolveFilterArgument.
     */
    public JSONArray json_array;
    public LinearLayout cv_txt;
    public TextView txt_sms;
    public TextView progressText;
    /**
     * Non-cancelable progress dialog shown while an FFmpeg run is active. Its cancel button is the
     * only control that stops a run.
     */
    public Dialog dialog;
    public static final int RESULT_PICK_IMAGE = 100;
    public File file;
    /**
     * Absolute path of output.mp4 in the template folder, used as the preview source. It stays
     * empty when the folder has no such file.
     */
    public String video_path = "";
    /**
     * An empty string means no music and selects the single-pass render. Any other value is a
     * music file path and selects the two-pass render.
     */
    public String mMusicpath = "";
    private long pendingSelectionIndex = -1L;
    public VideoData videodata;
    /**
     * MediaStore video table that saved files are inserted into on older Android versions.
     */
    public Uri mVideoCollection;
    FrameLayout top_bar_preview_button;
    
    /*music_layout*/
    LinearLayout ll_selected_music;
    TextView txt_music_name;
    ImageView img_music_remove;
    TextView ll_add_music;
    public static final int RESULT_PICK_MUSIC = 200;
    
    /*Text Layout*/
    TextView ll_add_text;
    public static final int RESULT_ADD_TEXT = 300;
    
    /*ExoPlayer*/
    private StyledPlayerView player_view;
    private SimpleExoPlayer exoplayer;
    private List<MediaItem> video_paths;
    
    /*CancelExecution*/
    private long replaceMusicId, createVideoWithoutMusicId, createVideoWithMusicId;
    
    /**
     * True while the preview is meant to play; taps on the video surface flip it.
     */
    private boolean PlayPause = true;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templatet_video_maker);
        // Keeps the screen on for the whole activity, long FFmpeg runs included.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            if (getIntent().getExtras() != null) {
                // Without this extra, videodata stays null. The adapter construction below then
                // throws, and the catch at the end skips the rest of this setup.
                videodata = (VideoData) getIntent().getSerializableExtra("videodata");
            }
            
            img_playpause = findViewById(R.id.img_playpause);
            player_view = findViewById(R.id.player_view);
            player_view.setControllerVisibilityListener(this);
            // With the built-in controller off, play and pause go through the surface click
            // listener set in PlayVideo.
            player_view.setUseController(false);
            
            player_view.requestFocus();
            
            rv_image_selection = findViewById(R.id.rv_image_selection);
            rv_image_selection.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter_image_selection = new AdapterImageSelection(this, videodata.getDirPath(), new VideoMakerHolder(this));
            rv_image_selection.setAdapter(adapter_image_selection);
            
            /*Text Layout*/
            cv_txt = findViewById(R.id.cv_txt);
            ll_add_text = findViewById(R.id.ll_add_text);
            ll_add_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VideoMakerActivity.this, TextPickerActivity.class);
                    // Sends the current entries, including values already typed, so the picker
                    // starts from them; the edited array returns under "TextValues".
                    intent.putExtra("TextJSON", json_array.toString());
                    startActivityForResult(intent, RESULT_ADD_TEXT);
                }
            });
            
            /*Music Layout*/
            ll_selected_music = findViewById(R.id.ll_selected_music);
            txt_music_name = findViewById(R.id.txt_music_name);
            img_music_remove = findViewById(R.id.img_music_remove);
            ll_add_music = findViewById(R.id.ll_add_music);
            
            // The scan runs in the background while the setup below goes on. A save pressed before
            // it finishes finds jsonobject null, and the builder returns without showing the
            // dialog.
            new LoadJsonData().execute();
            
            dialog = new Dialog(this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_template_creating_video, null);
            dialog.setContentView(dialogView);
            // Back can't close the dialog, so a run can only be stopped through the cancel button.
            dialog.setCancelable(false);
            progressText = dialogView.findViewById(R.id.txt_downloding);
            txt_sms = dialogView.findViewById(R.id.txt_sms);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            RelativeLayout tvDialogCancel = dialogView.findViewById(R.id.tvDialogCancel);
            tvDialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With music, either the first or the second pass may be active. Only the ids
                    // still above 0 are cancelled, because each callback resets its id when its
                    // pass ends.
                    if (!mMusicpath.equals("")) {
                        /*CreateVideo*/
                        if (createVideoWithMusicId > 0) {
                            FFmpeg.cancel(createVideoWithMusicId);
                        }
                        /*ReplaceMusic*/
                        if (replaceMusicId > 0) {
                            FFmpeg.cancel(replaceMusicId);
                        }
                        dialog.cancel();
                    } else {
                        // Without music there is one pass, and its id is cancelled as it stands.
                        // The RETURN_CODE_CANCEL branch of its callback then deletes the partial
                        // file.
                        FFmpeg.cancel(createVideoWithoutMusicId);
                        dialog.cancel();
                    }
                }
            });
            
            FrameLayout top_bar_save_button = findViewById(R.id.top_bar_save_button);
            top_bar_save_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The choice of one or two passes is made here, from mMusicpath alone.
                    if (!mMusicpath.equals("")) {
                        txt_sms.setText("Creating Video 1/2 Step");
                        // The first pass writes to the temporary folder; the final file is named
                        // later in FFmpegExecuteCreateVideoWithReplaceMusic. Names use the
                        // HHmmss_ddMMyy pattern, so two saves within the same second get the same
                        // path.
                        String Path = ThisApplication.video_temp_path + "/" + "Video_" + new SimpleDateFormat("HHmmss_ddMMyy", Locale.ENGLISH).format(new Date()) + ".mp4";
                        File Save_file = new File(Path);
                        CreateVideoWithReplaceMusic(Save_file.getAbsolutePath());
                    } else {
                        // Without music, FFmpeg writes straight to the final folder, which is
                        // created here if missing.
                        File mediaStorageDirTemp = new File(ThisApplication.astatusmaker);
                        if (!mediaStorageDirTemp.exists()) {
                            mediaStorageDirTemp.mkdirs();
                        }
                        txt_sms.setText("Creating, please don't quit...");
                        String Path = mediaStorageDirTemp + "/" + "Video_" + new SimpleDateFormat("HHmmss_ddMMyy", Locale.ENGLISH).format(new Date()) + ".mp4";
                        File Save_file = new File(Path);
                        CreateVideoWithoutReplaceMusic(Save_file.getAbsolutePath());
                    }
                }
            });
            
            
            FrameLayout top_bar_back_button = findViewById(R.id.top_bar_back_button);
            top_bar_back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            
            ll_add_music.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The music picker starts only from onAdClosed; its result comes back
                        // under RESULT_PICK_MUSIC.
                        InterstitialUtils.getInstance().showAd(VideoMakerActivity.this, new InterstitialUtils.AdsCallback() {
                            @Override
                            public void onAdClosed() {
                                Intent intent = new Intent(VideoMakerActivity.this, MusicActivity.class);
                                startActivityForResult(intent, RESULT_PICK_MUSIC);
                            }
                        }, true);
                    } catch (Exception ignored) {
                        // A failure while showing the ad leaves the picker unopened and shows this
                        // message.
                        Toast.makeText(VideoMakerActivity.this, "Problem occurred while selecting music", Toast.LENGTH_LONG).show();
                    }
                }
            });
            
            img_music_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the path switches the next save back to the single-pass render.
                    ll_selected_music.setVisibility(View.GONE);
                    ll_add_music.setVisibility(View.VISIBLE);
                    mMusicpath = "";
                    if (mMusicpath.equals("")) {
                        ll_add_music.setVisibility(View.VISIBLE);
                        ll_selected_music.setVisibility(View.GONE);
                    } else {
                        ll_add_music.setVisibility(View.GONE);
                        ll_selected_music.setVisibility(View.VISIBLE);
                    }
                }
            });

            
            /*Create Watermark Image*/
            File blackImage = new File(new File(Util.WatermarkPath()), "black_image.webp");
            if (!blackImage.exists()) {
                Bitmap bitmap = Util.AssetsToBitmap(this, "black_image.webp");
                Util.BitmapToFile(blackImage, bitmap);
            }
            /*Create Watermark Image*/
            
            /*MediaStore collection for saved videos*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mVideoCollection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                mVideoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Opens the image picker after an ad, with the ordered image list and the tapped position. The
     * edited list returns in onActivityResult under "arrays".
     */
    public void openImageSelection(int position) {
        InterstitialUtils.getInstance().showAd(VideoMakerActivity.this, new InterstitialUtils.AdsCallback() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(VideoMakerActivity.this, VideoSelectImageActivity.class);
                intent.putExtra("videodata", videodata);
                intent.putStringArrayListExtra("img_list", second_image_list);
                intent.putExtra("position", position);
                startActivityForResult(intent, RESULT_PICK_IMAGE);
            }
        }, true);
    }
    
    /*CreateVideo*/
    public void CreateVideoWithoutReplaceMusic(String savefilepath) {
        List<String> cmdlist = new ArrayList<>();
        
        try {
            // Leading arguments, with placeholder tokens expanded to FFmpeg option and filter
            // names.
            JSONArray jsonarray = jsonobject.getJSONArray("e");
            if (jsonarray.length() != 0) {
                for (int i = 0; i < jsonarray.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(jsonarray.getString(i)));
                }
            }
            
            // Each "images" entry gives its prefix tokens, then the image at the same index of
            // second_image_list, then its postfix tokens; prefix and postfix are added as written.
            // With 4 entries and 3 images, get(3) throws and the save quietly does nothing.
            JSONArray jsonarray1 = jsonobject.getJSONArray("images");
            for (int i = 0; i < jsonarray1.length(); i++) {
                JSONArray jsonArray = jsonarray1.getJSONObject(i).getJSONArray("prefix");
                if (jsonArray.length() > 0) {
                    for (int kk = 0; kk < jsonArray.length(); kk++) {
                        cmdlist.add(jsonArray.getString(kk));
                    }
                }
                
                cmdlist.add(second_image_list.get(i));
                
                JSONArray jsonArray2 = jsonarray1.getJSONObject(i).getJSONArray("postfix");
                if (jsonArray2.length() > 0) {
                    for (int kk = 0; kk < jsonArray2.length(); kk++) {
                        cmdlist.add(jsonArray2.getString(kk));
                    }
                }
            }
            
            // Fixed template assets, such as overlays, are addressed by "name" inside the template
            // folder.
            JSONArray static_array = jsonobject.getJSONArray("static_inputs");
            for (int ll = 0; ll < static_array.length(); ll++) {
                JSONObject jsonObject1 = static_array.getJSONObject(ll);
                JSONArray pre = jsonObject1.getJSONArray("prefix");
                if (pre.length() > 0) {
                    for (int pretag = 0; pretag < pre.length(); pretag++) {
                        cmdlist.add(pre.getString(pretag));
                    }
                }
                
                cmdlist.add(videodata.getDirPath() + File.separator + jsonObject1.getString("name"));
                
                JSONArray post = jsonObject1.getJSONArray("postfix");
                if (post.length() > 0) {
                    for (int posttag = 0; posttag < post.length(); posttag++) {
                        cmdlist.add(post.getString(posttag));
                    }
                }
            }
            
            // The black image follows all image and static inputs, so its input index comes after
            // theirs.
            cmdlist.add("-i");
            cmdlist.add(Util.WatermarkPath() + "black_image.webp");
            /*Json File Array Data*/
            JSONArray m_data = jsonobject.getJSONArray("m");
            if (m_data.length() != 0) {
                for (int i = 0; i < m_data.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(m_data.getString(i)));
                }
            }
            
            JSONArray r_data = jsonobject.getJSONArray("r");
            if (r_data.length() != 0) {
                for (int i = 0; i < r_data.length(); i++) {
                    // Only "r" goes through resolveFilterArgument, which also puts the user's text
                    // values and the template folder path into the argument.
                    cmdlist.add(resolveFilterArgument(r_data.getString(i)));
                }
            }
            
            JSONArray n_data = jsonobject.getJSONArray("n");
            if (n_data.length() != 0) {
                for (int i = 0; i < n_data.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(n_data.getString(i)));
                }
            }
            
            JSONArray g_data = jsonobject.getJSONArray("g");
            if (g_data.length() != 0) {
                for (int i = 0; i < g_data.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(g_data.getString(i)));
                }
            }
            
            JSONArray c_data = jsonobject.getJSONArray("c");
            if (c_data.length() != 0) {
                for (int i = 0; i < c_data.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(c_data.getString(i)));
                }
            }
            
            JSONArray d_data = jsonobject.getJSONArray("d");
            if (d_data.length() != 0) {
                for (int i = 0; i < d_data.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(d_data.getString(i)));
                }
            }
            
            JSONArray s_data = jsonobject.getJSONArray("s");
            if (s_data.length() != 0) {
                for (int i = 0; i < s_data.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(s_data.getString(i)));
                }
            }
            
            
            // Audio streams are copied without re-encoding. The output path must come last, as the
            // final positional argument.
            cmdlist.add("-c:a");
            cmdlist.add("copy");
            cmdlist.add("-flags");
            cmdlist.add("+global_header");
            cmdlist.add(savefilepath);
            String[] cmd = cmdlist.toArray(new String[cmdlist.size()]);
            // Starts the run. The dialog below is shown only once this returns; any earlier
            // exception skips it through the catches.
            CreateVideoWithoutReplaceMusic(cmd, savefilepath);
            
        } catch (Exception e) {
            return;
        } catch (Throwable e) {
            return;
        }
        dialog.show();
    }
    
    /**
     * Runs the single-pass command and handles its end: on success it registers the file with the
     * media store and opens the share screen, otherwise it deletes the output file.
     */
    public void CreateVideoWithoutReplaceMusic(String[] cmd, String templatevideo_file_path) {
        try {
            // The statistics callback is global to the FFmpeg library, so it is installed again
            // before each run.
            Config.enableStatisticsCallback(new StatisticsCall());
            createVideoWithoutMusicId = FFmpeg.executeAsync(cmd, new ExecuteCallback() {
                
                @Override
                public void apply(final long executionId, final int returnCode) {
                    
                    if (returnCode == RETURN_CODE_SUCCESS) {
                        try {
                            // From Android R the file is scanned by path. Below R, a row carrying
                            // path, size, type and times is inserted into mVideoCollection, and
                            // the returned content Uri is broadcast.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(templatevideo_file_path))));
                            } else {
                                long length = new File(templatevideo_file_path).length();
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, templatevideo_file_path);
                                values.put(MediaStore.MediaColumns.SIZE, length);
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
                                // DATE_ADDED and DATE_MODIFIED take seconds, while DATE_TAKEN
                                // takes milliseconds, as the different divisions show.
                                values.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getContentResolver().insert(mVideoCollection, values)));
                            }
                        } catch (Exception w) {
                            w.printStackTrace();
                        }
                        // Shows 100% and keeps it on screen for 1500 ms before the dialog closes
                        // and the ad and share screen follow.
                        progressText.setText("100%");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                dialog.dismiss();
                                // Reset here rather than at callback time, so the id stays above 0
                                // during the 1500 ms delay.
                                createVideoWithoutMusicId = 0;
                                InterstitialUtils.getInstance().showAd(VideoMakerActivity.this, new InterstitialUtils.AdsCallback() {
                                    @Override
                                    public void onAdClosed() {
                                        Intent intent = new Intent(VideoMakerActivity.this, Template_Video_Share_Activity.class);
                                        intent.putExtra("save_video_path", templatevideo_file_path);
                                        startActivity(intent);

                                    }
                                }, true);
                            }
                        }, 1500);
                    } else if (returnCode == RETURN_CODE_CANCEL) {
                        // The cancel button has already closed the dialog, so only the partial
                        // output is removed here.
                        createVideoWithoutMusicId = 0;
                        DeleteFile(new File(templatevideo_file_path));
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                    } else {
                        // On failure, the dialog is closed and the partial output deleted; the
                        // only report is the log line.
                        dialog.dismiss();
                        createVideoWithoutMusicId = 0;
                        DeleteFile(new File(templatevideo_file_path));
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    /*CreateVideo*/
    
    /*CreateVideo*/
    public void CreateVideoWithReplaceMusic(String savefilepath) {
        List<String> cmdlist = new ArrayList<>();
        
        try {
            JSONArray jsonarray = jsonobject.getJSONArray("e");
            if (jsonarray.length() != 0) {
                for (int i = 0; i < jsonarray.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(jsonarray.getString(i)));
                }
            }
            
            JSONArray jsonarray1 = jsonobject.getJSONArray("images");
            for (int i = 0; i < jsonarray1.length(); i++) {
                JSONArray jsonArray = jsonarray1.getJSONObject(i).getJSONArray("prefix");
                if (jsonArray.length() > 0) {
                    for (int kk = 0; kk < jsonArray.length(); kk++) {
                        cmdlist.add(jsonArray.getString(kk));
                    }
                }
                
                cmdlist.add(second_image_list.get(i));
                
                JSONArray jsonArray2 = jsonarray1.getJSONObject(i).getJSONArray("postfix");
                if (jsonArray2.length() > 0) {
                    for (int kk = 0; kk < jsonArray2.length(); kk++) {
                        cmdlist.add(jsonArray2.getString(kk));
                    }
                }
            }
            
            JSONArray static_array = jsonobject.getJSONArray("static_inputs");
            for (int ll = 0; ll < static_array.length(); ll++) {
                JSONObject jsonObject1 = static_array.getJSONObject(ll);
                JSONArray pre = jsonObject1.getJSONArray("prefix");
                if (pre.length() > 0) {
                    for (int pretag = 0; pretag < pre.length(); pretag++) {
                        cmdlist.add(pre.getString(pretag));
                    }
                }
                
                cmdlist.add(videodata.getDirPath() + File.separator + jsonObject1.getString("name"));
                
                JSONArray post = jsonObject1.getJSONArray("postfix");
                if (post.length() > 0) {
                    for (int posttag = 0; posttag < post.length(); posttag++) {
                        cmdlist.add(post.getString(posttag));
                    }
                }
            }
            
            cmdlist.add("-i");
            cmdlist.add(Util.WatermarkPath() + "black_image.webp");
            /*Json File Array Data*/
            JSONArray m_data = jsonobject.getJSONArray("m");
            if (m_data.length() != 0) {
                for (int i = 0; i < m_data.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(m_data.getString(i)));
                }
            }
            
            JSONArray r_data = jsonobject.getJSONArray("r");
            if (r_data.length() != 0) {
                for (int i = 0; i < r_data.length(); i++) {
                    cmdlist.add(resolveFilterArgument(r_data.getString(i)));
                }
            }
            
            JSONArray n_data = jsonobject.getJSONArray("n");
            if (n_data.length() != 0) {
                for (int i = 0; i < n_data.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(n_data.getString(i)));
                }
            }
            
            JSONArray g_data = jsonobject.getJSONArray("g");
            if (g_data.length() != 0) {
                for (int i = 0; i < g_data.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(g_data.getString(i)));
                }
            }
            
            JSONArray c_data = jsonobject.getJSONArray("c");
            if (c_data.length() != 0) {
                for (int i = 0; i < c_data.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(c_data.getString(i)));
                }
            }
            
            JSONArray d_data = jsonobject.getJSONArray("d");
            if (d_data.length() != 0) {
                for (int i = 0; i < d_data.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(d_data.getString(i)));
                }
            }
            
            JSONArray s_data = jsonobject.getJSONArray("s");
            if (s_data.length() != 0) {
                for (int i = 0; i < s_data.length(); i++) {
                    cmdlist.add(expandFilterPlaceholders(s_data.getString(i)));
                }
            }
            
            
            cmdlist.add("-c:a");
            cmdlist.add("copy");
            cmdlist.add("-flags");
            cmdlist.add("+global_header");
            cmdlist.add(savefilepath);
            String[] cmd = cmdlist.toArray(new String[cmdlist.size()]);
            // Starts the first pass; on success, its callback starts ReplaceMusic on the file it
            // wrote.
            FFmpegExecuteCreateVideoWithReplaceMusic(cmd, savefilepath);
            
        } catch (Exception e) {
            return;
        } catch (Throwable e) {
            return;
        }
        dialog.show();
    }
    
    /*CreateVideo*/
    public void FFmpegExecuteCreateVideoWithReplaceMusic(String[] cmd, String templatevideo_file_path) {
        try {
            Config.enableStatisticsCallback(new StatisticsCall());
            createVideoWithMusicId = FFmpeg.executeAsync(cmd, new ExecuteCallback() {
                
                @Override
                public void apply(final long executionId, final int returnCode) {
                    
                    if (returnCode == RETURN_CODE_SUCCESS) {
                        // Reset before the second pass starts, so from here on the cancel button
                        // acts through replaceMusicId.
                        createVideoWithMusicId = 0;
                        File mediaStorageDirTemp1 = new File(ThisApplication.astatusmaker);
                        if (!mediaStorageDirTemp1.exists()) {
                            mediaStorageDirTemp1.mkdirs();
                        }
                        // The final file gets a fresh timestamp name in the output folder, which
                        // is created if missing; the temporary file becomes the second pass's
                        // input.
                        ReplaceMusic(templatevideo_file_path, mMusicpath, new File(mediaStorageDirTemp1, "Video_" + new SimpleDateFormat("HHmmss_ddMMyy", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath());
                    } else if (returnCode == RETURN_CODE_CANCEL) {
                        Toast.makeText(VideoMakerActivity.this, "1", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        createVideoWithMusicId = 0;
                        DeleteFile(new File(templatevideo_file_path));
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                    } else {
                        Toast.makeText(VideoMakerActivity.this, "2", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        createVideoWithMusicId = 0;
                        DeleteFile(new File(templatevideo_file_path));
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Second pass: copies the video stream of the first-pass file unchanged, encodes the music as
     * AAC and writes the result to save_video_path.
     */
    private void ReplaceMusic(String input_video_path, String add_audio_path, String save_video_path) {
        txt_sms.setText("Creating Video 2/2 Step");
        List<String> cmdList = new ArrayList<>();
        try {
            cmdList.add("-i");
            cmdList.add(input_video_path);
            
            // Applies to the next input only, so the music loops without end and is never shorter
            // than the video.
            cmdList.add("-stream_loop");
            cmdList.add("-1");
            
            cmdList.add("-i");
            cmdList.add(add_audio_path);
            
            cmdList.add("-c:v");
            cmdList.add("copy");
            
            cmdList.add("-c:a");
            cmdList.add("aac");
            
            // Takes the first video stream from input 0 (the rendered video) and the first audio
            // stream from input 1 (the music), dropping any audio the first pass produced.
            cmdList.add("-map");
            cmdList.add("0:v:0");
            
            cmdList.add("-map");
            cmdList.add("1:a:0");
            
            // Ends the output with the shorter stream. Because the music loops, that is always the
            // video, so a 20 s video with 3 s of music gives 20 s of output.
            cmdList.add("-shortest");
            
            cmdList.add("-preset");
            cmdList.add("ultrafast");
            
            cmdList.add(save_video_path);
            cmdList.add("-hide_banner");
            
        } catch (Exception e) {
        }
        
        String[] command = cmdList.toArray(new String[0]);
        Log.i("JsonParser : command", Arrays.toString(command));
        try {
            // Any exception from starting the run is dropped, which leaves the dialog open.
            FFmpegExecuteReplaceMusic(command, save_video_path, input_video_path);
        } catch (Exception e) {
        }
        
    }
    
    
    /**
     * ProjectVideoPath is the final file and tempPath the first-pass file; the temporary file is
     * deleted whatever the outcome.
     */
    public void FFmpegExecuteReplaceMusic(String[] cmd, String ProjectVideoPath, String tempPath) {
        try {
            Config.enableStatisticsCallback(new StatisticsCall());
            replaceMusicId = FFmpeg.executeAsync(cmd, new ExecuteCallback() {
                
                @Override
                public void apply(final long executionId, final int returnCode) {
                    
                    if (returnCode == RETURN_CODE_SUCCESS) {
                        // The temporary video is no longer needed once the final file exists.
                        DeleteFile(new File(tempPath));
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(ProjectVideoPath))));
                            } else {
                                long length = new File(ProjectVideoPath).length();
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, ProjectVideoPath);
                                values.put(MediaStore.MediaColumns.SIZE, length);
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
                                values.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getContentResolver().insert(mVideoCollection, values)));
                            }
                        } catch (Exception w) {
                            w.printStackTrace();
                        }
                        progressText.setText("100%");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                dialog.dismiss();
                                // Reset only after the delay, so cancel can still target this id
                                // while 100% is shown.
                                replaceMusicId = 0;
                                InterstitialUtils.getInstance().showAd(VideoMakerActivity.this, new InterstitialUtils.AdsCallback() {
                                    @Override
                                    public void onAdClosed() {
                                        Intent intent = new Intent(VideoMakerActivity.this, Template_Video_Share_Activity.class);
                                        intent.putExtra("save_video_path", ProjectVideoPath);
                                        startActivity(intent);

                                    }
                                }, true);


                            }
                        }, 1500);
                    } else if (returnCode == RETURN_CODE_CANCEL) {
                        // On cancel, both the partial final file and the temporary file are
                        // removed.
                        dialog.dismiss();
                        replaceMusicId = 0;
                        DeleteFile(new File(ProjectVideoPath));
                        DeleteFile(new File(tempPath));
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                    } else {
                        dialog.dismiss();
                        replaceMusicId = 0;
                        DeleteFile(new File(ProjectVideoPath));
                        DeleteFile(new File(tempPath));
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Turns FFmpeg progress reports into a percentage in the dialog.
     */
    class StatisticsCall implements StatisticsCallback {
        
        @Override
        public void apply(Statistics newStatistics) {
            // Reports arrive off the UI thread, so the text update is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new StatisticsRunnable(newStatistics));
        }
        
        class StatisticsRunnable implements Runnable {
            
            final Statistics statistics;
            
            StatisticsRunnable(Statistics statistics) {
                this.statistics = statistics;
            }
            
            @Override
            public void run() {
                // Time is FFmpeg's encoded position in ms, compared with videodata.duration in
                // seconds. At 11500 ms of a 23 s video, v = 11500 / 23000 × 100 = 50, shown as "50
                // %". Values are capped at 100, and reports at or below 5 ms, or below 0.1 %, are
                // skipped.
                int timeInMilliseconds = (int) statistics.getTime();
                if (timeInMilliseconds > 5) {
                    float v = timeInMilliseconds / (videodata.duration * 1000.0F) * 100.0F;
                    v = Math.min(v, 100);
                    if (v > 0.1) {
                        progressText.setText(((int) v) + " %");
                    }
                }
                
            }
        }
    }
    
    
    /**
     * Replaces each brace token with a fixed FFmpeg option or filter name, for example "{system}"
     * becomes "-filter_complex" and "{dashcode}" becomes "-map". The replacements run in order on
     * the whole string, and any token not listed passes through unchanged.
     */
    public String expandFilterPlaceholders(String str) {
        return str.replace("{pythoncomplex}", "filter_complex")
                .replace("{pythonmerge}", "alphamerge")
                .replace("{pythono}", "overlay")
                .replace("{pythonz}", "zoom")
                .replace("{pythonf}", "fade")
                .replace("{system}", "-filter_complex")
                .replace("{systembeta}", "alphamerge")
                .replace("{sarlog}", "setsar")
                .replace("{alphaversion}", "zoompan")
                .replace("{scancode}", "fade")
                .replace("{syscon}", "concat")
                .replace("{logdash}", "overlay")
                .replace("{dashcode}", "-map");
    }
    
    /**
     * Expands a smaller token set than expandFilterPlaceholders, then puts each text entry's
     * replaced_value in place of its replace_key, and finally expands "{pythonf}".
     */
    public final String resolveFilterArgument(String argument) {
        argument = argument.replace("{pythoncomplex}", "filter_complex");
        argument = argument.replace("{pythonmerge}", "alphamerge");
        argument = argument.replace("{pythono}", "overlay");
        argument = argument.replace("{pythonz}", "zoom");
        // With json_array null, no text is substituted and "{folder_path}" is left in the
        // argument.
        if (json_array != null) {
            for (int i = 0; i < json_array.length(); i++) {
                try {
                    JSONObject jsonObject = json_array.getJSONObject(i);
                    String replace_key = jsonObject.getString("replace_key");
                    String replaced_value = jsonObject.getString("replaced_value");
                    // Substitutions are chained, so a later replace_key can also match text that
                    // an earlier value inserted. "{folder_path}" becomes the template folder plus
                    // a separator, but only inside this loop.
                    argument = argument.replace(replace_key, replaced_value).replace("{folder_path}", (videodata.getDirPath() + File.separator));
                } catch (JSONException e) {
                    // An entry missing either key is skipped, and the rest still apply.
                    Log.getStackTraceString(e);
                }
            }
        }
        
        // Runs after the user's text, so "{pythonf}" typed in a value also becomes "fade".
        argument = argument.replace("{pythonf}", "fade");
        return argument;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == RESULT_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            // The returned list replaces second_image_list even when empty. The adapter is only
            // updated when the list has entries.
            second_image_list = data.getStringArrayListExtra("arrays");
            if (second_image_list.size() > 0) {
                adapter_image_selection.image_list = second_image_list;
                adapter_image_selection.notifyDataSetChanged();
            }
        } else if (requestCode == RESULT_PICK_MUSIC && resultCode == RESULT_OK && data != null) {
            // Shows only the file name. An empty path swaps the layout back to the add-music
            // button.
            mMusicpath = data.getStringExtra("setmusic");
            txt_music_name.setText(new File(mMusicpath).getName());
            if (mMusicpath.equals("")) {
                ll_add_music.setVisibility(View.VISIBLE);
                ll_selected_music.setVisibility(View.GONE);
            } else {
                ll_add_music.setVisibility(View.GONE);
                ll_selected_music.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == RESULT_ADD_TEXT && resultCode == RESULT_OK && data != null) {
            try {
                // Replaces the text entries with the edited array. The label joins the values with
                // ", ", so values "A" and "B" show as "A, B".
                json_array = new JSONArray(data.getStringExtra("TextValues"));
                StringBuilder stringBuilder = new StringBuilder();
                for (int j = 0; j < json_array.length(); j++) {
                    try {
                        JSONObject jsonObject = json_array.getJSONObject(j);
                        if (json_array.length() - 1 == j) {
                            stringBuilder.append(jsonObject.getString("replaced_value"));
                        } else {
                            stringBuilder.append(jsonObject.getString("replaced_value") + ", ");
                        }
                    } catch (JSONException e) {
                        Log.getStackTraceString(e);
                    }
                }
                if (!stringBuilder.toString().equals("")) {
                    ll_add_text.setText(stringBuilder.toString());
                } else {
                    ll_add_text.setText("Click here to add text");
                }
                
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
            
        }
    }
    
    /**
     * Scans the template folder off the UI thread, then starts the preview, fills the image strip
     * and prepares the text entries on the UI thread.
     */
    public class LoadJsonData extends AsyncTask<Void, Void, Void> {
        
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        public Void doInBackground(Void... path) {
            
            video_second = videodata.getVideoSecond();
            // If the folder is missing or can't be listed, nothing is loaded: the lists stay empty
            // and jsonobject stays null.
            file = new File(videodata.getDirPath() + File.separator);
            // Each file goes to the first rule it matches: exactly "output.mp4" becomes the
            // preview, a name containing "img_" becomes an image, and a name containing "python"
            // is parsed as the recipe.
            if (file.listFiles() != null) {
                for (File f : file.listFiles()) {
                    if (f.getName().equals("output.mp4")) {
                        video_path = f.getAbsolutePath();
                    } else if (f.getName().contains("img_")) {
                        first_image_list.add(f.getAbsolutePath());
                        crop_image_list.add("");
                    } else if (f.getName().contains("python")) {
                        try {
                            // If several names contain "python", the last one listed that parses
                            // wins; a parse failure leaves the previous value.
                            jsonobject = new JSONObject(Util.JsonFileToString(f.getAbsolutePath()));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        
                    }
                }
            } else {
                // onPostExecute still runs afterwards, with empty lists and no recipe.
                return null;
            }
            // listFiles order is unspecified, so a second pass collects images by their index,
            // starting at img_0, to match the "images" array order. The "." after the index keeps
            // img_1 from matching img_10.
            for (int j = 0; j <= first_image_list.size(); j++) {
                for (File d : file.listFiles()) {
                    if (d.getName().contains("img_" + j + ".")) {
                        second_image_list.add(d.getAbsolutePath());
                    }
                }
            }
            return null;
        }
        
        /**
         * Runs on the UI thread after the scan, so the views can be touched directly here.
         */
        @Override
        public void onPostExecute(Void args) {
            
            // Starts the preview now that video_path is known. onResume may already have called
            // PlayVideo while the path was still empty.
            PlayVideo();
            if (player_view != null) {
                player_view.onResume();
            }
            if (second_image_list.size() > 0) {
                adapter_image_selection.image_list = second_image_list;
                adapter_image_selection.notifyDataSetChanged();
            }
            try {
                // The template's "texts" array becomes the editable text set. If it or the template
                // JSON is absent, json_array stays null and the text row stays hidden.
                if (jsonobject != null) {
                    json_array = jsonobject.getJSONArray("texts");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                e.printStackTrace();
            }
            
            // Clears each entry's value and date and time fields, so the text picker starts blank
            // each time the template loads.
            if (json_array != null) {
                cv_txt.setVisibility(View.VISIBLE);
                for (int j = 0; j < json_array.length(); j++) {
                    try {
                        json_array.getJSONObject(j).put("replaced_value", "");
                        json_array.getJSONObject(j).put("date", 0);
                        json_array.getJSONObject(j).put("month", 0);
                        json_array.getJSONObject(j).put("year", 0);
                        json_array.getJSONObject(j).put("hour", 0);
                        json_array.getJSONObject(j).put("minutes", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    

    /**
     * Builds the player once and reuses it while it exists. Every call sets the media items again,
     * turns on looping and prepares. When the path gives no media items, the method returns
     * without a player.
     */
    public void PlayVideo() {
        if (exoplayer == null) {
            video_paths = Util.VideoPathToArrayList(video_path);
            if (video_paths.isEmpty()) {
                return;
            }
            exoplayer = new SimpleExoPlayer.Builder(this).build();
            exoplayer.addListener(new Player.EventListener() {
                public void onPlayerError(final ExoPlaybackException error) {
                    // The listener re-runs PlayVideo only when isSourceErrorRecoverable returns
                    // true.
                    if (isSourceErrorRecoverable(error)) {
                        PlayVideo();
                    }
                }
                
                @Override
                public void onPlaybackStateChanged(int state) {
                    // The pause icon is hidden once playback is ready.
                    if (state == Player.STATE_READY) {
                        img_playpause.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Passing true lets the player manage audio focus for the preview.
            exoplayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
            exoplayer.setPlayWhenReady(true);
            // A new player always starts playing, so the toggle flag starts true to match.
            PlayPause = true;
            player_view.setPlayer(exoplayer);
            if (player_view.getVideoSurfaceView() != null) {
                player_view.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (exoplayer == null) {
                            return;
                        } else {
                            // Each tap flips between pause, with the icon shown, and play, with
                            // the icon hidden.
                            if (PlayPause) {
                                img_playpause.setVisibility(View.VISIBLE);
                                exoplayer.setPlayWhenReady(false);
                                PlayPause = false;
                            } else {
                                PlayPause = true;
                                exoplayer.setPlayWhenReady(true);
                                img_playpause.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
        }
        // resetPosition is false, so a prepared player keeps its current position when the items
        // are set again.
        exoplayer.setMediaItems(video_paths, false);
        exoplayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        exoplayer.prepare();
    }
    
    /**
     * Errors that are not source errors return false at once; for source errors, the cause chain
     * is walked to its end.
     */
    public static boolean isSourceErrorRecoverable(ExoPlaybackException error) {
        if (error.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable sourceError = error.getSourceException();
        while (sourceError != null) {
            sourceError = sourceError.getCause();
        }
        return false;
    }
    
    
    @Override
    public void onVisibilityChange(int visibility) {
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onResume() {
        // onPause released the player, so this builds a new one and the preview restarts.
        super.onResume();
        PlayVideo();
        if (player_view != null) {
            player_view.onResume();
        }
        
    }
    
    @Override
    public void onDestroy() {
        // Releases the player as onPause does; the null check covers the case where onPause has
        // already released it.
        if (player_view != null) {
            player_view.onPause();
        }
        if (exoplayer != null) {
            exoplayer.release();
            exoplayer = null;
            video_paths = Collections.emptyList();
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        // Releasing on every pause frees the decoder while the pickers or the share screen are in
        // front.
        super.onPause();
        if (player_view != null) {
            player_view.onPause();
        }
        if (exoplayer != null) {
            exoplayer.release();
            exoplayer = null;
            video_paths = Collections.emptyList();
        }
    }
    
    /**
     * Deletes a file, or a folder with its contents depth-first. It stops and returns false at the
     * first child that can't be deleted, leaving the rest in place.
     */
    public static boolean DeleteFile(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = DeleteFile(new File(file, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }
    
}
