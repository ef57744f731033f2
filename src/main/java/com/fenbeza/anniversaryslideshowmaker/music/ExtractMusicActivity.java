/*
 * Lists the mp3 files kept under the app's extracted-music folder, and turns the soundtrack of a
 * chosen video into a new mp3 in that folder. onCreate queries the MediaStore for files under that
 * folder and fills a RecyclerView. The extract button opens VideoAlbumActivity for a result, and
 * onActivityResult starts an asynchronous ffmpeg run into a file named so it collides with no
 * existing one. While ffmpeg runs, a non-cancelable dialog shows a percentage parsed from ffmpeg's
 * log lines. On success ReloadListRunnable rebuilds the list, and tapping a row opens a
 * MusicCutterDialog whose playback onPause stops.
 */
package com.fenbeza.anniversaryslideshowmaker.music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.fenbeza.anniversaryslideshowmaker.videoalbum.Utils;
import com.fenbeza.anniversaryslideshowmaker.videoalbum.VideoAlbumActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The fields are shared by onCreate, onActivityResult, the ffmpeg callbacks, ReloadListRunnable
 * and the adapter, all of which read or replace them on the main thread's objects.
 */
public class ExtractMusicActivity extends AppCompatActivity {




    /**
     * Built once in onCreate and reused for every ffmpeg run; its txt_downloding view becomes
     * circleView.
     */
    public Dialog dialog;

    /**
     * Assigned just before startVideoAlbum, which passes it to startActivityForResult and so needs
     * it set first.
     */
    Intent albumIntent;
    public LinearLayout storageLayout;
    public TextView label_storage_song;
    public RecyclerView rAll_storage_song;

    /**
     * Replaced rather than cleared on each reload; the adapter keeps the list it was given, so a
     * reload also builds a new adapter.
     */
    public ArrayList<MyAudioVideo> music_list;

