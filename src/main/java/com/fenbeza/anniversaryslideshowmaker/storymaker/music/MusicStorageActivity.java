/*
 * Lists MP3 files from the device's shared audio media store and opens a MusicCutterDialog for the
 * song the user taps. onCreate queries MediaStore once. It keeps rows whose file has data on disk,
 * ends in .mp3 and has a positive duration, then hands that list to the inner adapter. Each edit
 * of the search box calls filter, which scans the full loaded list and pushes a new subset into
 * the adapter. The dialog is held in a shared field: row taps create or close it, and onPause
 * stops its player when the screen leaves the foreground.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.music;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbeza.anniversaryslideshowmaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class MusicStorageActivity extends AppCompatActivity {

    public EditText edit_search;

    public RecyclerView rAll_storage_song;
    /**
     * Full list loaded in onCreate. filter always searches this list, while the adapter holds its
     * own copy after the first search.
     */
    public ArrayList<MyAudioVideo> music_list;
    public TextView label_storage_song;
    public LinearLayout linearContainer;

    public AdapterMusicOffline adapter_music;

    public static final int ZERO_VALUE = 0;
    /**
     * Read from the intent extra "videoSecond". It is 10 when the bundle lacks that key and stays
     * 0 when the intent has no extras at all.
     */
    public int videoSecond;

    public ArrayList<String> stringListOne;
    public ArrayList<String> stringListTwo;

    public AlertDialog.Builder dialogBuilder;

    public boolean isFlagSet = false;
    /**
     * The current cutter dialog, shared between row taps and onPause. A tap replaces it once the
     * previous one is no longer showing.
     */
    public MusicCutterDialog music_cutter_dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_storage);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoSecond = extras.getInt("videoSecond", 10);
        }
        dialogBuilder = new AlertDialog.Builder(this);
        stringListTwo = new ArrayList<>();
        stringListOne = new ArrayList<>();
        isFlagSet = false;
        music_list = new ArrayList<>();
        edit_search = findViewById(R.id.edit_search);

        rAll_storage_song = findViewById(R.id.rAll_storage_song);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rAll_storage_song.setLayoutManager(linearLayoutManager);

        label_storage_song = findViewById(R.id.label_storage_song);

        String[] projection = new String[]{
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED
        };

        ContentResolver contentResolver = getContentResolver();
        // Rows come newest modified first, and that order carries into the list and every filtered
        // subset.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");

        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            // Keeps only paths whose file has a non-zero length on disk and ends in ".mp3". The
            // check is case-sensitive, so a name ending in ".MP3" is left out.
            if (new File(path).length() > 0 && new File(path).getPath().endsWith(".mp3")) {
                MyAudioVideo audio = new MyAudioVideo();
                audio.music_path = path;
                audio.display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                audio.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                // Rows with a duration of 0 or less are skipped, so every listed song has a length
                // that formatDuration can show.
                if (cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) > 0)
                    music_list.add(audio);
            }
        }
        cursor.close();

        // The empty-state label is shown only when no song passed the checks above.
        if (music_list.size() == 0) {
            label_storage_song.setVisibility(View.VISIBLE);
        } else {
            label_storage_song.setVisibility(View.GONE);
        }

        // The adapter starts with the same list object as music_list. setFilter later swaps in a
        // copy, so searching never changes music_list.
        adapter_music = new AdapterMusicOffline(this, this, music_list);
        rAll_storage_song.setAdapter(adapter_music);


        // Filtering runs on every change, including deletions. Clearing the box makes every name
        // contain the empty string, which restores the full list.
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //after the change calling the method and passing the search input
                filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ImageView mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        // Only a player that is currently playing is paused, released and cleared before the
        // dialog is dismissed. A paused player and its dialog are left as they are, and any
        // exception is logged.
        try {
            if (music_cutter_dialog != null) {
                if (music_cutter_dialog.mediaPlayer != null && music_cutter_dialog.mediaPlayer.isPlaying()) {
                    music_cutter_dialog.mediaPlayer.pause();
                    music_cutter_dialog.mediaPlayer.release();
                    music_cutter_dialog.mediaPlayer = null;
                    music_cutter_dialog.dismiss();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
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

    /**
     * Static helper the adapter uses to inflate rows. Passing attachToRoot false lets RecyclerView
     * attach each row itself.
     */
    public static View inflateView(ViewGroup parent, int res_id, ViewGroup view_group, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(res_id, view_group, attachToRoot);
    }

    public static StringBuilder toStringBuilder(String text) {
        return new StringBuilder().append(text);
    }


    /**
     * Case-insensitive substring match on display names, with both sides trimmed, so " LOVE "
     * matches "My love song.mp3". An empty result is still passed to the adapter so the list
     * clears, and a toast reports it.
     */
    public void filter(final String text) {
        final ArrayList<MyAudioVideo> filtered_audio = new ArrayList<>();
        //looping through existing elements
        for (MyAudioVideo s : music_list) {
            //if the existing elements contains the search input
            if (s.display_name.toLowerCase().trim().contains(text.toLowerCase().trim())) {
                //adding the element to filtered list
                filtered_audio.add(s);
            }
        }
        if (filtered_audio.size() > 0) {
            //calling a method of the adapter class and passing the filtered list
            adapter_music.setFilter(filtered_audio);
        } else {
            adapter_music.setFilter(filtered_audio);
            //nothing matches the search input
            Toast.makeText(getApplicationContext(), "No data found !!", Toast.LENGTH_LONG).show();
        }
    }

    public class AdapterMusicOffline extends RecyclerView.Adapter<AdapterMusicOffline.MyViewHolder> {

        public ArrayList<MyAudioVideo> audioList;


        /**
         * Keeps a reference to the given list, not a copy.
         */
        public AdapterMusicOffline(Context context, MusicStorageActivity music_storage_Activity, ArrayList<MyAudioVideo> audio_list) {
            this.audioList = audio_list;
        }

        @Override
        public int getItemCount() {
            return audioList.size();
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            holder.audio_name_default_song.setText(audioList.get(position).display_name);


            try {
                holder.audio_duration_default_song.setText(formatDuration(audioList.get(position).duration));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            holder.mainlayout_default_song.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // There are three cases: no dialog yet, a dialog still showing, or an earlier
                    // dialog already closed.
                    if (music_cutter_dialog == null) {
                        music_cutter_dialog = new MusicCutterDialog(MusicStorageActivity.this, audioList.get(position).display_name,
                                audioList.get(position).music_path, audioList.get(position).duration);
                        music_cutter_dialog.show();
                    } else {
                        // A tap while the dialog shows only closes it, and only if its player is
                        // playing: the player is paused, released and the dialog dismissed.
                        // Otherwise the tap does nothing, and the tapped song opens only on a
                        // later tap.
                        if (music_cutter_dialog.isShowing()) {
                            try {
                                if (music_cutter_dialog.mediaPlayer != null && music_cutter_dialog.mediaPlayer.isPlaying()) {
                                    music_cutter_dialog.mediaPlayer.pause();
                                    music_cutter_dialog.mediaPlayer.release();
                                    music_cutter_dialog.dismiss();
                                }
                            } catch (Exception exception) {

                            }
                        } else {
                            // The closed dialog is replaced by a new one for the tapped song.
                            music_cutter_dialog = new MusicCutterDialog(MusicStorageActivity.this, audioList.get(position).display_name,
                                    audioList.get(position).music_path, audioList.get(position).duration);
                            music_cutter_dialog.show();
                        }
                    }
                }
            });
        }

        @Override
        public AdapterMusicOffline.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(this, MusicStorageActivity.inflateView(parent, R.layout.adapter_music_offline, parent, false));
        }


        /**
         * Milliseconds are split into hours, minutes and seconds. For example, 3725000 ms gives
         * 3725 s, which shows as "1:02:05". 185000 ms has no hours and gives "03:05".
         */
        public String formatDuration(long duration) {
            if (duration > 0 && duration < 86400000) {
                long sec = duration / 1000;
                int seconds = (int) (sec % 60);
                int minutes = (int) ((sec / 60) % 60);
                int hours = (int) (sec / 3600);
                StringBuilder stringBuilder = new StringBuilder();
                Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
                if (hours > 0) {
                    return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
                } else {
                    return mFormatter.format("%02d:%02d", minutes, seconds).toString();
                }
            }
            // Zero, negative and values of one day or more all show as "00:00".
            return "00:00";
        }


        void setFilter(ArrayList<MyAudioVideo> filtered_audio) {
            // A new list is built, so the list given to the constructor is never cleared or
            // changed here.
            audioList = new ArrayList<>();
            audioList.clear();
            audioList.addAll(filtered_audio);
            // Every row is redrawn, because the whole list may have changed.
            notifyDataSetChanged();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout mainlayout_default_song;
            public TextView audio_name_default_song, audio_duration_default_song;

            public MyViewHolder(AdapterMusicOffline adapter, View view) {
                super(view);

                // The three row views are looked up once per holder and reused on each bind.
                mainlayout_default_song = view.findViewById(R.id.mainlayout_default_song);
                audio_name_default_song = view.findViewById(R.id.audio_name_default_song);
                audio_duration_default_song = view.findViewById(R.id.audio_duration_default_song);
            }
        }

    }

}
