package com.fenbeza.anniversaryslideshowmaker;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Process-wide native ad helper. It keeps one ad ready and preloads the next after handing one
 * out.
 */
public final class NativeUtils {

    public NativeAd mNativeAd;
    public AdLoader mAdLoader;
    public boolean showAdOnLoad = false;

    public AdsCallback mAdsCallback;

    public static NativeUtils mNativeUtils;
    public static String mNativeKey;
    public boolean mAdFailedToLoad = false;

    /**
     * The key is re-read from remote config on each call. The instance is made only once.
     */
    public static NativeUtils getInstance() {
        mNativeKey = ThisApplication.firebaseRemoteConfig.getString("NativeAd");
        if (mNativeUtils == null) mNativeUtils = new NativeUtils();
        return mNativeUtils;
    }

    public void NativeAdLoad(Context context) {
        // A new loader is built on each call. Every ad handed out is followed by this call, so
        // dropping the cached one here means no other screen gets the same ad.
        mNativeAd = null;
        AdLoader.Builder builder = new AdLoader.Builder(context, mNativeKey);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                mNativeAd = ad;
                // A loaded ad is cached until it is passed on, which happens at once when a caller
                // is waiting. Then the next ad is preloaded.
                if (mAdsCallback != null && showAdOnLoad) {
                    mAdFailedToLoad = false;
                    showAdOnLoad = false;
                    mAdsCallback.onAdShow(ad);
                    NativeAdLoad(context);
                }
            }
        });

        mAdLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Retries once per requestAd call, since requestAd resets this flag.
                if (!mAdFailedToLoad) {
                    mAdFailedToLoad = true;
                    NativeAdLoad(context);
                }
            }
        }).build();

        if (mAdLoader != null && !mAdLoader.isLoading()) {
            mAdLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    public void requestAd(Context context, AdsCallback adsCallback) {
        mAdsCallback = adsCallback;
        // A cached ad is handed out once: the load that follows drops it.
        if (mNativeAd != null) {
            mAdFailedToLoad = false;
            showAdOnLoad = false;
            mAdsCallback.onAdShow(mNativeAd);
            NativeAdLoad(context);
        } else {
            mAdFailedToLoad = false;
            // No ad cached: the callback gets the next ad that loads.
            showAdOnLoad = true;
            NativeAdLoad(context);
        }
    }

    public void requestAd(Context context, AdsCallback adsCallback, Boolean showAd) {
        mAdsCallback = adsCallback;
        if (mNativeAd != null) {
            mAdFailedToLoad = false;
            showAdOnLoad = false;
            // With showAd false and an ad cached, nothing is shown or loaded.
            if(showAd) {
                mAdsCallback.onAdShow(mNativeAd);
                NativeAdLoad(context);
            }
        } else {
            mAdFailedToLoad = false;
            showAdOnLoad = true;
            // With showAd false, the flag is still set but no load starts here. A load started
            // elsewhere delivers to this callback.
            if(showAd) {
                NativeAdLoad(context);
            }
        }
    }

    public interface AdsCallback {
        void onAdShow(NativeAd ad);
    }
}
