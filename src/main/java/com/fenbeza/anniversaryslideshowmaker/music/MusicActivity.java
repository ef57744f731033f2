/*
 * Lists MP3 audio from the device's MediaStore in two tabs and extracts audio from a chosen video
 * into a new MP3 with FFmpeg. onCreate fills the local tab from every indexed MP3 whose path lacks
 * "extract_", and calls ReloadListRunnable, which fills the extracted tab with files under
 * ThisApplication.extractmusic. Tapping a row in either tab opens a MusicCutterDialog, kept in one
 * field that both adapters and onPause share. The extract button starts VideoAlbumActivity for a
 * result. Its video path and duration drive an async FFmpeg run whose log lines feed a percent
 * display in a modal dialog. A successful run rescans the new file and reloads the extracted tab
 * through the shared handler.
 */
package com.fenbeza.anniversaryslideshowmaker.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.fenbeza.anniversaryslideshowmaker.GeneralValues;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.storymaker.music.MusicCutterDialog;
import com.fenbeza.anniversaryslideshowmaker.videoalbum.Utils;
import com.fenbeza.anniversaryslideshowmaker.videoalbum.VideoAlbumActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class MusicActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tab containers: exactly one is VISIBLE at a time, switched in onClick and starting on the
     * local tab.
     */
    RelativeLayout rl_local, rl_extracted;

    ImageView img_local, img_extracted;
    TextView txt_local, txt_extracted;

    /**
     * MediaStore audio table queried by both lists. It is set in onCreate before the first reload,
     * which depends on it.
     */
    public Uri mCollection;

    /**
     * Master list for the local tab, built once in onCreate. Search results go into fresh lists,
     * so this one keeps every row.
     */
    public ArrayList<MyAudioVideo> local_music_list;
    /**
     * Rebuilt from scratch by each ReloadListRunnable run, never appended to.
     */
    public ArrayList<MyAudioVideo> extracted_music_list;


    //Local Binding

    RecyclerView local_rAll_storage_song;
    TextView local_label_storage_song;
    /**
     * Its musicList starts as the same object as local_music_list and is swapped for a filtered
     * copy on each search keystroke.
     */
    public AdapterLocalMusic adapter_local_music;

    EditText local_edit_search;


    //Extracted Binding
    RecyclerView extracted_rAll_storage_song;
    TextView extracted_label_storage_song;
    /**
     * Replaced by a new adapter on every reload, so callers must read this field again rather than
     * keep an old reference.
     */
    public AdapterExtractedMusic adapter_extracted_music;


    /**
     * One cutter dialog shared by both tabs and onPause. A row tap checks it to decide whether to
     * open a new dialog or stop the current one.
     */
    public MusicCutterDialog music_cutter_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_extracted);


        // Posting defers the banner load until after onCreate returns, when the container is
        // attached to the window.
        final FrameLayout mAdContainerView = findViewById(R.id.ad_view_container);
        mAdContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(MusicActivity.this, mAdContainerView);
            }
        });

        // The volume-name overload of getContentUri exists only from Android Q. Older versions use
        // the fixed external URI, which points at the same table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            mCollection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }else {
            mCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        FrameLayout frmBack = findViewById(R.id.top_bar_back_button);
        frmBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The activity itself handles both tab headers and the extract button, told apart by view
        // id in onClick.
        findViewById(R.id.ll_local).setOnClickListener(this);
        findViewById(R.id.ll_extracted).setOnClickListener(this);

        img_local = findViewById(R.id.img_local);
        img_extracted = findViewById(R.id.img_extracted);
        txt_local = findViewById(R.id.txt_local);
        txt_extracted = findViewById(R.id.txt_extracted);

        rl_local = findViewById(R.id.rl_local);
        rl_extracted = findViewById(R.id.rl_extracted);

        rl_local.setVisibility(View.VISIBLE);
        rl_extracted.setVisibility(View.GONE);

        local_music_list = new ArrayList<>();
        local_edit_search = findViewById(R.id.local_edit_search);
        local_rAll_storage_song = findViewById(R.id.local_rAll_storage_song);
        local_rAll_storage_song.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        local_label_storage_song = findViewById(R.id.local_label_storage_song);
        extracted_rAll_storage_song = findViewById(R.id.extracted_rAll_storage_song);
        extracted_rAll_storage_song.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        extracted_label_storage_song = findViewById(R.id.extracted_label_storage_song);
        findViewById(R.id.btn_extracted).setOnClickListener(this);
        // Fills the extracted tab synchronously. It must come after mCollection and the extracted
        // views are set, because it queries the former and writes to the latter.
        runnable.run();

        String[] projection = new String[] {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED
        };

        // Sorting by DATE_MODIFIED DESC puts the newest files first. With no selection, every
        // audio row on the external volume is returned.
        Cursor cursor = getContentResolver().query(
                mCollection,
                projection,
                null,
                null,
                MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
        );

        // Each row passes three filters: a non-empty file on disk, a lowercase ".mp3" ending, and
        // no "extract_" in its path. A path ending in ".MP3" fails the ending check.
        while (cursor.moveToNext()){

            String data     = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

            if(new File(data).length() > 0 && new File(data).getPath().endsWith(".mp3")) {

                // The DATA column is the full path, so the lowercase check below matches
                // "extract_" anywhere in it, folder names included, not just in the file name.
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                title = title.toLowerCase();

                // Skip files created by the audio extractor
                if (title.indexOf("extract_".toLowerCase()) <= -1) {

                    MyAudioVideo videoItem = new MyAudioVideo();
                    videoItem.music_path = data;
                    videoItem.display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    videoItem.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));

                    // Save to list
                    if (cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) > 0) {
                        // Rows whose duration is zero or less are left out even when the file
                        // exists, so every listed item has a positive length.
                        local_music_list.add(videoItem);
                    }
                }

            }

        }
        cursor.close();

        // The empty-state label shows only when no row passed the filters.
        if(local_music_list.size()==0){
            local_label_storage_song.setVisibility(View.VISIBLE);
        }else {
            local_label_storage_song.setVisibility(View.GONE);
        }
        adapter_local_music = new AdapterLocalMusic(MusicActivity.this, local_music_list);
        local_rAll_storage_song.setAdapter(adapter_local_music);

        local_edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering always starts from the master list, never from the adapter's current
                // list, so deleting characters widens the results again.
                ArrayList<MyAudioVideo> allMusic = local_music_list;
                // An empty or all-space query trims to "", which every name contains, so clearing
                // the box restores the full list.
                String searchText = String.valueOf(s).toLowerCase().trim();
                ArrayList<MyAudioVideo> filteredList = new ArrayList<>();
                for (MyAudioVideo item : allMusic) {
                    if (item.display_name.toLowerCase().trim().contains(searchText)) {
                        filteredList.add(item);
                    }
                }
                if (filteredList.size() > 0) {
                    // A fresh list is needed before addAll. On the first search the adapter's list
                    // is local_music_list itself, and adding into it would duplicate rows in the
                    // master list.
                    adapter_local_music.musicList = new ArrayList<>();
                    adapter_local_music.musicList.addAll(filteredList);
                    adapter_local_music.notifyDataSetChanged();
                    return;
                }
                // Reached only with zero matches. The list is emptied, the RecyclerView is
                // cleared, and a toast is shown on each keystroke that still matches nothing.
                adapter_local_music.musicList = new ArrayList<>();
                adapter_local_music.musicList.addAll(filteredList);
                adapter_local_music.notifyDataSetChanged();
                Toast.makeText(MusicActivity.this, "No data found !!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // Built once and reused for every extraction. Not cancelable, so the user cannot close it
        // while FFmpeg runs. The end of the run dismisses it.
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.dialog_extract_audio, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        // Percent label inside the extraction dialog, updated by ProgressTime on the main thread.
        circleView = view.findViewById(R.id.txt_downloding);
    }

    @Override
    public void onPause() {
        try{
            // The player is paused, released and nulled only while it is playing. A paused or
            // stopped player is left alone, along with its open dialog.
            if(music_cutter_dialog != null){
                if(music_cutter_dialog.mediaPlayer != null){
                    if(music_cutter_dialog.mediaPlayer.isPlaying()){
                        music_cutter_dialog.mediaPlayer.pause();
                        music_cutter_dialog.mediaPlayer.release();
                        music_cutter_dialog.mediaPlayer = null;
                        // Nulling mediaPlayer before dismiss keeps later checks in this class from
                        // touching the released player.
                        music_cutter_dialog.dismiss();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inflates with the parent's context so row views get the RecyclerView's theme. attachToRoot
     * is false for adapter rows, because RecyclerView attaches them itself.
     */
    public static View inflateView(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    /**
     * Used by ProgressTime to start the date string it parses.
     */
    public static StringBuilder toStringBuilder(String str){
        return new StringBuilder().append(str);
    }


    /**
     * Local-tab adapter. Rows show name and formatted duration, and a tap opens the shared cutter
     * dialog for that row.
     */
    public class AdapterLocalMusic extends RecyclerView.Adapter<AdapterLocalMusic.MyViewHolder> {

        public ArrayList<MyAudioVideo> musicList;
        public Context ctx;

        public AdapterLocalMusic(Context ctx, ArrayList<MyAudioVideo> musicList) {

            this.musicList = musicList;
            this.ctx = ctx;

        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final AdapterLocalMusic.MyViewHolder holder, final int position) {
            holder.audio_name_default_song.setText(musicList.get(position).display_name);
            try {
                holder.audio_duration_default_song.setText(formatDuration(musicList.get(position).duration));
            } catch (NumberFormatException e) {
                e.printStackTrace();

            }
            holder.mainlayout_default_song.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(music_cutter_dialog == null){
                        // The cast to Activity holds because onCreate builds this adapter with
                        // MusicActivity.this as the context.
                        music_cutter_dialog = new MusicCutterDialog((Activity) ctx, musicList.get(position).display_name, musicList.get(position).music_path, musicList.get(position).duration);
                        music_cutter_dialog.show();

                    }else {
                        // Tapping while the dialog is open stops and closes it only if its player
                        // is playing, and does not open the tapped row. Tapping again afterwards
                        // opens a new dialog through the else branch.
                        if(music_cutter_dialog.isShowing()){
                            try{
                                if(music_cutter_dialog.mediaPlayer != null){
                                    if(music_cutter_dialog.mediaPlayer.isPlaying()){
                                        music_cutter_dialog.mediaPlayer.pause();
                                        music_cutter_dialog.mediaPlayer.release();
                                        music_cutter_dialog.dismiss();
                                    }
                                }
                            }catch (Exception e){
                            }
                        }else {
                            music_cutter_dialog = new MusicCutterDialog((Activity) ctx, musicList.get(position).display_name, musicList.get(position).music_path, musicList.get(position).duration);
                            music_cutter_dialog.show();
                        }
                    }
                }
            });
        }

        @Override
        public AdapterLocalMusic.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both adapters inflate the same row layout, so the view holders look up the same ids.
            return new MyViewHolder(this, inflateView(parent, R.layout.adapter_music_offline, parent, false));
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout mainlayout_default_song;
            public TextView audio_name_default_song;
            public TextView audio_duration_default_song;

            @SuppressLint("WrongViewCast")
            public MyViewHolder(AdapterLocalMusic adapter, View view) {
                super(view);

                mainlayout_default_song = view.findViewById(R.id.mainlayout_default_song);
                audio_name_default_song = view.findViewById(R.id.audio_name_default_song);
                audio_duration_default_song = view.findViewById(R.id.audio_duration_default_song);

            }
        }

        /**
         * Milliseconds to a clock string. 3,725,000 ms gives 3,725 s, so 1 h, 2 min and 5 s, shown
         * as "1:02:05". 65,000 ms gives "01:05". Zero, negative values and 24 hours (86,400,000
         * ms) or more all show "00:00".
         */
        public String formatDuration(long durationMs) {
            String durationString;
            if (durationMs <= 0 || durationMs >= 86400000) {
                return "00:00";
            }
            long duration = durationMs / 1000;
            int secs = (int) (duration % 60);
            int mins = (int) ((duration / 60) % 60);
            int hrs = (int) (duration / 3600);
            // Formats with the default locale, so digits follow the device's number style.
            Formatter mFormatter = new Formatter(new StringBuilder(), Locale.getDefault());
            if (hrs > 0) {
                durationString = mFormatter.format("%d:%02d:%02d", hrs, mins, secs).toString();
            } else {
                durationString = mFormatter.format("%02d:%02d", mins, secs).toString();
            }
            return durationString;
        }
    }

    /**
     * Extracted-tab adapter. It matches the local one except that it opens the cutter dialog with
     * MusicActivity.this directly instead of a cast context.
     */
    public class AdapterExtractedMusic extends RecyclerView.Adapter<AdapterExtractedMusic.MyViewHolder> {

        public ArrayList<MyAudioVideo> musicList;
        Context mContext;

        public AdapterExtractedMusic(Context ctx, ArrayList<MyAudioVideo> musicList) {

            this.musicList = musicList;
            this.mContext = ctx;

        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final AdapterExtractedMusic.MyViewHolder holder, final int position) {
            holder.audio_name_default_song.setText(musicList.get(position).display_name);
            try {
                holder.audio_duration_default_song.setText(formatDuration(musicList.get(position).duration));
            } catch (NumberFormatException e) {
                e.printStackTrace();

            }
            holder.mainlayout_default_song.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same three-way logic as the local tab: create if none, stop and close if
                    // open and playing, otherwise replace it with a dialog for this row.
                    if(music_cutter_dialog == null){
                        music_cutter_dialog = new MusicCutterDialog(MusicActivity.this, musicList.get(position).display_name, musicList.get(position).music_path, musicList.get(position).duration);
                        music_cutter_dialog.show();

                    }else {
                        if(music_cutter_dialog.isShowing()){
                            try{
                                if(music_cutter_dialog.mediaPlayer != null){
                                    if(music_cutter_dialog.mediaPlayer.isPlaying()){
                                        music_cutter_dialog.mediaPlayer.pause();
                                        music_cutter_dialog.mediaPlayer.release();
                                        music_cutter_dialog.dismiss();
                                    }
                                }
                            }catch (Exception e){
                            }
                        }else {
                            music_cutter_dialog = new MusicCutterDialog(MusicActivity.this, musicList.get(position).display_name, musicList.get(position).music_path, musicList.get(position).duration);
                            music_cutter_dialog.show();
                        }
                    }
                }
            });
        }

        @Override
        public AdapterExtractedMusic.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(this, inflateView(parent, R.layout.adapter_music_offline, parent, false));
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout mainlayout_default_song;
            public TextView audio_name_default_song;
            public TextView audio_duration_default_song;

            @SuppressLint("WrongViewCast")
            public MyViewHolder(AdapterExtractedMusic adapter, View view) {
                super(view);

                mainlayout_default_song = view.findViewById(R.id.mainlayout_default_song);
                audio_name_default_song = view.findViewById(R.id.audio_name_default_song);
                audio_duration_default_song = view.findViewById(R.id.audio_duration_default_song);

            }
        }

        /**
         * Same conversion and 24-hour cut-off as the local adapter's formatDuration. For example,
         * 59,999 ms truncates to 59 s and shows "00:59".
         */
        public String formatDuration(long durationMs) {
            String durationString;
            if (durationMs <= 0 || durationMs >= 86400000) {
                return "00:00";
            }
            long duration = durationMs / 1000;
            int secs = (int) (duration % 60);
            int mins = (int) ((duration / 60) % 60);
            int hrs = (int) (duration / 3600);
            Formatter mFormatter = new Formatter(new StringBuilder(), Locale.getDefault());
            if (hrs > 0) {
                durationString = mFormatter.format("%d:%02d:%02d", hrs, mins, secs).toString();
            } else {
                durationString = mFormatter.format("%02d:%02d", mins, secs).toString();
            }
            return durationString;
        }
    }


    /**
     * Resets both tab icons and labels to colorAccent, then tints the chosen pair with
     * colorAccent1. A null image view recolors only the text.
     */
    public void applyAccentColors(ImageView selectedImageView,TextView setTextView) {
        // Reset both tabs to the accent color
        img_local.setColorFilter(getResources().getColor(R.color.colorAccent));
        img_extracted.setColorFilter(getResources().getColor(R.color.colorAccent));
        txt_local.setTextColor(getResources().getColor(R.color.colorAccent));
        txt_extracted.setTextColor(getResources().getColor(R.color.colorAccent));

        // Highlight the selected tab
        setTextView.setTextColor(getResources().getColor(R.color.colorAccent1));
        if(selectedImageView != null){
            selectedImageView.setColorFilter(getResources().getColor(R.color.colorAccent1));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // After the shared reset, the unselected tab's label is set to colorgray and its icon is
        // swapped to the gray drawable. The accent reset is overwritten for that tab.
        if (id == R.id.ll_local) {
            applyAccentColors(img_local,txt_local);
            img_local.setImageResource(R.drawable.ic_local_music_red);
            txt_local.setTextColor(getResources().getColor(R.color.colorAccent1));
            rl_local.setVisibility(View.VISIBLE);
            img_extracted.setImageResource(R.drawable.ic_extracted_music_gray);
            txt_extracted.setTextColor(getResources().getColor(R.color.colorgray));
            rl_extracted.setVisibility(View.GONE);


        } else if (id == R.id.ll_extracted) {
            applyAccentColors(img_extracted,txt_extracted);
            img_extracted.setImageResource(R.drawable.ic_extracted_music_red);
            txt_extracted.setTextColor(getResources().getColor(R.color.colorAccent1));
            rl_local.setVisibility(View.GONE);
            img_local.setImageResource(R.drawable.ic_local_music_gray);
            txt_local.setTextColor(getResources().getColor(R.color.colorgray));
            rl_extracted.setVisibility(View.VISIBLE);

        } else if (id == R.id.btn_extracted) {
            // Request code 1 is the only one that onActivityResult acts on.
            startActivityForResult(new Intent(this, VideoAlbumActivity.class), 1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    //Audio Converter
    public Dialog dialog;
    /**
     * Shows the percent and lives in the dialog built in onCreate. Both must exist before any
     * extraction starts.
     */
    TextView circleView;
    /**
     * Total length of the chosen video, read from the result extras. It is the divisor in
     * ProgressTime's percent.
     */
    private long video_duration = 0;
    /**
     * Id returned by FFmpeg.executeAsync for the current run, overwritten on each extraction.
     */
    long ffmpeg_id = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Bundle.getInt returns 0 for a missing key. A zero here makes every percent
                // calculation throw, so the dialog shows no percent.
                video_duration = extras.getInt("video_duration");
                dialog.show();
                File folder = new File(ThisApplication.extractmusic);
                // mkdirs also creates missing parent folders. Its return value is not checked.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                String formattedDate = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());

                // Picks the first free name. If extract_<date>.mp3 exists, it tries
                // extract_<date>_1.mp3, then _2, and so on. The "extract_" prefix is what keeps
                // these files out of the local tab.
                int i = 0;
                File currentFile = new File(folder, "extract_"+formattedDate+".mp3");
                while (currentFile.exists()) {
                    i++;
                    currentFile = new File(folder, "extract_"+formattedDate+"_" +i+ ".mp3");
                }
                // Kept in a field because the FFmpeg callback needs it later to scan the file.
                output_file_path = currentFile.getAbsolutePath();

                // The dialog is already showing at this point. Only the FFmpeg callback dismisses
                // it, whatever the return code.
                processcommand(videotoaudio(extras.getString("videopath"), output_file_path));
            }
        }
    }
    String output_file_path;
    /**
     * Created while the activity is constructed on the main thread, so posts to it run on the main
     * thread, where the views can be changed.
     */
    public Handler handler=new Handler();
    /**
     * The log callback is registered globally before the run so progress lines reach Progress.
     * Every end dismisses the progress dialog; only return code 0 rescans the new file and
     * refreshes the extracted list. Code 255 means cancelled.
     */
    private void processcommand(String[] commands) {
        // The log callback is process-wide, so each call replaces the previous Progress before the
        // new run starts.
        Config.enableLogCallback(new Progress(new int[]{0}));
        ffmpeg_id = FFmpeg.executeAsync(commands, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                dialog.dismiss();
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    // The extracted list is reloaded 500 ms later on the main-thread handler,
                    // because ReloadListRunnable touches views, and again once the scan has indexed
                    // the new file.
                    handler.postDelayed(runnable,500);
                    // The reload queries MediaStore by path, so the new file appears only after
                    // this scan indexes it. The scan-complete post reloads the list a second time.
                    MediaScannerConnection.scanFile(MusicActivity.this, new String[]{output_file_path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            handler.post(runnable);
                        }
                    });
                } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                }
            }
        });
    }
    /**
     * A single shared instance, so handler.removeCallbacks(runnable) inside it can find and drop
     * pending posts of itself.
     */
    public Runnable runnable=new ReloadListRunnable();


    /**
     * Builds the FFmpeg arguments. "-q:a 0" asks for the highest variable-bitrate audio quality,
     * and "-map a" keeps only audio streams. The ".mp3" ending of the output path picks the
     * encoder.
     */
    public String[] videotoaudio(String videopath,String songtmpFile) {
        return new String[]{"-i", videopath, "-q:a", "0", "-map", "a", songtmpFile};
    }
    /**
     * Receives every FFmpeg log line during a run and forwards each one to the main thread for
     * parsing.
     */
    class Progress implements LogCallback {
        int[] counter;

        public Progress(int[] counter) {
            this.counter = counter;
        }

        @Override
        public void apply(LogMessage logMessage) {
            // Log callbacks may arrive off the main thread. Posting to the main looper lets
            // ProgressTime change circleView.
            new Handler(Looper.getMainLooper()).post(new ProgressTime(logMessage.getText()));
        }

        class ProgressTime implements Runnable {
            final String TimeBitrate;

            ProgressTime(String str) {
                this.TimeBitrate = str;
            }

            @Override
            public void run() {
                // Progress lines carry "time=HH:MM:SS.xx bitrate=...". The text between "time="
                // and " bitrate" is the elapsed media time, and lines without both markers are
                // ignored.
                int timeIndex = this.TimeBitrate.indexOf("time=");
                int bitrateIndex = this.TimeBitrate.indexOf(" bitrate");
                if (timeIndex != -1 && bitrateIndex != -1 && (this.TimeBitrate.substring(timeIndex + 5, bitrateIndex) != "")) {
                    try {
                        // Prefixing the epoch date and parsing in UTC makes getTime() equal the
                        // elapsed time. For example, "00:01:30.00" becomes "1970-01-01
                        // 00:01:30.00", which is 90,000 ms. A local time zone would shift it by
                        // the zone offset.
                        StringBuilder toStringBuilder = MusicActivity.toStringBuilder("1970-01-01 ");
                        toStringBuilder.append(this.TimeBitrate.substring(timeIndex + 5, bitrateIndex));
                        String sb = toStringBuilder.toString();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        int timeMs = (int) ((float) simpleDateFormat.parse(sb).getTime());
                        // Integer percent. 90,050 ms of a 180,000 ms video gives 9,005,000 /
                        // 180,000 = 50. A zero video_duration throws here, the catch swallows it,
                        // and no percent is shown. The product is a long, so long videos don't
                        // overflow it.
                        int percent = (int) (timeMs * 100L / video_duration);
                        // Values above 100 are skipped, so a video_duration shorter than the
                        // encoded time never shows more than 100%.
                        if (percent <= 100) {
                            circleView.setText(percent + "%");
                            int totalSeconds = timeMs / 1000;
                            long hours = totalSeconds / 3600;
                            int remainder = totalSeconds % 3600;
                            long minutes = remainder / 60;
                            int seconds = remainder % 60;
                            String.format(MusicActivity.this.getResources().getString(R.string.durationformatprogress), hours, minutes, seconds);
                            Utils.formatDuration((int) video_duration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Rebuilds the extracted tab from MediaStore. It runs once directly in onCreate and then
     * through the handler after each successful extraction.
     */
    class ReloadListRunnable implements Runnable {

        public ReloadListRunnable() {
        }

        @Override
        public void run() {
            // Drops any queued copy of this runnable. Whichever of the 500 ms post and the
            // scan-complete post runs first cancels the other if it is still pending.
            handler.removeCallbacks(runnable);

            extracted_music_list = new ArrayList<>();

            String[] projection = new String[] {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DATE_MODIFIED
            };
            // A prefix match on the file path. With "%" appended, any file at or below the extract
            // folder is returned, newest first.
            String selection =  MediaStore.Audio.Media.DATA+" LIKE ?";
            String[] selectionArgs = new String[]{ThisApplication.extractmusic+"%"};

            Cursor cursor = getContentResolver().query(
                    mCollection,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
            );

            while (cursor.moveToNext()){

                String data     = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                // Only the file-size, ".mp3" and duration filters from the local list apply here.
                // The "extract_" check is not needed, because the folder match already limits the
                // rows.
                if(new File(data).length() > 0 && new File(data).getPath().endsWith(".mp3")) {

                    MyAudioVideo videoItem = new MyAudioVideo();
                    videoItem.music_path = data;
                    videoItem.display_name     = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    videoItem.duration  = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    String size     = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    String dateModified     = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));

                    // Save to list
                    if (cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) > 0) {
                        extracted_music_list.add(videoItem);

                    }

                }

            }
            cursor.close();
            if(extracted_music_list.size()==0){
                extracted_label_storage_song.setVisibility(View.VISIBLE);
            }else {
                extracted_label_storage_song.setVisibility(View.GONE);
            }
            // Replaces the adapter instead of updating it, so the new list is shown without a
            // notify call.
            adapter_extracted_music = new AdapterExtractedMusic(MusicActivity.this, extracted_music_list);
            extracted_rAll_storage_song.setAdapter(adapter_extracted_music);

        }
    }

}
