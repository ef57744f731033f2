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

/**
 * Shows the files in one folder whose names contain "img_". The list is filled once, in the
 * constructor, and reversed from the order listFiles returned.
 */
public class AdapterImageSelection extends RecyclerView.Adapter<AdapterImageSelection.MyViewHolder> {
    public Activity activity;
    public ArrayList<String> image_list = new ArrayList();
    public HolderContract listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_selected;
        public ImageView iv_selected_edit;

        public MyViewHolder(View view) {
            super(view);
            this.iv_selected_edit = (ImageView) view.findViewById(R.id.iv_selected_edit);
            this.iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
        }
    }

    public AdapterImageSelection(Activity activity, String str, HolderContract holderContract) {
        this.activity = activity;
        this.listener = holderContract;
        // Concatenating with "" turns a null str into the path "null" instead of throwing.
        File file = new File("" + str);
        // listFiles gives null when the path is missing, a plain file or an unreadable folder.
        File[] files = file.listFiles();
        if (files != null) {
            for (File file2 : files) {
                if (file2.getName().contains("img_")) {
                    ArrayList arrayList = this.image_list;
                    arrayList.add("" + file2.getAbsolutePath());
                    file2.getAbsolutePath();
                }
            }
            Collections.reverse(this.image_list);
        }
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_image_selection, viewGroup, false));
    }

    public void onBindViewHolder(MyViewHolder myViewHolder, final int i) {
        myViewHolder.iv_selected.setImageBitmap(BitmapFactory.decodeFile((String) this.image_list.get(i), new BitmapFactory.Options()));
        // The edit marker is visible only for paths that contain the app's package name.
        if (((String) this.image_list.get(i)).contains(this.activity.getPackageName())) {
            myViewHolder.iv_selected_edit.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.iv_selected_edit.setVisibility(View.INVISIBLE);
        }
        // The position is captured at bind time. The listener must be a VideoMakerHolder, or the
        // cast throws.
        myViewHolder.iv_selected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((VideoMakerHolder) AdapterImageSelection.this.listener).activity.openImageSelection(i);
            }
        });
    }

    public int getItemCount() {
        ArrayList arrayList = this.image_list;
        return arrayList != null ? arrayList.size() : 0;
    }
}
