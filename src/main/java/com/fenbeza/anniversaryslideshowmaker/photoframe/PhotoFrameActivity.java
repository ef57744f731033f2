package com.fenbeza.anniversaryslideshowmaker.photoframe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.Util;

import java.io.File;

/**
 * Puts the cropped photo in the chosen frame: the photo is scaled to the frame's size and the
 * frame, transparent where the photo shows through, is drawn over it. Save writes the result to
 * Pictures/Anniversary Photo, where My creations reads the photos.
 */
public class PhotoFrameActivity extends AppCompatActivity implements View.OnClickListener {
    Bitmap resultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_frame);
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.save_photo).setOnClickListener(this);

        // The tab fragment put the frame decoded from frame.png in frame_path, and
        // ListFramesActivity the cropped photo, before this screen was started.
        Bitmap frame = ThisApplication.FrameBitmap.get("FrameBitmap");
        Bitmap photo = ThisApplication.CropBitmap.get("CropBitmap");
        resultBitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, null, new Rect(0, 0, frame.getWidth(), frame.getHeight()), paint);
        canvas.drawBitmap(frame, 0, 0, paint);
        ((ImageView) findViewById(R.id.imgFrame)).setImageBitmap(resultBitmap);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.save_photo) {
            File dir = new File(ThisApplication.aphotoframe);
            dir.mkdirs();
            File file = Util.BitmapToFile(new File(dir, "Photo_" + System.currentTimeMillis() + ".png"), resultBitmap);
            // Scanned so that the gallery and My creations find it through MediaStore.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
