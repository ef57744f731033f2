/*
 * Builds a RecyclerView list of image paths from one folder, keeping the entries whose names
 * contain "img_", and shows each one decoded as a bitmap. Tapping a thumbnail passes its position
 * to openImageSelection on the activity held by the listener, which must be a VideoMakerHolder. An
 * edit marker appears on paths that contain the app's package name.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker.videomaker;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.baseactivity.VideoMakerHolder;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.contract.HolderContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AdapterImageSelection extends RecyclerView.Adapter<AdapterImageSelection.MyViewHolder> {
    public Activity activity;
    /**
     * Absolute paths in reverse order of the folder listing; positions passed to the listener
     * index into this list.
     */
    public ArrayList<String> image_list = new ArrayList<>();
    public HolderContract listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_selected;
        public ImageView iv_selected_edit;

        public MyViewHolder(View view) {
            super(view);
            this.iv_selected_edit = view.findViewById(R.id.iv_selected_edit);
            this.iv_selected = view.findViewById(R.id.iv_selected);
        }
    }

    public AdapterImageSelection(Activity activity, String dirPath, HolderContract listener) {
        this.activity = activity;
        this.listener = listener;
        // Concatenating with "" turns a null dirPath into the path "null" instead of throwing.
        File file = new File("" + dirPath);
        // listFiles gives null when the path is missing, a plain file or an unreadable folder.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                // The match is a substring test anywhere in the name, so "my_img_1.png" passes as
                // well as "img_1.png".
                if (child.getName().contains("img_")) {
                    this.image_list.add(child.getAbsolutePath());
                }
            }
            // This flips whatever order listFiles returned, and the platform does not sort that
            // order.
            Collections.reverse(this.image_list);
        }
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_image_selection, parent, false));
    }

    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Decodes the whole file at full size on every bind; a file that can't be decoded gives a
        // null bitmap and an empty view.
        holder.iv_selected.setImageBitmap(BitmapFactory.decodeFile(this.image_list.get(position), new BitmapFactory.Options()));
        // INVISIBLE rather than GONE keeps the marker's space, so rows with and without it keep
        // the same layout.
        if (this.image_list.get(position).contains(this.activity.getPackageName())) {
            holder.iv_selected_edit.setVisibility(View.VISIBLE);
        } else {
            holder.iv_selected_edit.setVisibility(View.INVISIBLE);
        }
        holder.iv_selected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((VideoMakerHolder) AdapterImageSelection.this.listener).activity.openImageSelection(position);
            }
        });
    }

    public int getItemCount() {
        return this.image_list != null ? this.image_list.size() : 0;
    }
}
