/*
 * Reads the path and length of each video row once, in onCreate, into two parallel lists. Only
 * rows whose file has bytes and whose length is positive are kept. The list is then shown, and
 * each row loads a thumbnail from the path and prints the file name and formatted length. Both
 * lists are filled before the adapter is set and are never changed afterwards, so binding by
 * position stays valid. The back button goes through onBackPressed, so the caller gets the default
 * cancelled result.
 */
package com.fenbeza.anniversaryslideshowmaker.videoalbum;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbeza.anniversaryslideshowmaker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's videos from MediaStore, newest first. A tap returns the video to the screen that
 * asked for one: "videopath" (String) and "video_duration" (int, milliseconds).
 */
public class VideoAlbumActivity extends AppCompatActivity {

    /**
     * paths.get(i) and durations.get(i) describe the same video. The two lists are always added to
     * together, so their indexes stay aligned.
     */
    final ArrayList<String> paths = new ArrayList<>();
    final ArrayList<Integer> durations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_listvideoaudioactivity);
        findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // DATA and DURATION are requested in that order, so column 0 is the path and column 1 the
        // length in milliseconds.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        while (cursor.moveToNext()) {
            // Rows whose file is gone, or with no length, have nothing to extract.
            if (new File(cursor.getString(0)).length() > 0 && cursor.getInt(1) > 0) {
                paths.add(cursor.getString(0));
                durations.add(cursor.getInt(1));
            }
        }
        cursor.close();
        // When no usable rows remain, the empty-state view is shown and the list gets an adapter
        // with zero items.
        findViewById(R.id.no_data_found).setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);

        RecyclerView rvVideoAlbum = findViewById(R.id.rvVideoAlbum);
        rvVideoAlbum.setLayoutManager(new LinearLayoutManager(this));
        rvVideoAlbum.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // inflated row.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.album_video_itemalbum, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                View item = holder.itemView;
                Glide.with(item).load(paths.get(position)).into((ImageView) item.findViewById(R.id.ivThumb));
                ((TextView) item.findViewById(R.id.file_name)).setText(new File(paths.get(position)).getName());
                ((TextView) item.findViewById(R.id.duration)).setText(Utils.formatDuration(durations.get(position)));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK, new Intent().putExtra("videopath", paths.get(position))
                                .putExtra("video_duration", (int) durations.get(position)));
                        finish();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return paths.size();
            }
        });
    }
}
