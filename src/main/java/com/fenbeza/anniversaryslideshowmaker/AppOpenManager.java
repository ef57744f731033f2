package com.fenbeza.anniversaryslideshowmaker;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Process-wide app-open ad state. Screens clear it before they show something of their own, and
 * the splash screen shows a loaded ad before it opens MainActivity.
 */
public class AppOpenManager {

    public static AppOpenAd appOpenAd = null;
    public static boolean isShowingAd = false;
    private static boolean isLoadingAd = false;

    public static boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Loads one ad with the unit id from remote config. Does nothing while an ad is held or a load
     * is running.
     */
    public static void fetchAd() {
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.load(ThisApplication.getInstance(), ThisApplication.firebaseRemoteConfig.getString("AppOpenAd"),
                new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        isLoadingAd = false;
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        isLoadingAd = false;
                    }
                });
    }
}
