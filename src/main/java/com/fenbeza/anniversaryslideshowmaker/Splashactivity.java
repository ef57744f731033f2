/*
 * Startup screen that makes sure media permissions are granted, then gets ad consent, then opens
 * MainActivity. onCreate initialises the downloader and a notification channel, asks for an FCM
 * token, and checks the permissions that apply to the device's API level; if they are held it goes
 * straight to startConsentFlow, and otherwise it requests them through Dexter. A denial shows a
 * dialog that either opens the app settings, after which the request runs again, or closes the
 * screen. Once UMP consent allows ads, initializeMobileAdsSdk runs a single time, loads an
 * interstitial, and three seconds later AppOpenAdRunnable starts MainActivity, waiting first on an
 * app-open ad if one is showing. The static AppOpenManager flag and ad reference are cleared at
 * many steps along the way.
 */
package com.fenbeza.anniversaryslideshowmaker;

import android.Manifest.permission;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.downloader.PRDownloader;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Splashactivity extends AppCompatActivity {

    String TAG = "GDRP_DEBUG_CHECK";
    /**
     * Makes sure the ads setup runs only once, even though loadForm can reach
     * initializeMobileAdsSdk both from its consent callback and directly.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Initialised with the application context so the downloader does not hold a reference to
        // this activity.
        PRDownloader.initialize(getApplicationContext());

        // Notification channels exist only from API 26. This one is created with the id
        // "PushNotifications" and low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel("PushNotifications",
                    "Fcm notifications", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        // Requests the FCM registration token asynchronously, so the rest of onCreate does not
        // wait for it.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                        }
                    }
                });



        // Below API 23 the system grants permissions at install time, so the consent flow starts
        // right away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //version below API 23
            startConsentFlow();
        } else {
            //version API 23 or above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //version API 33 or above
                if (ContextCompat.checkSelfPermission(this, permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    //all new Media permissions allowed
                    startConsentFlow();
                } else {
                    // From API 33, all three media read permissions must be held; if any one is
                    // missing, all three are requested.
                    requestMediaPermissions();
                }
            } else {
                //version API 23 or above and below API 33
                if (ContextCompat.checkSelfPermission(this,
                        permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this,
                                permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    //old Storage Permission granted
                    startConsentFlow();
                } else {
                    // From API 23 to 32, both storage permissions must be held; if either is
                    // missing, both are requested.
                    requestStoragePermissions();
                }
            }
        }
    }

    private void requestMediaPermissions() {
        AppOpenManager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        Dexter.withActivity(this)
                .withPermissions(
                        permission.READ_MEDIA_IMAGES,
                        permission.READ_MEDIA_VIDEO,
                        permission.READ_MEDIA_AUDIO
                ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The two checks are opposites, so exactly one runs: either the denial
                        // dialog or the consent flow.
                        if (!report.areAllPermissionsGranted()) {
                            AppOpenManager.isShowingAd = false;
                            AppOpenManager.appOpenAd = null;
                            showPermissionDeniedDialog();
                        }
                        if (report.areAllPermissionsGranted()) {
                            //all new Media permissions allowed
                            startConsentFlow();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        AppOpenManager.isShowingAd = false;
                        AppOpenManager.appOpenAd = null;
                        // Goes on to the system permission prompt without showing any rationale
                        // screen of its own.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void requestStoragePermissions() {
        AppOpenManager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        Dexter.withActivity(this)
                .withPermissions(
                        permission.READ_EXTERNAL_STORAGE,
                        permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (!report.areAllPermissionsGranted()) {
                            AppOpenManager.isShowingAd = false;
                            AppOpenManager.appOpenAd = null;
                            showPermissionDeniedDialog();
                        }
                        if (report.areAllPermissionsGranted()) {
                            //all old Storage permissions allowed
                            startConsentFlow();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        AppOpenManager.isShowingAd = false;
                        AppOpenManager.appOpenAd = null;
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * The positive button opens the app settings, whose return triggers a new request. The
     * negative button finishes the splash screen.
     */
    public void showPermissionDeniedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.msg_need_permission));
        builder.setMessage(getString(R.string.msg_need_write_setting_permission));
        builder.setPositiveButton(getString(R.string.goto_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                finish();
            }
        });
        builder.show();
    }

    public void openAppSettings() {
        AppOpenManager.isShowingAd = false;
        AppOpenManager.appOpenAd = null;
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The result comes back with code 123, and onActivityResult asks again whatever the result
        // code is.
        startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }

    private static final int SETTINGS_REQUEST_CODE = 123;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // If the user granted access in settings, Dexter reports everything granted and
                // the flow continues; if not, the denial dialog appears again.
                requestMediaPermissions();
            } else {
                requestStoragePermissions();
            }
        }
    }

    private void startConsentFlow() {
        AppOpenManager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        loadForm();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 101 is handled. It repeats the Dexter request that fits the API level.
        if (requestCode == 101) {
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestMediaPermissions();
            } else {
                requestStoragePermissions();
            }
        }
    }

    public void loadForm() {
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // requestConsentInfoUpdate is asynchronous, so the canRequestAds check at the end of this
        // method runs before its callbacks do.
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                (ConsentInformation.OnConsentInfoUpdateSuccessListener) () -> {
                    // Shows the consent form only when one is needed. The callback runs after the
                    // form closes, or at once when no form is needed. A form error is only logged,
                    // and the ads check still runs.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            Splashactivity.this,
                            (FormError formError) -> {
                                if (formError != null) {
                                    Log.w(TAG, String.format("%s: %s",
                                            formError.getErrorCode(),
                                            formError.getMessage()));
                                }
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                (ConsentInformation.OnConsentInfoUpdateFailureListener) requestConsentError -> {
                    // A failed update is only logged here; the ads setup can still start from the
                    // check below.
                    Log.w(TAG, String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });

        // canRequestAds reflects consent saved in an earlier session, so a returning user can
        // start the ads setup without waiting for the update.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value: the first call sees false and carries on, and
        // every later call sees true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this);
        InterstitialUtils.getInstance().InterstitialAdsLoad(this);
        // MainActivity is opened only from this runnable, so reaching it depends on
        // initializeMobileAdsSdk having run. The Handler posts to the main thread's looper, 3000
        // ms later.
        new Handler().postDelayed(new AppOpenAdRunnable(), 3000);

    }

    class AppOpenAdRunnable implements Runnable {

        @Override
        public void run() {
            // Waits on the ad only when the showing flag is set and an ad is loaded. This branch
            // only attaches a callback to the ad AppOpenManager holds; MainActivity then starts
            // from that callback when the ad is dismissed or fails to show.
            if (AppOpenManager.isShowingAd && AppOpenManager.isAdAvailable()) {

                AppOpenManager.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        AppOpenManager.appOpenAd = null;
                        AppOpenManager.isShowingAd = false;
                        // After a dismissal, the flags are cleared and the next app-open ad is
                        // requested before MainActivity starts.
                        AppOpenManager.fetchAd();
                        startActivity(new Intent(Splashactivity.this, MainActivity.class));

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // On failure MainActivity starts without the static ad flag or reference
                        // being cleared.
                        startActivity(new Intent(Splashactivity.this, MainActivity.class));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Sets the static flag while the ad is on screen.
                        AppOpenManager.isShowingAd = true;
                    }
                });
            } else {
                startActivity(new Intent(Splashactivity.this, MainActivity.class));
            }
        }
    }
}
