package com.fenbeza.anniversaryslideshowmaker.storymaker.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.videoalbum.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Plays a track and lets the user pick the part to use with a start and an end bar (the player
 * plays that part round). "Use" writes the part with FFmpeg into ThisApplication.music_temp_path
 * and hands its path back to the activity as the "setmusic" extra of RESULT_OK, and finishes it.
 */
public class MusicCutterDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public MediaPlayer mediaPlayer;

    final Activity activity;
    final String musicPath;
    final SeekBar startBar, endBar;
    final TextView tv_cut_start, tv_cut_end, tv_musicduaration;
    final View use_music;
    final Handler handler = new Handler(Looper.getMainLooper());
    // Keeps playback inside the chosen part while the dialog shows (a dismissed dialog's player
    // may already be released by its activity).
    final Runnable loop = new Runnable() {
        @Override
        public void run() {
            if (!isShowing()) {
                return;
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() >= endBar.getProgress()) {
                mediaPlayer.seekTo(startBar.getProgress());
            }
            handler.postDelayed(this, 100);
        }
    };

    public MusicCutterDialog(Activity activity, String name, String musicPath, long durationMs) {
        super(activity);
        this.activity = activity;
        this.musicPath = musicPath;
        setContentView(R.layout.music_cut_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tv_musicname)).setText(name);
        tv_cut_start = findViewById(R.id.tv_cut_start);
        tv_cut_end = findViewById(R.id.tv_cut_end);
        tv_musicduaration = findViewById(R.id.tv_musicduaration);
        use_music = findViewById(R.id.use_music);
        // The range bar is two framework SeekBars, start above end, both in milliseconds.
        LinearLayout rangeSeekbar = findViewById(R.id.rangeSeekbar);
        startBar = (SeekBar) rangeSeekbar.getChildAt(0);
        endBar = (SeekBar) rangeSeekbar.getChildAt(1);
        startBar.setMax((int) durationMs);
        endBar.setMax((int) durationMs);
        endBar.setProgress((int) durationMs);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        use_music.setOnClickListener(this);
        showTimes();

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Toast.makeText(activity, "This music can't be played", Toast.LENGTH_LONG).show();
        }
        handler.post(loop);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(loop);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
    }

    void showTimes() {
        tv_cut_start.setText(Utils.formatDuration(startBar.getProgress()));
        tv_cut_end.setText(Utils.formatDuration(endBar.getProgress()));
        tv_musicduaration.setText(Utils.formatDuration(endBar.getProgress() - startBar.getProgress()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The start stays before the end: a bar moved past the other one pushes it along.
        if (seekBar == startBar && progress > endBar.getProgress()) {
            endBar.setProgress(progress);
        } else if (seekBar == endBar && progress < startBar.getProgress()) {
            startBar.setProgress(progress);
        }
        showTimes();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(startBar.getProgress());
        }
    }

    /**
     * Use: the part goes into music_temp_path under the track's file name, so a later cut of the
     * same track replaces it. A failed cut leaves no file and the dialog open.
     */
    @Override
    public void onClick(View v) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        use_music.setEnabled(false);
        final File out = new File(ThisApplication.music_temp_path, new File(musicPath).getName());
        String[] command = {"-y", "-i", musicPath, "-ss", seconds(startBar.getProgress()), "-to", seconds(endBar.getProgress()),
                "-vn", out.getAbsolutePath()};
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("setmusic", out.getAbsolutePath()));
                    dismiss();
                    activity.finish();
                } else {
                    out.delete();
                    use_music.setEnabled(true);
                    Toast.makeText(activity, "Could not cut this music", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }
}
