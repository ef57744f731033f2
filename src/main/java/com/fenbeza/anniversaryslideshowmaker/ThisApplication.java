/*
 * Sets up process-wide state when the application starts. onCreate starts Fresco and Firebase
 * Remote Config, fills static folder paths under the public Movies, Pictures and Music directories
 * and the app cache, builds three bitmap LruCaches, and creates one FeatureData per Feature
 * constant. It then gives every isNew sub-item of each feature the user has not met a seen flag,
 * so isFeatureSubItemNew reports none of those as new afterwards. The other methods read
 * featureDataArray by Feature ordinal and keep seen flags in SharedPrefs; the static fields stay
 * null until onCreate has run.
 */
package com.fenbeza.anniversaryslideshowmaker;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.Feature;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.FeatureData;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.FeatureItem;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.FeatureSubItem;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.SharedPrefs;

import java.io.File;

public class ThisApplication extends Application {

    public static ThisApplication applicationInstance;
    /**
     * Set to the running Application in onCreate and returned by getInstance; null before that.
     */
    private static ThisApplication instance;

    public static FirebaseRemoteConfig firebaseRemoteConfig;
    public static boolean isInitialized = false;

    private SharedPrefs sharedPrefs;
    private FeatureData[] featureDataArray;

    public static LruCache<String, Bitmap> SaveBitmap, FrameBitmap, CropBitmap;
    public static String aslideshowmaker, astatusmaker, aphotoframe, watermark_path, template_path, frame_path, image_temp_path, video_temp_path, music_temp_path, extractmusic;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // applicationInstance refers to a separate object created with new, not the one Android
        // runs, so onCreate has not run on it.
        applicationInstance = new ThisApplication();

        Fresco.initialize(ThisApplication.this);
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()

