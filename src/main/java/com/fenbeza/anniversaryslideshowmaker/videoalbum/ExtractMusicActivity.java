/*
 * Lists MP3 files that MediaStore reports under the app's extract folder. It also uses FFmpeg to
 * pull the audio out of a video picked in VideoAlbumActivity into a new MP3 there. The extract
 * button starts the picker for a result, and the returned video path and duration start an async
 * FFmpeg run. Meanwhile a non-cancelable dialog shows percent progress parsed from FFmpeg log
 * lines. On success the new file is media-scanned and ReloadListRunnable rebuilds music_list and
 * the adapter. Tapping a listed song opens a MusicCutterDialog, whose player onPause stops while
 * it is playing.
 */
package com.fenbeza.anniversaryslideshowmaker.videoalbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.storymaker.music.MusicCutterDialog;
import com.fenbeza.anniversaryslideshowmaker.storymaker.music.MyAudioVideo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class ExtractMusicActivity extends AppCompatActivity {

    /**
     * Assigned in the click handler just before startVideoAlbum reads it.
     */
    Intent albumIntent;
    public LinearLayout layout_container;
    public AdapterMusicOffline adapter_music;
    public MusicCutterDialog music_cutter_dialog;
    public ArrayList<MyAudioVideo> music_list;
    String output_file_path;

    public RecyclerView rAll_storage_song;
    public Dialog dialog;
    public TextView label_storage_song;

    /**
     * Duration of the picked video from the result extras; the progress code divides FFmpeg's
     * elapsed milliseconds by it, so it is taken in milliseconds.
     */
    private long video_duration = 0;
    /**
     * Execution id returned by executeAsync for the most recent run.
     */
    long ffmpeg_id = 0;
    /**
     * Built along with the activity, so posted runnables run on the UI thread's looper.
     */
    public Handler handler = new Handler();
    /**
     * One shared instance is posted from two places after a run, and removeCallbacks on this same
     * object lets one reload cancel the other pending post.
     */
    public Runnable runnable = new ReloadListRunnable();
    TextView circleView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_extract);
        music_list = new ArrayList<>();
        rAll_storage_song = findViewById(R.id.rAll_storage_song);
        rAll_storage_song.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        label_storage_song = findViewById(R.id.label_storage_song);
        // Matches rows by path prefix, newest modification first. A row is kept only if its file
        // is non-empty, ends in ".mp3" and has a positive duration. ReloadListRunnable repeats this
        // filter.
        Cursor query = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_display_name", "duration", "_size", "date_modified"}, "_data LIKE ?", new String[]{ThisApplication.extractmusic + "%"}, "date_modified DESC");
        while (query.moveToNext()) {
            String path = query.getString(query.getColumnIndexOrThrow("_data"));
            if (new File(path).length() > 0 && new File(path).getPath().endsWith(".mp3")) {
                MyAudioVideo myAudioVideo = new MyAudioVideo();
                myAudioVideo.music_path = path;
                myAudioVideo.display_name = query.getString(query.getColumnIndexOrThrow("_display_name"));
                myAudioVideo.duration = query.getLong(query.getColumnIndexOrThrow("duration"));
                query.getString(query.getColumnIndexOrThrow("_size"));
                query.getString(query.getColumnIndexOrThrow("date_modified"));
                if (query.getLong(query.getColumnIndexOrThrow("duration")) > 0) {
                    music_list.add(myAudioVideo);
                }
            }
        }
        query.close();
        // The empty-state label shows only when no row passed the filter.
        if (music_list.size() == 0) {
            label_storage_song.setVisibility(View.VISIBLE);
        } else {
            label_storage_song.setVisibility(View.GONE);
        }
        adapter_music = new AdapterMusicOffline(this, music_list);
        rAll_storage_song.setAdapter(adapter_music);

        ((FrameLayout) findViewById(R.id.top_bar_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.extract_music)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                albumIntent = new Intent(ExtractMusicActivity.this, VideoAlbumActivity.class);
                startVideoAlbum();
            }
        });

        // One dialog is built here and reused for every extraction; circleView inside it receives
        // the percent text.
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View inflate = getLayoutInflater().inflate(R.layout.dialog_extract_audio, null);
        dialog.setContentView(inflate);


        // Back presses and outside taps can't close it while FFmpeg is running.
        dialog.setCancelable(false);

        circleView = inflate.findViewById(R.id.txt_downloding);

    }

    private void startVideoAlbum() {
        // Request code 1 is what onActivityResult checks for.
        startActivityForResult(this.albumIntent, 1);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used in startVideoAlbum, and -1 is RESULT_OK. Anything
        // else leaves the dialog hidden.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {

                    // getInt reads an int extra, and a missing key gives 0.
                    video_duration = extras.getInt("video_duration");

                    dialog.show();

                    File file = new File(ThisApplication.extractmusic);
                    if (!file.exists()) {
                        // Creates the extract folder and any missing parents before FFmpeg writes
                        // into it.
                        file.mkdirs();
                    }
                    // The name holds only day, month and year, so every run on the same day shares
                    // one base name.
                    String date = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
                    File outputFile = new File(file, "extract_" + date + ".mp3");
                    int suffix = 0;
                    // Numbered suffixes start at 1 when the plain name is taken
                    while (outputFile.exists()) {
                        suffix++;
                        StringBuilder newStringBuilder = newStringBuilder("extract_");
                        newStringBuilder.append(date);
                        newStringBuilder.append("_");
                        newStringBuilder.append(suffix);
                        newStringBuilder.append(".mp3");
                        // Example: with extract_<date>.mp3 and extract_<date>_1.mp3 present, the
                        // loop ends at extract_<date>_2.mp3.
                        outputFile = new File(file, newStringBuilder.toString());
                    }
                    output_file_path = outputFile.getAbsolutePath();
                    // The path is kept in a field because the media scan in the FFmpeg callback
                    // needs it.
                    processcommand(videotoaudio(extras.getString("videopath"), output_file_path));
                }
            }
        }
    }

    /**
     * Registers the log callback before starting so this run's progress lines reach the dialog;
     * executeAsync returns at once and the callback runs when FFmpeg ends.
     */
    private void processcommand(String[] commands) {
        Config.enableLogCallback(new Progress(new int[]{0}));
        ffmpeg_id = FFmpeg.executeAsync(commands, new ExecuteCallback() {

            public void apply(long executionId, int rc) {
                // The progress dialog is not cancelable, so every end of the run dismisses it.
                dialog.dismiss();
                if (rc == Config.RETURN_CODE_SUCCESS) {

                    // Reloads the list 500 ms later, and again once the media scan has indexed the
                    // new file.
                    handler.postDelayed(runnable, 500);
                    MediaScannerConnection.scanFile(ExtractMusicActivity.this, new String[]{output_file_path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String str, Uri uri) {
                            // Posted rather than run directly because the scan listener can be
                            // called off the UI thread, and the reload touches views.
                            handler.post(runnable);
                        }
                    });


                } else if (rc == Config.RETURN_CODE_CANCEL) {
                    // A cancel or a failure leaves the list as it was and only writes a log line.
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", rc));
                }
            }
        });
    }

    public void onPause() {
        try {
            // The player is paused, released and cleared, and the dialog closed, only if it is
            // playing right now; otherwise nothing changes.
            if (music_cutter_dialog != null && music_cutter_dialog.mediaPlayer != null && music_cutter_dialog.mediaPlayer.isPlaying()) {
                music_cutter_dialog.mediaPlayer.pause();
                music_cutter_dialog.mediaPlayer.release();
                music_cutter_dialog.mediaPlayer = null;
                music_cutter_dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds MyAudioVideo rows to name and duration text and opens the cutter dialog on tap,
     * sharing music_cutter_dialog with the activity.
     */
    public class AdapterMusicOffline extends RecyclerView.Adapter<AdapterMusicOffline.MyViewHolder> {
        public ArrayList<MyAudioVideo> audio_list;
        Context mContext;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout mainlayout_default_song;
            public TextView audio_name_default_song;
            public TextView audio_duration_default_song;

            public MyViewHolder(View itemView) {
                super(itemView);
                mainlayout_default_song = itemView.findViewById(R.id.mainlayout_default_song);
                audio_name_default_song = itemView.findViewById(R.id.audio_name_default_song);
                audio_duration_default_song = itemView.findViewById(R.id.audio_duration_default_song);
            }
        }


        public AdapterMusicOffline(Context context, ArrayList<MyAudioVideo> arrayList) {
            this.audio_list = arrayList;
            this.mContext = context;
        }

        public AdapterMusicOffline.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdapterMusicOffline.MyViewHolder(inflateLayout(parent, R.layout.adapter_music_offline, parent, false));
        }

        public void onBindViewHolder(final AdapterMusicOffline.MyViewHolder holder, final int position) {

            holder.audio_name_default_song.setText(audio_list.get(position).display_name);

            try {
                holder.audio_duration_default_song.setText(formatDuration(audio_list.get(position).duration));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            holder.mainlayout_default_song.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Three cases: with no dialog yet, one opens for this row; a showing dialog is
                    // only closed, and only if its player is playing, without opening the tapped
                    // song; a closed dialog is replaced by a new one for this row.
                    if (music_cutter_dialog == null) {

                        music_cutter_dialog = new MusicCutterDialog(ExtractMusicActivity.this, audio_list.get(position).display_name, audio_list.get(position).music_path, audio_list.get(position).duration);


                        music_cutter_dialog.show();


                    } else if (music_cutter_dialog.isShowing()) {
                        try {

                            if (music_cutter_dialog.mediaPlayer != null && music_cutter_dialog.mediaPlayer.isPlaying()) {
                                music_cutter_dialog.mediaPlayer.pause();
                                music_cutter_dialog.mediaPlayer.release();

                                music_cutter_dialog.dismiss();
                            }
                        } catch (Exception unused) {
                        }

                    } else {

                        music_cutter_dialog = new MusicCutterDialog(ExtractMusicActivity.this, audio_list.get(position).display_name, audio_list.get(position).music_path, audio_list.get(position).duration);

                        music_cutter_dialog.show();

                    }
                }
            });

        }
        public int getItemCount() {
            return this.audio_list.size();
        }

        public String formatDuration(long millis) {
            // Zero, negative and values of a day or more all show "00:00".
            if (millis <= 0 || millis >= 86400000) {
                return "00:00";
            }
            // Example: 3725000 ms is 3725 s, giving seconds 5, minutes 62 and hours 1, and minutes
            // % 60 yields "1:02:05"; 125000 ms yields "02:05".
            int seconds = (int) ((millis / 1000) % 60);
            int minutes = (int) ((millis / 1000) / 60);
            int hours = (int) (((millis / 1000) / 60) / 60);
            // The default-locale Formatter makes the digits follow the device locale.
            Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
            if (hours > 0) {
                return formatter.format("%d:%02d:%02d", hours, minutes % 60, seconds).toString();
            }
            return formatter.format("%02d:%02d", minutes % 60, seconds).toString();
        }
    }

    /**
     * The context comes from the first group, and the view is attached to the second only when
     * attachToRoot is true.
     */
    public static View inflateLayout(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static StringBuilder newStringBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public String[] videotoaudio(String videopath, String audiopath) {
        // FFmpeg arguments: read the video, encode audio at -q:a 0, the encoder's highest-quality
        // variable-bitrate step, and keep only audio streams with -map a; the .mp3 extension picks
        // the output format.
        return new String[]{"-i", videopath, "-q:a", "0", "-map", "a", audiopath};
    }

    /**
     * Rebuilds the list and the adapter from MediaStore with the same query and filter as
     * onCreate.
     */
    class ReloadListRunnable implements Runnable {
        @Override
        public void run() {
            // Drops the other pending post of this runnable, such as the 500 ms one when the scan
            // finished first.
            handler.removeCallbacks(runnable);
            // A fresh list and a fresh adapter replace the old ones instead of notifying the old
            // adapter of changes.
            music_list = new ArrayList<>();
            Cursor query = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_display_name", "duration", "_size", "date_modified"}, "_data LIKE ?", new String[]{ThisApplication.extractmusic + "%"}, "date_modified DESC");
            while (query.moveToNext()) {
                String path = query.getString(query.getColumnIndexOrThrow("_data"));
                if (new File(path).length() > 0 && new File(path).getPath().endsWith(".mp3")) {
                    MyAudioVideo myAudioVideo = new MyAudioVideo();
                    myAudioVideo.music_path = path;
                    myAudioVideo.display_name = query.getString(query.getColumnIndexOrThrow("_display_name"));
                    myAudioVideo.duration = query.getLong(query.getColumnIndexOrThrow("duration"));
                    query.getString(query.getColumnIndexOrThrow("_size"));
                    query.getString(query.getColumnIndexOrThrow("date_modified"));
                    if (query.getLong(query.getColumnIndexOrThrow("duration")) > 0) {
                        music_list.add(myAudioVideo);
                    }
                }
            }
            query.close();
            if (music_list.size() == 0) {
                label_storage_song.setVisibility(View.VISIBLE);
            } else {
                label_storage_song.setVisibility(View.GONE);
            }
            adapter_music = new AdapterMusicOffline(ExtractMusicActivity.this, music_list);
            rAll_storage_song.setAdapter(adapter_music);
        }
    }

    /**
     * Receives every FFmpeg log line of the run and moves the parsing onto the main looper,
     * because the parsing updates circleView.
     */
    class Progress implements LogCallback {

        int[] counter;

        public Progress(int[] intArray) {
            this.counter = intArray;
        }

        public void apply(final LogMessage logMessage) {


            new Handler(Looper.getMainLooper()).post(new ProgressTime(logMessage.getText()));

        }

        class ProgressTime implements Runnable {

            final String TimeBitrate;

            ProgressTime(String message) {
                this.TimeBitrate = message;
            }

            public void run() {


                // Stats lines carry "time=HH:MM:SS.xx bitrate=..."; the text between "time=" and "
                // bitrate" is the elapsed output time, and lines without both markers are ignored.
                int timeIndex = this.TimeBitrate.indexOf("time=");

                int bitrateIndex = this.TimeBitrate.indexOf(" bitrate");

                if (timeIndex != -1 && bitrateIndex != -1) {

                    if (this.TimeBitrate.substring(timeIndex + 5, bitrateIndex) != "") {

                        try {

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                            // Prefixing the epoch date and parsing in UTC turns the clock text
                            // into milliseconds since midnight of that day, which is the elapsed
                            // time; "00:00:30.00" gives 30000.
                            Date parse = simpleDateFormat.parse("1970-01-01 " + this.TimeBitrate.substring(timeIndex + 5, bitrateIndex));

                            int millis = (int) (float) parse.getTime();

                            // Example: 30000 ms of a 60000 ms video gives 30000 * 100 / 60000 =
                            // 50, shown as "50%"; the 100L makes the multiply long so it can't
                            // overflow int.
                            int progress = (int) (millis * 100L / video_duration);

                            // Values over 100 are not shown, so the text never goes past 100%.
                            if (progress <= 100) {

                                circleView.setText(progress + "%");


                                // Splits the elapsed time into hours, minutes and seconds; 30000
                                // ms gives 0, 0 and 30.
                                int seconds = millis / 1000;

                                long hours = seconds / 3600;

                                long minutes = (seconds % 3600) / 60;

                                int sec = seconds % 60;

                                String time = String.format(getResources().getString(R.string.durationformatprogress), hours, minutes, sec);

                                Utils.progressText((int) video_duration);

                            }

                        } catch (Exception e) {

                            // Any exception on one line is printed and that line skipped, and
                            // later lines still update the text.
                            e.printStackTrace();
                        }

                    }

                }

            }
        }

    }
}
