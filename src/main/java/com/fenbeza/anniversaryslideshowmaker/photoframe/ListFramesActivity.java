/*
 * Hosts three frame tabs, Square, Portrait and Landscape, and carries a chosen frame and photo on
 * to PhotoFrameActivity. Tab taps switch the ViewPager2 pages, and the page-change callback
 * recolors the tab strip. A tab fragment first sets the static frame_dir_path and opens the
 * gallery through the static easyImage. The picked photo then comes back to onActivityResult,
 * which sends it to UCrop and, when the crop result returns, decodes it into
 * ThisApplication.CropBitmap. After an interstitial closes, PhotoFrameActivity starts with
 * frame_dir_path as its frame_path extra.
 */
package com.fenbeza.anniversaryslideshowmaker.photoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.fenbeza.anniversaryslideshowmaker.AppOpenManager;
import com.fenbeza.anniversaryslideshowmaker.GeneralValues;
import com.fenbeza.anniversaryslideshowmaker.InterstitialUtils;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.Util;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class ListFramesActivity extends AppCompatActivity implements View.OnClickListener {
    TextView txt_square, txt_portrait, txt_landscape;
    ImageView img_square, img_portrait, img_landscape;
    public TextView top_bar_title_text;
    ViewPager2 viewpager;
    SlidePagerAdapter slidePagerAdapter;
    /**
     * Written by a tab fragment's openFrame and read only when the crop result arrives, so it
     * names the last frame tapped before the gallery opened.
     */
    public static String frame_dir_path;
    /**
     * Static so the tab fragments can open the gallery through this activity's picker. Built on
     * the application context, so it keeps no destroyed activity alive.
     */
    public static EasyImage easyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_frames);
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        // View.post runs after the container is attached to a window, so the banner is loaded into
        // a view that is on screen.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(ListFramesActivity.this, adContainerView);
            }
        });
        top_bar_title_text = findViewById(R.id.top_bar_title_text);

        findViewById(R.id.ll_square).setOnClickListener(this);
        findViewById(R.id.ll_portrait).setOnClickListener(this);
        findViewById(R.id.ll_landscape).setOnClickListener(this);
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        img_square = findViewById(R.id.img_square);
        img_portrait = findViewById(R.id.img_portrait);
        img_landscape = findViewById(R.id.img_landscape);
        txt_square = findViewById(R.id.txt_square);
        txt_portrait = findViewById(R.id.txt_portrait);
        txt_landscape = findViewById(R.id.txt_landscape);

        viewpager = findViewById(R.id.viewpager);
        // Swiping is off, so pages change only through the tab taps in onClick.
        viewpager.setUserInputEnabled(false);
        slidePagerAdapter = new SlidePagerAdapter(this);
        // The order here fixes page positions 0, 1 and 2, which onPageSelected and onClick rely
        // on.
        slidePagerAdapter.AddFragment(new Square(), "Square");
        slidePagerAdapter.AddFragment(new Portrait(), "Portrait");
        slidePagerAdapter.AddFragment(new Landscape(), "Landscape");
        viewpager.setAdapter(slidePagerAdapter);

        viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Maps the same positions back to their tab views; this must stay in step with the
                // AddFragment order.
                if (position == 0) {
                    highlightTab(img_square, txt_square);
                } else if (position == 1) {
                    highlightTab(img_portrait, txt_portrait);
                } else if (position == 2) {
                    highlightTab(img_landscape, txt_landscape);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });


        // Built once per activity creation and replaces any earlier picker. Images taken with it
        // are not copied to the public gallery.
        easyImage = new EasyImage.Builder(getApplicationContext())
                .setCopyImagesToPublicGalleryFolder(false)
                .setFolderName("EasyImage sample")
                .allowMultiple(true)
                .build();


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * All three tabs are reset to colorAccent, and then only the given tab gets colorAccent1.
     * imgView may be null, but txtView must not be.
     */
    public void highlightTab(ImageView imgView, TextView txtView) {

        img_square.setColorFilter(getResources().getColor(R.color.colorAccent));
        img_portrait.setColorFilter(getResources().getColor(R.color.colorAccent));
        img_landscape.setColorFilter(getResources().getColor(R.color.colorAccent));

        txt_square.setTextColor(getResources().getColor(R.color.colorAccent));
        txt_portrait.setTextColor(getResources().getColor(R.color.colorAccent));
        txt_landscape.setTextColor(getResources().getColor(R.color.colorAccent));

        txtView.setTextColor(getResources().getColor(R.color.colorAccent1));

        if (imgView != null) {
            imgView.setColorFilter(getResources().getColor(R.color.colorAccent1));
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_square) {
            viewpager.setCurrentItem(0);
        } else if (id == R.id.ll_portrait) {
            viewpager.setCurrentItem(1);
        } else if (id == R.id.ll_landscape) {
            viewpager.setCurrentItem(2);
        } else if (id == R.id.top_bar_back_button) {
            // The top-bar back button behaves exactly like the system back key.
            onBackPressed();

        }
    }

    /**
     * Returns a new fragment of the class added at each position, in the order they were added,
     * since FragmentStateAdapter may ask again for a page it has let go.
     */
    private class SlidePagerAdapter extends FragmentStateAdapter {
        /**
         * The fragments added here serve only as class templates; createFragment never returns
         * these instances.
         */
        private final List<Fragment> list_fragment = new ArrayList<>();
        private final List<String> list_fragment_name = new ArrayList<>();

        public SlidePagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        public void AddFragment(Fragment fragment, String title) {
            list_fragment.add(fragment);
            list_fragment_name.add(title);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // The fragment is created by class name through the FragmentFactory, so each tab class
            // needs a public no-argument constructor, as Landscape has.
            return getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), list_fragment.get(position).getClass().getName());
        }


        @Override
        public int getItemCount() {
            // Three pages, one per AddFragment call in onCreate.
            return list_fragment.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result first goes to EasyImage for the gallery pick; the same result is then
        // checked below for the crop request, so both steps share this method.
        easyImage.handleActivityResult(requestCode, resultCode, data, ListFramesActivity.this, new EasyImage.Callbacks() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                // Several photos can be picked, but only the first one is cropped.
                if (imageFiles.length > 0) {
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    Uri uri = Uri.fromFile(new File(imageFiles[0].getFile().toString()));
                    // The crop always writes to the same cache file, so each crop replaces the
                    // previous one.
                    Uri uriout = Uri.fromFile(new File(getCacheDir(), "SampleCropImage"));
                    UCrop crop = UCrop.of(uri, uriout);
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(getResources().getColor(R.color.colorAccent1));
                    options.setStatusBarColor(getResources().getColor(R.color.colorAccent1));
                    options.setRootViewBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    crop.withOptions(options);
                    // UCrop returns to this activity's onActivityResult with UCrop.REQUEST_CROP,
                    // handled below.
                    crop.start(ListFramesActivity.this);
                } else {
                    Toast.makeText(ListFramesActivity.this, "Not Found", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onImagePickerError(Throwable error, @NonNull MediaSource source) {
                // Picker errors are only logged, and a cancel does nothing, so the user stays on
                // the frame list.
                error.printStackTrace();
            }

            @Override
            public void onCanceled(@NonNull MediaSource source) {

            }
        });


        // Runs only for a completed crop that carries result data; a cancelled crop ends here
        // without a message.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            try {
                if (UCrop.getOutput(data) != null) {
                    // The cropped image is decoded at 720 on low-memory devices and 1080
                    // otherwise. A photo that cannot be decoded ends the flow with a message.
                    Bitmap croppedBmp = Util.CreateURIBitmap(ListFramesActivity.this, UCrop.getOutput(data), Util.isLowMemoryDevice(ListFramesActivity.this) ? 720 : 1080, false);
                    if (croppedBmp != null) {
                        // An already recycled bitmap is dropped without a message.
                        if (!croppedBmp.isRecycled()) {

                            // Posting defers the hand-off until after onActivityResult returns,
                            // still on the main thread.
                            new Handler(Looper.getMainLooper())
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The cropped bitmap goes through the shared
                                            // ThisApplication map under "CropBitmap" rather than
                                            // in the intent.
                                            ThisApplication.CropBitmap.put("CropBitmap", croppedBmp);
                                            // PhotoFrameActivity starts only from onAdClosed, so
                                            // the next screen waits for the interstitial callback.
                                            InterstitialUtils.getInstance().showAd(ListFramesActivity.this, new InterstitialUtils.AdsCallback() {
                                                @Override
                                                public void onAdClosed() {
                                                    Intent moveIntent = new Intent(ListFramesActivity.this, PhotoFrameActivity.class);
                                                    // Passes the folder of the frame last opened by a
                                                    // tab fragment.
                                                    moveIntent.putExtra("frame_path", frame_dir_path);
                                                    startActivity(moveIntent);

                                                }
                                            }, true);

                                        }
                                    });

                        }
                    } else {
                        Toast.makeText(ListFramesActivity.this, "The cropped photo could not be loaded", Toast.LENGTH_LONG).show();
                    }


                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