                .build();
        // Settings and defaults are applied asynchronously; the XML defaults answer reads until
        // fetched values have been activated.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            // On success the fetched values are active; on failure the previously active values or
            // the XML defaults remain.
            if (task.isSuccessful()) {
                firebaseRemoteConfig.activate();
            }
        });

        aslideshowmaker = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                + File.separator + "ASlideshow Maker";
        // StatusFragment's MediaStore query matches DATA against this path followed by anything,
        // so only videos under Movies/AStatus Maker are listed.
        astatusmaker = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                + File.separator + "AStatus Maker";

        aphotoframe = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + "Anniversary Photo";

        extractmusic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                + File.separator + "ExtractMusic";


        // Each path is a subfolder of the app's cache directory as resolved by
        // GeneralValues.GetCacheDirPath.
        template_path = GeneralValues.GetCacheDirPath(ThisApplication.this, "video_template");
        frame_path = GeneralValues.GetCacheDirPath(ThisApplication.this, "frame");
        image_temp_path = GeneralValues.GetCacheDirPath(ThisApplication.this, "image_temp");
        watermark_path = GeneralValues.GetCacheDirPath(ThisApplication.this, "watermark");
        video_temp_path = GeneralValues.GetCacheDirPath(ThisApplication.this, "video_temp");
        music_temp_path = GeneralValues.GetCacheDirPath(ThisApplication.this, "music_temp");

        sharedPrefs = new SharedPrefs(this, "ThisAppPreference");
        // Sized to the number of Feature constants, so index i lines up with Feature.values()[i]
        // and each lookup by ordinal finds its own FeatureData.
        featureDataArray = new FeatureData[Feature.values().length];

        try {
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);//To convert large number from memory in to KB
            // With a 256 MB heap limit, maxMemory is 262144 and each cache gets a maxSize of
            // 32768.
            final int cacheSizeLarge = maxMemory / 8;//Each cache gets an eighth of the available memory

            SaveBitmap = new LruCache<>(cacheSizeLarge);
            FrameBitmap = new LruCache<>(cacheSizeLarge);
            CropBitmap = new LruCache<>(cacheSizeLarge);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < featureDataArray.length; i++) {
            featureDataArray[i] = new FeatureData(Feature.values()[i]);
        }
        // Must run after the loop above, since it walks the filled featureDataArray.
        makeNewFeatureItemsSeenIfFeatureIsNewForTheUser();
    }


    public static ThisApplication getInstance() {
        return instance;
    }

    /**
     * A feature counts as new while its flag, keyed "this_app_feature_new" plus its feature id, is
     * absent or true. For such a feature each isNew sub-item gets a seen flag, then the feature
     * flag is set false, so this happens once per feature.
     */
    private void makeNewFeatureItemsSeenIfFeatureIsNewForTheUser() {
        for (int i = 0; i < featureDataArray.length; i++) {
            boolean isFeatureNewForTheUser = sharedPrefs.getBoolean("this_app_feature_new" + Feature.values()[i].getFeatureId(), true);

            if (isFeatureNewForTheUser) {

                FeatureData featureData = featureDataArray[i];
                for (int j = 0; j < featureData.featureItems.size(); j++) {

                    FeatureItem featureItem = featureData.featureItems.get(j);
                    for (int k = 0; k < featureItem.subItems.size(); k++) {
                        makeFeatureSubItemSeenIfNew(featureItem.subItems.get(k));
                    }
                }

                sharedPrefs.putBoolean("this_app_feature_new" + Feature.values()[i].getFeatureId(), false);
            }
        }
    }

    /**
     * The key joins the three ids with no separator: featureId 2, itemId 5 and subItemId 1 give
     * "this_app_feature_new_sub_item_seen251". Sub-items with isNew false write nothing.
     */
    public void makeFeatureSubItemSeenIfNew(FeatureSubItem featureSubItem) {
        if (featureSubItem.isNew) {
            sharedPrefs.putBoolean("this_app_feature_new_sub_item_seen" + featureSubItem.featureId + featureSubItem.itemId + featureSubItem.subItemId, true);
        }
    }

    /**
     * New only when the sub-item is flagged isNew and no seen flag is stored; a missing flag reads
     * as false.
     */
    public boolean isFeatureSubItemNew(FeatureSubItem featureSubItem) {
        if (!featureSubItem.isNew) {
            return false;
        }

        boolean isFeatureSubItemSeen = sharedPrefs.getBoolean("this_app_feature_new_sub_item_seen" + featureSubItem.featureId + featureSubItem.itemId + featureSubItem.subItemId, false);

        if (isFeatureSubItemSeen) {
            return false;
        }

        return true;
    }

    /**
     * Stops at the first new sub-item; returns false if the feature has no items or none are new.
     */
    public boolean hasAnyNewFeatureSubItem(Feature feature) {
        FeatureData featureData = featureDataArray[feature.ordinal()];
        for (int i = 0; i < featureData.featureItems.size(); i++) {
            FeatureItem featureItem = featureData.featureItems.get(i);
            for (int j = 0; j < featureItem.subItems.size(); j++) {
                if (isFeatureSubItemNew(featureItem.subItems.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }


    public boolean isFeatureSubItemLocked(FeatureSubItem featureSubItem, Feature feature) {
        boolean isLocked = featureSubItem.isLocked;

        return false;
    }

    public boolean ifLockedItemSelected(int itemId, int lockSubItemId, Feature feature) {
        FeatureData featureData = featureDataArray[feature.ordinal()];
        for (int i = 0; i < featureData.featureItems.size(); i++) {
            FeatureItem featureItem = featureData.featureItems.get(i);
            for (int j = 0; j < featureItem.subItems.size(); j++) {
                FeatureSubItem featureSubItem = featureItem.subItems.get(j);
                if (itemId == featureSubItem.itemId && lockSubItemId == featureSubItem.subItemId && isFeatureSubItemLocked(featureSubItem, feature)) {
                    return true;

                }
            }
        }

        return false;
    }

    /**
     * Returns the name of the first sub-item of the first item whose itemId equals the argument.
     * If that item has no sub-items the search ends with null without checking later items; null
     * also when no item matches.
     */
    public String getFeatureItemGeneralName(int featureSubItemId, Feature feature) {
        FeatureData featureData = featureDataArray[feature.ordinal()];
        for (int i = 0; i < featureData.featureItems.size(); i++) {

            FeatureItem featureItem = featureData.featureItems.get(i);

            if (featureItem.itemId == featureSubItemId) {
                if (featureItem.subItems.size() > 0) {
                    return featureItem.subItems.get(0).name;
                }
                break;
            }
        }

        return null;
    }

    /**
     * Because isExtensionRendererEnabled returns false, the mode resolves to
     * EXTENSION_RENDERER_MODE_OFF whatever preferExtensionDecoders is; PREFER or ON would be
     * chosen only if it returned true.
     */
    public RenderersFactory createRenderersFactory(boolean preferExtensionDecoders) {
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode =
                isExtensionRendererEnabled() ? (preferExtensionDecoders ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;

        return new DefaultRenderersFactory(this).setExtensionRendererMode(extensionRendererMode);
    }

    public boolean isExtensionRendererEnabled() {
        return false;
    }

    public FeatureData getFeatureData(Feature feature) {
        return featureDataArray[feature.ordinal()];

    }

    public SharedPrefs getSharedPrefs() {
        return sharedPrefs;
    }

    /**
     * LruCache.get returns null for a missing name and marks a hit as most recently used; these
     * accessors rely on onCreate having built the caches.
     */
    public Bitmap GetFrameBitmap(String name) {
        return FrameBitmap.get(name);
    }

    public Bitmap GetCropBitmap(String name) {
        return CropBitmap.get(name);
    }

    public Bitmap GetSaveBitmap(String name) {
        return SaveBitmap.get(name);
    }
}
