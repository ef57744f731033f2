/*
 * Lets the user crop one picked image to the size of a template slot, then returns the saved crop
 * to the calling activity. onCreate reads the template's JSON from the video data directory and
 * takes the slot's width and height from it. It then loads the image into the crop view, locked to
 * that aspect ratio. The crop button runs Save, which writes the cropped bitmap to the temp image
 * folder and returns its path as "cropUrl" with RESULT_OK.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.model.VideoData;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.selectimage.adapter.ImageSelectAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public fields are filled in onCreate, and Save later reads cropmodel and writes
 * final_bitmap.
 */
public class VideoImageCropActivity extends AppCompatActivity {

    public FrameLayout imgBack;
    public ImageCropModel cropmodel;
    public VideoData videoData;
    public String img_path;
    public int img_width,img_height,img_index;
    public Uri img_uri;
    public Bitmap img_bmp,final_bitmap;
    JSONObject jsonobject;

    public FrameLayout imgCrop;

    public ImageCropView imgCropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_image_crop);

        this.imgBack = findViewById(R.id.ib_icon_back);
        this.imgCrop = findViewById(R.id.ib_icon_crop);

        this.imgCropView = findViewById(R.id.imgCropView);

        // The caller is expected to pass "videodata", "index" (0 when absent) and "mUrl". The
        // directory scan below dereferences videoData whether or not extras were present.
        if (getIntent().getExtras() != null) {

            videoData = (VideoData) getIntent().getSerializableExtra("videodata");
            img_index = getIntent().getIntExtra("index",0);
            this.img_uri = Uri.parse(getIntent().getStringExtra("mUrl"));

        }

        // Every file in the template directory whose name contains "python" is parsed, and the
        // last one parsed is kept. If none matches or parsing fails, jsonobject stays null, and
        // the try block below ends in its catch, leaving the crop view unconfigured.
        for (File file : new File(videoData.getDirPath() + File.separator)
                .listFiles()) {
            if (file.getName().contains("python")) {
                try {
                    jsonobject = new JSONObject(readFileToString(file
                            .getAbsolutePath()));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        try
        {
            // The slot size comes from the "images" entry at ImageSelectAdapter.slotIndex, while
            // img_index only names the output file. "w" and "h" are stored as strings, so they are
            // parsed to int.
            JSONArray jsonarray = jsonobject.getJSONArray("images");
            img_width =  Integer.parseInt(jsonarray.getJSONObject(ImageSelectAdapter.slotIndex).getString("w"));
            img_height = Integer.parseInt(jsonarray.getJSONObject(ImageSelectAdapter.slotIndex).getString("h"));
            // With img_index 2 the crop is saved as "image2.png" in the temp folder.
            cropmodel = new ImageCropModel(img_height,"image"+img_index+".png",img_width);
            // The "mUrl" string is used directly as a file path by decodeFile and
            // setImageFilePath, so it must hold a filesystem path rather than a content URI.
            img_path = img_uri.toString();
            img_bmp = BitmapFactory.decodeFile(img_path,new BitmapFactory.Options());

            imgCropView.setVisibility(View.VISIBLE);
            imgCropView.setImageFilePath(img_path);

            // The crop frame is locked to the slot's ratio. For example, "w" of "720" and "h" of
            // "1280" give a 720:1280 portrait frame.
            imgCropView.setAspectRatio(cropmodel.width, cropmodel.height);
            // The view's current matrix is reapplied, and a redraw and relayout are requested, so
            // the image shows under the new aspect ratio.
            imgCropView.setImageMatrix(imgCropView.getImageViewMatrix());
            imgCropView.postInvalidate();
            imgCropView.requestLayout();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        this.imgCrop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new Save().execute("");
            }
        });

        this.imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoImageCropActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED and no "cropUrl".
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * Joins the file's lines with their line terminators removed, which is harmless for JSON. On
     * any read failure it returns "", which makes the JSONObject constructor throw into the
     * caller's catch.
     */
    public static String readFileToString(String absolutePath) {
        StringBuilder stringBuilder = new StringBuilder();
        String readLine;
        try {
            FileInputStream fIn = new FileInputStream(new File(absolutePath));
            BufferedReader myReader = new BufferedReader(new InputStreamReader(
                    fIn));

            while ((readLine = myReader.readLine()) != null) {
                stringBuilder.append(readLine);
            }
            fIn.close();
        } catch (Throwable t) {
            Log.getStackTraceString(t);
            return "";
        }

        return stringBuilder.toString();
    }

    /**
     * Runs the crop and save off the UI thread while a non-cancelable dialog blocks input.
     * onPostExecute then reports the outcome through the outputFile field rather than the returned
     * string.
     */
    private class Save extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        File outputFile;

        protected void onPreExecute() {
            dialog = new ProgressDialog(VideoImageCropActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        protected String doInBackground(String... param) {
            try {
                // The crop region is taken from the view's current zoom and pan at the time Save
                // runs.
                final_bitmap = imgCropView.getCroppedImage();

                outputFile = new File(ThisApplication.image_temp_path,cropmodel.img_name);

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(outputFile);
                    // 100 is the highest JPEG quality setting.
                    // compress reports a failed write (no space) by returning false.
                    if (!final_bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            fos)) {
                        // outputFile is set to null on every write failure, so onPostExecute will
                        // not return a path to an unwritten file.
                        outputFile = null;
                    }
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    outputFile = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    outputFile = null;
                }
                // The return value is unused, because onPostExecute reads outputFile instead.
                return null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Intent mIntentRet = new Intent();
                VideoImageCropActivity.this.setResult(Activity.RESULT_CANCELED,
                        mIntentRet);
                VideoImageCropActivity.this.finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Intent mIntentRet = new Intent();
                VideoImageCropActivity.this.setResult(Activity.RESULT_CANCELED,
                        mIntentRet);
                VideoImageCropActivity.this.finish();
            }
            return null;
        }

        /**
         * Sends the file path with RESULT_OK; if outputFile was never assigned or not written, the
         * NullPointerException is caught and no result is set here.
         */
        protected void onPostExecute(String param) {
            // The dialog is dismissed before finish so it is not left attached to a closing
            // activity.
            dialog.dismiss();
            try {
                Intent mIntentRet = new Intent();
                mIntentRet.putExtra("cropUrl", outputFile.getAbsolutePath());
                VideoImageCropActivity.this.setResult(Activity.RESULT_OK,
                        mIntentRet);
                VideoImageCropActivity.this.finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }
}
