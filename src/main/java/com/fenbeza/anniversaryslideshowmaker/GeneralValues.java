/*
 * Holds app-wide static settings and helpers: the font asset path, share and store text, a few
 * shared values, file and network checks, and banner ad loading. loadBanner adds an AdView to the
 * given container and asks getAdSize for an adaptive banner size based on that container's width.
 * The banner's unit id comes from ThisApplication.firebaseRemoteConfig. Everything is static, so
 * all screens read and write the same values.
 */
package com.fenbeza.anniversaryslideshowmaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class GeneralValues {

	public static Typeface txtface;
	/**
	 * Asset path that MetaFont passes to Typeface.createFromAsset, so changing it changes the font
	 * of every MetaFont created afterwards.
	 */
	public static String FontStyle="josefinsansregular.ttf";

	public static int imagepostion=0;

	public static String package_name = "https://play.google.com/store/apps/details?id=com.fenbeza.anniversaryslideshowmaker";
	public static String ads_birthday = "https://play.google.com/store/apps/details?id=com.fenbeza.birthdayphototovideomaker";
	public static String share_string = "Hey!Check Out Anniversary Video Maker,set of Photo different animation themes,anniversary frame with effect to apply on photos to create video from photos and with music...!!!";

	public static String BucketId;
	public static boolean fileExists(String filePathStr) {
		File f = new File(filePathStr);
		return f.exists();
	}

	/**
	 * getActiveNetworkInfo is called twice. The result is true only if there is an active network
	 * that is connected or connecting.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * The parent of the cache dir is the app's data directory, so a filename of "temp" gives <data
	 * dir>/temp. The directory and any missing parents are created when absent, and the same path
	 * is returned either way.
	 */
	public static String GetCacheDirPath(Context context, String filename) {
		if (fileExists(context.getCacheDir().getParent() + "/" + filename)) {
			return context.getCacheDir().getParent() + "/" + filename;
		} else {
			new File(context.getCacheDir().getParent() + "/" + filename).mkdirs();
			return context.getCacheDir().getParent() + "/" + filename;
		}
	}
	
	/**
	 * The AdView is added to the container before the size is computed, and any earlier banner in
	 * the container is removed first.
	 */
	public static void loadBanner(Activity context, FrameLayout mAdContainerView) {
		AdView adView = new AdView(context);
		adView.setAdUnitId(ThisApplication.firebaseRemoteConfig.getString("BannerAd"));
		mAdContainerView.removeAllViews();
		mAdContainerView.addView(adView);
		AdSize adSize = getAdSize(context, mAdContainerView);
		adView.setAdSize(adSize);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	public static AdSize getAdSize(Activity context, FrameLayout mAdContainerView) {
		Display display = context.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;
		float adWidthPixels = mAdContainerView.getWidth();

		// Container not laid out yet: fall back to the screen width
		if (adWidthPixels == 0) {
			adWidthPixels = outMetrics.widthPixels;
		}

		// Converts pixels to dp: a 1080 px width at density 2.625 gives 411 dp after the int cast.
		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
	}
}