    public AdapterMusicOffline adapter_music;
    /**
     * Null until the first row tap; afterwards the most recently created dialog, which row taps
     * and onPause use to stop playback.
     */
    public MusicCutterDialog music_cutter_dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_extract);
        music_list = new ArrayList<>();

        rAll_storage_song = findViewById(R.id.rAll_storage_song);
        rAll_storage_song.setLayoutManager(new LinearLayoutManager(ExtractMusicActivity.this, RecyclerView.VERTICAL, false));
        label_storage_song = findViewById(R.id.label_storage_song);
        // Lists the audio files previously extracted into the app's music folder
        Cursor videocursor = ExtractMusicActivity.this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_display_name", "duration", "_size", "date_modified"}, "_data LIKE ?", new String[]{ThisApplication.extractmusic + "%"}, "date_modified DESC");
        // A row is kept only if the file on disk is non-empty, its path ends in .mp3 and the
        // MediaStore duration is above 0. The LIKE pattern is the folder path followed by %, so
        // any path that starts with the folder matches, newest modification first.
        while (videocursor.moveToNext()) {
            String path = videocursor.getString(videocursor.getColumnIndexOrThrow("_data"));
            if (new File(path).length() > 0L && new File(path).getPath().endsWith(".mp3")) {
                MyAudioVideo musicfiles = new MyAudioVideo();
                musicfiles.music_path = path;
                musicfiles.display_name = videocursor.getString(videocursor.getColumnIndexOrThrow("_display_name"));
                musicfiles.duration = videocursor.getLong(videocursor.getColumnIndexOrThrow("duration"));
                videocursor.getString(videocursor.getColumnIndexOrThrow("_size"));
                videocursor.getString(videocursor.getColumnIndexOrThrow("date_modified"));
                if (videocursor.getLong(videocursor.getColumnIndexOrThrow("duration")) > 0L) {
                    music_list.add(musicfiles);
                }

            }
        }
        videocursor.close();
        // The empty-state label is visible only when no row passed the filters.
        if (music_list.size() == 0) {
            label_storage_song.setVisibility(View.VISIBLE);
        } else {
            label_storage_song.setVisibility(View.GONE);
        }
        adapter_music = new AdapterMusicOffline(ExtractMusicActivity.this, music_list);
        rAll_storage_song.setAdapter(adapter_music);


        ((FrameLayout) findViewById(R.id.top_bar_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });




        ((TextView) findViewById(R.id.extract_music)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumIntent = new Intent(ExtractMusicActivity.this, VideoAlbumActivity.class);
                startVideoAlbum();


            }
        });


        dialog = new Dialog(ExtractMusicActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View chooseView = getLayoutInflater().inflate(R.layout.dialog_extract_audio, null);
        dialog.setContentView(chooseView);
        // Not cancelable, so the progress dialog stays up while ffmpeg runs; every end of the
        // ffmpeg run dismisses it.
        dialog.setCancelable(false);
        // ProgressTime writes the percentage into circleView, so it has to be found here before
        // any ffmpeg run starts.
        circleView = chooseView.findViewById(R.id.txt_downloding);



    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used in startVideoAlbum.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Stored in a field because ProgressTime needs it later as the divisor of
                        // the percentage.
                        video_duration=bundle.getInt("video_duration");

                        dialog.show();
                        File file = new File(ThisApplication.extractmusic);
                        // mkdirs also creates any missing parent folders on the first extraction.
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        // Pick an output name that doesn't collide with an existing file
                        String time = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
                        File child = new File(file, "extract_" + time + ".mp3");
                        int i = 0;
                        // The name carries the day, month and year, so a second extraction on the
                        // same day gets _1 added before .mp3, a third gets _2, and so on until a
                        // free name is found.
                        while (child.exists()) {
                            i++;
                            child = new File(file, "extract_" + time + "_" + i + ".mp3");
                        }
                        output_file_path = child.getAbsolutePath();

                        // executeAsync returns at once, so the dialog shown above stays up until
                        // the ExecuteCallback dismisses it.
                        String[] audiourl = videotoaudio(bundle.getString("videopath"), output_file_path);
                        processcommand(audiourl);



                    }
                }
            }
        }
    }
    String output_file_path;
    /**
     * Runs the given ffmpeg arguments in the background; progress arrives through the Progress log
     * callback and the result through ExecuteCallback.apply.
     */
    private void processcommand(String[] inputcommand) {
        // Registered through a static Config method before executeAsync so that the log lines of
        // this run reach Progress.
        Config.enableLogCallback(new Progress(new int[]{0}));
        ffmpeg_id = FFmpeg.executeAsync(inputcommand, new ExecuteCallback() {

            public void apply(long executionId, int returnCode) {

                // Dismissed before the return code is checked, so success, cancel and failure all
                // close the dialog.
                dialog.dismiss();
                if (returnCode == Config.RETURN_CODE_SUCCESS) {

                    // The list reload runs 500 ms later, and again once the scan
                    // below has indexed the new file: it only appears in the MediaStore query then.
                    ExtractMusicActivity.this.handler.postDelayed(ExtractMusicActivity.this.runnable, 500);

                    MediaScannerConnection.scanFile(ExtractMusicActivity.this, new String[]{output_file_path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(final String str, final Uri uri) {
                            ExtractMusicActivity.this.handler.post(ExtractMusicActivity.this.runnable);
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
     * Inflates with the parent's context; the adapter passes attachToRoot false because
     * RecyclerView attaches item views itself.
     */
    public static View inflateView(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }
    // ffmpeg arguments that copy the audio stream of the video into an mp3 file
    public String[] videotoaudio(String videopath, String audiopath) {
        // -map a keeps only the audio streams, so the video stream is dropped; the output
        // container follows the .mp3 extension of audiopath.
        return new String[]{"-i", videopath, "-q:a", "0", "-map", "a", audiopath};
    }

    /**
     * Execution id returned by executeAsync for the latest run, 0 before any run.
     */
    long ffmpeg_id = 0;

    public static StringBuilder toStringBuilder(String str) {
        return new StringBuilder().append(str);
    }
    /**
     * Created while the activity is constructed on the main thread, so posted reloads run there
     * and may change views.
     */
    public Handler handler = new Handler();
    /**
     * One shared instance, so the removeCallbacks in run can find and cancel the other pending
     * post of the same runnable.
     */
    public Runnable runnable = new ReloadListRunnable();

    // Reloads the extracted music list once a conversion has finished
    class ReloadListRunnable implements Runnable {


        public void run() {
            // Whichever of the 500 ms post and the post from the scan callback runs first cancels
            // the other if it is still queued. If the scan finishes first, the list is rebuilt
            // once; otherwise it is rebuilt twice.
            ExtractMusicActivity.this.handler.removeCallbacks(ExtractMusicActivity.this.runnable);
            music_list = new ArrayList<>();
            Cursor videocursor = ExtractMusicActivity.this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_display_name", "duration", "_size", "date_modified"}, "_data LIKE ?", new String[]{ThisApplication.extractmusic + "%"}, "date_modified DESC");
            while (videocursor.moveToNext()) {
                String path = videocursor.getString(videocursor.getColumnIndexOrThrow("_data"));
                if (new File(path).length() > 0L && new File(path).getPath().endsWith(".mp3")) {
                    MyAudioVideo musicfiles = new MyAudioVideo();
                    musicfiles.music_path = path;
                    musicfiles.display_name = videocursor.getString(videocursor.getColumnIndexOrThrow("_display_name"));
                    musicfiles.duration = videocursor.getLong(videocursor.getColumnIndexOrThrow("duration"));
                    videocursor.getString(videocursor.getColumnIndexOrThrow("_size"));
                    videocursor.getString(videocursor.getColumnIndexOrThrow("date_modified"));
                    if (videocursor.getLong(videocursor.getColumnIndexOrThrow("duration")) > 0L) {
                        music_list.add(musicfiles);
                    }

                }
            }
            videocursor.close();
            if (music_list.size() == 0) {
                ExtractMusicActivity.this.label_storage_song.setVisibility(View.VISIBLE);
            } else {
                ExtractMusicActivity.this.label_storage_song.setVisibility(View.GONE);
            }
            // A new adapter is needed because music_list now refers to a new list that the old
            // adapter doesn't hold.
            adapter_music = new AdapterMusicOffline(ExtractMusicActivity.this, music_list);
            ExtractMusicActivity.this.rAll_storage_song.setAdapter(adapter_music);
        }
    }


    /**
     * Binds each MyAudioVideo to a row showing its name and formatted duration; a row tap opens or
     * closes the activity's shared MusicCutterDialog.
     */
    public class AdapterMusicOffline extends RecyclerView.Adapter<AdapterMusicOffline.MyViewHolder> {
        Context mContext;
        public ArrayList<MyAudioVideo> musicList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView audio_name_default_song, audio_duration_default_song;
            public RelativeLayout mainlayout_default_song;

            public MyViewHolder(AdapterMusicOffline adapter, View view) {
                super(view);

                mainlayout_default_song = view.findViewById(R.id.mainlayout_default_song);
                audio_name_default_song = view.findViewById(R.id.audio_name_default_song);
                audio_duration_default_song = view.findViewById(R.id.audio_duration_default_song);

            }
        }

        public AdapterMusicOffline(Context mContext, ArrayList<MyAudioVideo> list) {
            this.mContext = mContext;
            this.musicList = list;
        }

        public AdapterMusicOffline.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdapterMusicOffline.MyViewHolder(this, inflateView(parent, R.layout.adapter_music_offline, parent, false));
        }

        /**
         * The click listener captures this position, so it reads the entry that sat at that index
         * when the row was bound.
         */
        public void onBindViewHolder(AdapterMusicOffline.MyViewHolder myViewHolder, final int position) {
            myViewHolder.audio_name_default_song.setText(musicList.get(position).display_name);

            try {
                myViewHolder.audio_duration_default_song.setText(formatDuration(musicList.get(position).duration));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


            myViewHolder.mainlayout_default_song.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With no dialog yet, or with one that is no longer showing, a new dialog is
                    // built for the tapped song. A tap while a dialog is showing only stops and
                    // dismisses it when its player is playing; otherwise nothing happens.
                    if (ExtractMusicActivity.this.music_cutter_dialog == null) {
                        ExtractMusicActivity.this.music_cutter_dialog = new MusicCutterDialog(ExtractMusicActivity.this, AdapterMusicOffline.this.musicList.get(position).display_name, AdapterMusicOffline.this.musicList.get(position).music_path, AdapterMusicOffline.this.musicList.get(position).duration);
                        ExtractMusicActivity.this.music_cutter_dialog.show();
                    } else if (ExtractMusicActivity.this.music_cutter_dialog.isShowing()) {
                        try {
                            if (ExtractMusicActivity.this.music_cutter_dialog.mediaPlayer != null && ExtractMusicActivity.this.music_cutter_dialog.mediaPlayer.isPlaying()) {
                                ExtractMusicActivity.this.music_cutter_dialog.mediaPlayer.pause();
                                ExtractMusicActivity.this.music_cutter_dialog.mediaPlayer.release();
                                ExtractMusicActivity.this.music_cutter_dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        ExtractMusicActivity.this.music_cutter_dialog = new MusicCutterDialog(ExtractMusicActivity.this, AdapterMusicOffline.this.musicList.get(position).display_name, AdapterMusicOffline.this.musicList.get(position).music_path, AdapterMusicOffline.this.musicList.get(position).duration);
                        ExtractMusicActivity.this.music_cutter_dialog.show();
                    }
                }
            });
        }

        /**
         * Example: 3725000 ms gives 3725 s, so seconds 5, minutes 62 % 60 = 2 and hours 1, printed
         * as "1:02:05". 95000 ms has no hours and prints as "01:35".
         */
        public String formatDuration(long millis) {
            final String TIME_FORMAT_LONG = "%d:%02d:%02d";
            final String TIME_FORMAT_SHORT = "%02d:%02d";

            // Zero, negative values and anything of a full day or more all print as 00:00.
            if (millis <= 0 || millis >= 24 * 60 * 60 * 1000) {
                return "00:00";
            }
            long totalSeconds = millis / 1000;
            int seconds = (int) (totalSeconds % 60);
            int minutes = (int) ((totalSeconds / 60) % 60);
            int hours = (int) (totalSeconds / 3600);

            Formatter mFormatter = new Formatter(new StringBuilder(), Locale.getDefault());
            return hours > 0 ? mFormatter.format(TIME_FORMAT_LONG, hours, minutes, seconds).toString() : mFormatter.format(TIME_FORMAT_SHORT, minutes, seconds).toString();
        }

        public int getItemCount() {
            return musicList.size();
        }
    }


    /**
     * Stops a playing cutter dialog when the activity leaves the foreground, so audio doesn't
     * continue in the background.
     */
    @Override
    public void onPause() {
        try {
            if (this.music_cutter_dialog != null) {
                if (this.music_cutter_dialog.mediaPlayer != null && this.music_cutter_dialog.mediaPlayer.isPlaying()) {
                    this.music_cutter_dialog.mediaPlayer.pause();
                    this.music_cutter_dialog.mediaPlayer.release();
                    // Cleared after release so later null checks here and in the row taps skip the
                    // released player.
                    this.music_cutter_dialog.mediaPlayer = null;
                    this.music_cutter_dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startVideoAlbum() {
        startActivityForResult(this.albumIntent, 1);
    }



    /**
     * Receives ffmpeg log lines and turns each one into a UI update on the main looper.
     */
    class Progress implements LogCallback {
        int[] progressHolder;

        public Progress(int[] iArr) {
            this.progressHolder = iArr;
        }

        class ProgressTime implements Runnable {
            final String TimeBitrate;


            ProgressTime(String str) {
                this.TimeBitrate = str;
            }


            // Reads the "time=" value of an ffmpeg log line and shows it as a percentage of the video length
            public void run() {

                // A progress line holds the elapsed time between "time=" and " bitrate"; lines
                // without both markers are skipped.
                int timeIndex = this.TimeBitrate.indexOf("time=");
                int bitrateIndex = this.TimeBitrate.indexOf(" bitrate");
                if (timeIndex != -1 && bitrateIndex != -1 && this.TimeBitrate.substring(timeIndex + 5, bitrateIndex) != "") {
                    try {
                        SimpleDateFormat time_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        time_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // Prefixing the epoch date and parsing in UTC turns the clock text into
                        // elapsed milliseconds. Example: "00:00:30.00" gives 30000.
                        int timeMs = (int) (float) time_formatter.parse("1970-01-01 " + this.TimeBitrate.substring(timeIndex + 5, bitrateIndex)).getTime();


                        // Example: with timeMs 30000 and video_duration 120000, 30000 * 100 /
                        // 120000 gives 25, shown as "25%". The long multiplication keeps timeMs *
                        // 100 from overflowing an int.
                        int percent = (int) (timeMs * 100L / video_duration);
                        // Values above 100 are not shown, so the last shown percentage stays on
                        // screen.
                        if (percent <= 100) {
                            circleView.setText(percent + "%");
                            int durationInSec = timeMs / 1000;
                            long durationHours = (durationInSec) / 3600;
                            int remainder = (durationInSec % 3600);
                            long durationMinutes = remainder / 60;
                            int durationSeconds = (remainder % 60);
                            String.format(getResources().getString(R.string.durationformatprogress), durationHours, durationMinutes, durationSeconds);

                            Utils.formatDuration((int) video_duration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Posts each line to the main looper because circleView may only be changed on the UI
         * thread.
         */
        public void apply(LogMessage logMessage) {
            new Handler(Looper.getMainLooper()).post(new ProgressTime(logMessage.getText()));
        }
    }

    /**
     * Set from the result bundle in onActivityResult before ffmpeg starts, and used by
     * ProgressTime as the divisor.
     */
    private long video_duration = 0;
    TextView circleView;

}
