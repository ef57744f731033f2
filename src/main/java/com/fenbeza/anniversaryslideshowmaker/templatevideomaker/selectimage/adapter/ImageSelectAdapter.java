package com.fenbeza.anniversaryslideshowmaker.templatevideomaker.selectimage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.selectimage.VideoSelectImageActivity;

import java.util.ArrayList;

/**
 * The picker's grid of the device's photos; a tap sends the photo to the crop screen.
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.MyViewHolder> {
    /**
     * Index of the template slot being replaced. The picker sets it, and the crop screen reads the
     * slot's size from the template's "images" entry at this index.
     */
    public static int slotIndex;
    public VideoSelectImageActivity activity;
    public ArrayList<String> image_list;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.image);
        }
    }

    public ImageSelectAdapter(VideoSelectImageActivity activity, ArrayList<String> image_list) {
        this.activity = activity;
        this.image_list = image_list;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_image_select, parent, false));
    }

    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Glide.with(activity).load(image_list.get(position)).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.cropImage(image_list.get(position));
            }
        });
    }

    public int getItemCount() {
        return image_list.size();
    }
}
