/*
 * Shows the app's saved anniversary photos in a swipeable pager and shares the one on screen.
 * onCreate takes the start page into the static GeneralValues.imagepostion, then runs LoadPhoto.
 * LoadPhoto queries the media store on a background thread, filters the rows into mPhotolist, and
 * on the main thread installs ImageAdapter and the page listener. The page listener keeps
 * GeneralValues.imagepostion on the visible photo, and every share button reads the file path at
 * that index. Sharing sends an ACTION_SEND image intent, either to one named app or through a
 * chooser. Below API 24 it uses a file URI; from API 24 it uses a FileProvider URI.
 */
package com.fenbeza.anniversaryslideshowmaker.photoframe;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.fenbeza.anniversaryslideshowmaker.AppOpenManager;
import com.fenbeza.anniversaryslideshowmaker.GeneralValues;
import com.fenbeza.anniversaryslideshowmaker.PhotosData;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Activity for viewing and sharing saved frame photos; a banner ad is loaded into its ad
 * container.
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced in onPreExecute and filled on the background thread. The UI reads it only after
     * onPostExecute, apart from the guard in onClick.
     */
    public ArrayList<PhotosData> mPhotolist;
    public ProgressBar progressbar;
    TextView my_path;
    ViewPager pager;
    LinearLayout no_data_found;
    /**
     * GetArrayList reads each of these columns by name with getColumnIndexOrThrow, so a column
     * dropped here makes that call throw IllegalArgumentException.
     */
    private String[] mProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_share);

        FrameLayout mAdContainerView = findViewById(R.id.ad_view_container);
        // Posting runs loadBanner on a later main-thread pass, after onCreate has returned and the
        // container is attached.
        mAdContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(PreviewActivity.this, mAdContainerView);
            }
        });

        if (getIntent().getExtras() != null) {
            // The start page comes from the "position" extra, defaulting to 0. Without extras the
            // static value from before is kept. The same value, kept within mPhotolist by
            // onPostExecute, indexes it there and in the share buttons.
            GeneralValues.imagepostion = getIntent().getIntExtra("position", 0);
        }

        my_path = findViewById(R.id.my_path);
        pager = findViewById(R.id.pager);
        no_data_found = findViewById(R.id.no_data_found);
        progressbar = findViewById(R.id.progressbar);

        LoadPhoto loadPhoto = new LoadPhoto();
        // "Anniversary Photo" becomes params[0]. It is used both as the bucket-name pattern and as
        // a path substring in doInBackground.
        loadPhoto.execute("Anniversary Photo");

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.btn_whatsapp).setOnClickListener(this);
        findViewById(R.id.btn_facebook).setOnClickListener(this);
        findViewById(R.id.btn_instagram).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
    }

    //Loads the saved frame photos from the media store using AsyncTask
    private class LoadPhoto extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mPhotolist = new ArrayList<>();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            Uri imageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            // Returns only rows whose file path starts with the app's frame folder, newest
            // modified first. From API 29 the external volume's content URI is used, and the
            // same base URI builds each PhotoUri. The cursor is closed on every path.
            try (Cursor mphotocursor = getContentResolver().query(imageUri, mProjection, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{ThisApplication.aphotoframe + "%"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
                while (mphotocursor.moveToNext()) {
                    // File.length returns 0 for missing files too, so rows whose file is gone or
                    // empty are skipped.
                    if (new File(mphotocursor.getString(mphotocursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))).length() > 0) {

                        PhotosData photoData = GetArrayList(mphotocursor, imageUri);
                        // String.matches treats params[0] as a regex over the whole bucket name;
                        // "Anniversary Photo" has no metacharacters, so this is an exact match.
                        // The path must also contain it, ignoring case.
                        if (photoData.Bucket_name.matches(params[0])
                                && photoData._Data.toLowerCase().indexOf(params[0].toLowerCase()) > -1) {
                            mPhotolist.add(photoData);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty list hides the pager and shows the no-data view.
            if (mPhotolist.size() != 0) {
                // A photo deleted since My creations listed it can leave the position past the end.
                GeneralValues.imagepostion = Math.min(GeneralValues.imagepostion, mPhotolist.size() - 1);
                // The path label shows the current photo's file path and is kept in step by
                // onPageSelected.
                my_path.setText(mPhotolist.get(GeneralValues.imagepostion)._Data);
                pager.setAdapter(new ImageAdapter(PreviewActivity.this, mPhotolist));
                pager.setCurrentItem(GeneralValues.imagepostion);
                // The listener is attached after setCurrentItem, so the starting page is labelled
                // by the line above rather than by onPageSelected.
                pager.setOnPageChangeListener(myOnPageChangeListener);
                pager.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                no_data_found.setVisibility(View.GONE);

            } else {
                pager.setVisibility(View.GONE);
                progressbar.setVisibility(View.GONE);
                no_data_found.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Builds one PhotosData from the cursor's current row. PhotoUri is the base URI with the row
     * id appended, e.g. id 42 gives ".../42". The declared FileNotFoundException is never thrown
     * by these calls.
     */
    public PhotosData GetArrayList(Cursor mphotocursor, Uri external_uri) throws FileNotFoundException {

        PhotosData photoData = new PhotosData();
        photoData.Id = mphotocursor.getLong(mphotocursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        photoData.Title = mphotocursor.getString(mphotocursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
        photoData.Bucket_name = mphotocursor.getString(mphotocursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        photoData._Data = mphotocursor.getString(mphotocursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        photoData.Display_name = mphotocursor.getString(mphotocursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
        photoData.PhotoUri = ContentUris.withAppendedId(external_uri, mphotocursor.getLong(mphotocursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
        photoData.Height = mphotocursor.getInt(mphotocursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
        photoData.Width = mphotocursor.getInt(mphotocursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
        return photoData;
    }

    //Adapter for viewpager for showing large imagelocation
    private static class ImageAdapter extends PagerAdapter {
        private ArrayList<PhotosData> mPhotoDatas;
        private Context mContext;

        ImageAdapter(Context context, ArrayList<PhotosData> mPhotoDatas) {
            this.mPhotoDatas = mPhotoDatas;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mPhotoDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Nothing is saved or restored; after recreation, the page comes from
         * GeneralValues.imagepostion instead.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            Glide.with(mContext).load(mPhotoDatas.get(position)._Data).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    //OnPageChangeListener for get position when change Page
    ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the shared position on the visible page, because the share buttons index
            // mPhotolist with it.
            GeneralValues.imagepostion = position;
            my_path.setText(mPhotolist.get(GeneralValues.imagepostion)._Data);
        }
    };

    /**
     * The back button always works; every share button is blocked by the position guard below
     * until a photo is shown.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (GeneralValues.imagepostion >= mPhotolist.size()) {
            // No photo is shown (none found, or still loading), so there is nothing to share.
        } else if (id == R.id.btn_whatsapp) {
            // Sharing to a specific app is tried only when its package is installed; otherwise a
            // toast is shown.
            if (verifyPackage("com.whatsapp")) {
                shareToPackage(new File(mPhotolist.get(GeneralValues.imagepostion)._Data), "com.whatsapp");
            } else {
                Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.btn_facebook) {
            if (verifyPackage("com.facebook.katana")) {
                shareToPackage(new File(mPhotolist.get(GeneralValues.imagepostion)._Data), "com.facebook.katana");
            } else {
                Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.btn_instagram) {
            if (verifyPackage("com.instagram.android")) {
                shareToPackage(new File(mPhotolist.get(GeneralValues.imagepostion)._Data), "com.instagram.android");
            } else {
                Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.btn_more) {
            // The same AppOpenManager reset that shareToPackage does, here for the chooser path.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;

            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // Below API 24 a file URI is sent; from API 24 a content URI from FileProvider is
                // used, whose authority string must match a provider the app declares.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(new File(mPhotolist.get(GeneralValues.imagepostion)._Data)) : FileProvider.getUriForFile(this, "com.fenbeza.anniversaryslideshowmaker.provider", new File(mPhotolist.get(GeneralValues.imagepostion)._Data)));
                // The extra text is share_string and package_name joined by one space.
                shareIntent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //This method checks whether the given package is installed
    private boolean verifyPackage(String pack) {
        try {
            getPackageManager().getApplicationInfo(pack, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * setPackage sends the intent to that one app with no chooser. If it cannot be started, the
     * exception is caught and a "not installed" toast is shown.
     */
    public void shareToPackage(File image, String pack) {
        AppOpenManager.isShowingAd = false;
        AppOpenManager.appOpenAd = null;
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            Uri photoURI = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(image) : FileProvider.getUriForFile(this, "com.fenbeza.anniversaryslideshowmaker.provider", image);
            shareIntent.setPackage(pack);
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            shareIntent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
            startActivity(shareIntent);
        } catch (Exception e) {
            Toast.makeText(this, "This app is not installed", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }
}
