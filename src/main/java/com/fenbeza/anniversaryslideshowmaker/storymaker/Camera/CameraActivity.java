/*
 * The target file is chosen in onCreate and handed to the camera app through a FileProvider
 * content Uri. Its path is kept in the saved state, so onActivityResult can still check the file
 * after the activity is recreated. A recreated activity does not launch the camera again, because
 * the earlier request's result is still due.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.FileOperation;

import java.io.File;

/**
 * Takes one photo with the device's camera app into the camera cache folder. The result is
 * RESULT_OK with the photo's file Uri as its data, or RESULT_CANCELED.
 */
public class CameraActivity extends AppCompatActivity {
    private static final int TAKE_PHOTO_REQUEST = 1;
    private static final String PHOTO_FILE_KEY = "photo_file";
    /**
     * Set before any later callback runs, either in onCreate on a fresh start or from the saved
     * state after recreation.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the path is restored; returning here avoids starting a second capture while the
            // first one's result is pending.
            photoFile = new File(savedInstanceState.getString(PHOTO_FILE_KEY));
            return;
        }
        photoFile = new File(FileOperation.getCameraCacheFolder(this), "photo_" + System.currentTimeMillis() + ".jpg");
        Uri outputUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
        // The write grant flag lets the camera app write the photo through the content Uri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, TAKE_PHOTO_REQUEST);
        } catch (ActivityNotFoundException e) {
            // With no camera app on the device, the screen ends at once with a cancelled result.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_FILE_KEY, photoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File.length is 0 for an empty or missing file, so this rejects a capture that reports OK
        // without writing the photo.
        if (resultCode == Activity.RESULT_OK && photoFile.length() > 0)
            setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile)));
        else
            setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
