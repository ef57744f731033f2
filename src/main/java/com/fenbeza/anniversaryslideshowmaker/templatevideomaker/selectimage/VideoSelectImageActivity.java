/*
 * Takes the template, its image list and the slot index from the intent, and fills a three-column
 * grid with every photo path that MediaStore reports. A tapped path goes to the crop screen
 * together with the template and the slot. The cropped path the crop screen returns is written
 * into the list at that slot, and the whole list goes back to the caller. Any other reply leaves
 * the picker open.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker.selectimage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.crop.VideoImageCropActivity;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.model.VideoData;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.selectimage.adapter.ImageSelectAdapter;

import java.util.ArrayList;

/**
 * Replaces one image of the template: shows the device's photos, sends the tapped one through
 * VideoImageCropActivity, and returns the editor's list with the cropped file at "position" as
 * the "arrays" extra.
 */
public class VideoSelectImageActivity extends AppCompatActivity {
    /**
     * This is the request code that onActivityResult matches to recognise the crop screen's reply.
     */
    public static final int RESULT_CROP_IMAGE = 100;
    public VideoData videodata;
    public ArrayList<String> img_list;
    public int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_select_image);
        videodata = (VideoData) getIntent().getSerializableExtra("videodata");
        img_list = getIntent().getStringArrayListExtra("img_list");
        position = getIntent().getIntExtra("position", 0);
        // slotIndex is static, so it has to be set here, before any tap can reach the crop screen.
        // A later picker instance overwrites it.
        ImageSelectAdapter.slotIndex = position;

        RecyclerView rv_image_list = findViewById(R.id.rv_image_list);
        rv_image_list.setLayoutManager(new GridLayoutManager(this, 3));
        rv_image_list.setAdapter(new ImageSelectAdapter(this, devicePhotos()));
    }

    /** The paths of the device's photos, newest first. */
    public ArrayList<String> devicePhotos() {
        ArrayList<String> photos = new ArrayList<>();
        // Only the DATA column, the file path, is requested, so getString(0) reads it.
        // Try-with-resources closes the cursor even if reading a row throws, and it accepts a null
        // cursor.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor gives an empty grid.
            while (cursor != null && cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
        }
        return photos;
    }

    public void cropImage(String path) {
        Intent intent = new Intent(this, VideoImageCropActivity.class);
        intent.putExtra("videodata", videodata);
        intent.putExtra("index", position);
        intent.putExtra("mUrl", path);
        startActivityForResult(intent, RESULT_CROP_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop, or one that returns no data, is ignored, so the user can pick again.
        if (requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK && data != null) {
            // img_list must already have an entry at position. For example, slot 2 of [a, b, c]
            // becomes [a, b, cropped].
            img_list.set(position, data.getStringExtra("cropUrl"));
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("arrays", img_list));
            finish();
        }
    }
}
