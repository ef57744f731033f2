/*
 * Keeps one interstitial ad cached and shows it no more often than an interval read from remote
 * config. getInstance creates the single shared instance and re-reads the ad key and interval on
 * every call. InterstitialAdsLoad fills mInterstitialAd. showAd shows the cached ad only if the
 * interval has passed since the last show; otherwise it starts a load and moves on. Each showAd
 * path ends with the caller's onAdClosed, either at once or from the full-screen callbacks, which
 * also clear the ad and may start a timed reload.
 */
package com.fenbeza.anniversaryslideshowmaker;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialUtils {

    /**
     * Null means no ad is ready. Each ad is cleared after it is dismissed or fails to show, so it
     * is shown at most once.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * FailedAdsLoad allows one automatic retry after a failed load and is reset each time an ad is
     * shown. RepeatAdsLoad decides whether dismissing the ad schedules the next load.
     */
    public boolean FailedAdsLoad = false, RepeatAdsLoad = false;

    public AdsCallback mAdsCallback;

    public static String mInterstitialKey;
    public static long mLastAdShownTime, mInterval;
    public static InterstitialUtils mInterstitialUtils;

    /**
     * Because the key and interval are re-read on every call, changed remote values apply to later
     * loads and interval checks.
     */
    public static InterstitialUtils getInstance() {
        mInterstitialKey = ThisApplication.firebaseRemoteConfig.getString("InterstitialAd");
        mInterval = ThisApplication.firebaseRemoteConfig.getLong("InterstitialAd_Interval");
        if (mInterstitialUtils == null) {
            mInterstitialUtils = new InterstitialUtils();
            // Backdates the last show by one interval so the first check passes. With an interval
            // of 60000, now - mLastAdShownTime is 60000, which is not < 60000.
            mLastAdShownTime = System.currentTimeMillis()-mInterval;
        }
        return mInterstitialUtils;
    }

    // Reloads the ad 20 seconds before the interval runs out
    public static void AdsLoadingTimer(final InterstitialUtils interstitialUtils, final Context context) {
        // With a 60000 ms interval, the reload starts 40000 ms after the ad closes, so a fresh ad
        // can be ready by the time the next show is allowed.
        new CountDownTimer(mInterval-20000, 1000) {
            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                interstitialUtils.InterstitialAdsLoad(context);
            }
        }.start();
    }

    public void InterstitialAdsLoad(Context context) {
        // Returns without loading when an ad is already cached.
        if(mInterstitialAd == null) {
            InterstitialAd.load(context, mInterstitialKey, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    mInterstitialAd = null;
                    if(!FailedAdsLoad) {
                        FailedAdsLoad = true;
                        InterstitialAdsLoad(context);
                    }
                }
            });
        }
    }

    public void showAd(Activity context, AdsCallback adsCallback, boolean repeatAd) {
        long mCurrentTime = System.currentTimeMillis();
        // With a 60000 ms interval and the last show 30000 ms ago, 30000 < 60000, so no ad is
        // shown and the callback runs at once.
        if(mCurrentTime-mLastAdShownTime<mInterval) {
            mAdsCallback = adsCallback;
            mAdsCallback.onAdClosed();
            return;
        }

        if (mInterstitialAd != null) {
            FailedAdsLoad = false;
            RepeatAdsLoad = repeatAd;
            mAdsCallback = adsCallback;

            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    mInterstitialAd = null;
                    if(mAdsCallback!=null) mAdsCallback.onAdClosed();
                    if(RepeatAdsLoad) {
                        AdsLoadingTimer(InterstitialUtils.this, context);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mInterstitialAd = null;
                    if(mAdsCallback!=null) mAdsCallback.onAdClosed();
                    AdsLoadingTimer(InterstitialUtils.this, context);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Records the time showAd was called, not the time the ad appeared, and only
                    // once the ad is actually displayed.
                    mLastAdShownTime = mCurrentTime;
                }
            });

            // Clears AppOpenManager's static showing flag and cached ad before the interstitial
            // takes the screen.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            mInterstitialAd.show(context);
        } else {
            // No ad ready: a load is started for a later call and the caller continues straight
            // away.
            InterstitialAdsLoad(context);
            adsCallback.onAdClosed();
        }
    }

    /**
     * When startTimer is false, no ad is attempted and the method only calls onAdClosed at the
     * end.
     */
    public void showAd(Activity context, AdsCallback adsCallback, boolean startTimer, boolean repeatAd) {
        if(startTimer) {
            long mCurrentTime = System.currentTimeMillis();
            if(mCurrentTime-mLastAdShownTime<mInterval) {
                mAdsCallback = adsCallback;
                mAdsCallback.onAdClosed();
                return;
            }

            if (mInterstitialAd != null) {
                FailedAdsLoad = false;
                RepeatAdsLoad = repeatAd;
                mAdsCallback = adsCallback;

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        if(mAdsCallback!=null) mAdsCallback.onAdClosed();
                        if(RepeatAdsLoad) {
                            AdsLoadingTimer(InterstitialUtils.this, context);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd = null;
                        if(mAdsCallback!=null) mAdsCallback.onAdClosed();
                        AdsLoadingTimer(InterstitialUtils.this, context);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mLastAdShownTime = mCurrentTime;
                    }
                });

                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                mInterstitialAd.show(context);
                // Returning here keeps the onAdClosed call at the end of the method from running.
                // The full-screen callbacks call it instead.
                return;
            } else {
                InterstitialAdsLoad(context);
            }
        }
        adsCallback.onAdClosed();
    }

    /**
     * Called once the caller may go on, whether an ad was shown, skipped or failed.
     */
    public interface AdsCallback {
        void onAdClosed();
    }
}
