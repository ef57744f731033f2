/*
 * Reads saved location details and wraps a location request. Each address part is stored in the
 * app's SharedPrefs under one of the key constants. getSavedPlace joins the parts chosen by a
 * format code into one comma-separated string. requestForNewLocation cancels any pending request
 * before it starts a new one, so at most one GetLocationInformation is held at a time. The static
 * permission helpers check and request the same two location permissions.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.MyLocationManager;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.SharedPrefs;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.List;

public class Place {

    public interface LocationListener {
        void onRequestFinished();
        void onNewLocationSaved();
    }

    /**
     * Used by both isLocationPermissionGranted and requestForLocationPermission, so the
     * permissions checked and the permissions requested stay the same.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Preference keys for the separate address parts. getSavedPlace and getPlaceName look up
     * values by these exact strings, so renaming a key makes values saved under the old name
     * unreachable.
     */
    public static final String PLACE_NAME_KEY           = "place_address_line";
    public static final String SUB_THOROUGHFARE_KEY     = "place_sub_thoroughfare";
    public static final String THOROUGHFARE_KEY         = "place_thoroughfare";
    public static final String SUB_LOCALITY_KEY         = "place_sub_locality";
    public static final String LOCALITY_KEY             = "place_locality";
    public static final String SUB_ADMIN_AREA_KEY       = "place_sub_admin_area";
    public static final String ADMIN_AREA_KEY           = "place_admin_area";
    public static final String COUNTRY_KEY              = "place_country";
    public static final String COUNTRY_CODE_KEY          = "place_country_code";
    public static final String FEATURE_NAME_KEY         = "place_feature_name";
    public static final String PREMISES_KEY             = "place_premises";

    /**
     * Groups all eleven address keys in one array.
     */
    public static final String[] PLACE_KEYS = new String[] {
            PLACE_NAME_KEY,
            SUB_THOROUGHFARE_KEY,
            THOROUGHFARE_KEY,
            SUB_LOCALITY_KEY,
            LOCALITY_KEY,
            SUB_ADMIN_AREA_KEY,
            ADMIN_AREA_KEY,
            COUNTRY_KEY,
            COUNTRY_CODE_KEY,
            FEATURE_NAME_KEY,
            PREMISES_KEY
    };


    public Context appContext;
    public long requestTimeOut = 0L;

    public LocationListener locationListener;
    private GetLocationInformation getLocationInformation;


    /**
     * Represents one request. The constructor creates a Handler and a MyLocationManager. execute()
     * asks the manager for a location and then starts the thread. cancel() cancels the manager's
     * request and sets canceled.
     */
    private class GetLocationInformation extends Thread {
        public boolean canceled;
        public List<Address> addresses;
        public MyLocationManager locationManager;

        private Handler handler;

        GetLocationInformation() {
            // The no-argument Handler binds to the calling thread's Looper and throws if that
            // thread has none. requestForNewLocation must therefore run on a thread that has a
            // Looper, such as the main thread.
            handler = new Handler();
            locationManager = new MyLocationManager(appContext);
        }

        public void execute() {
            // The manager's request is made on the caller's thread before start() launches the new
            // thread.
            locationManager.requestForNewLocation();
            start();
        }

        public void cancel() {
            locationManager.cancelRequest();
            canceled = true;
        }

        @Override
        public void run() {

        }
    }



    public Place(Context context) {
        // Only the application context is kept, so this object does not hold on to the caller's
        // Activity.
        this.appContext = context.getApplicationContext();
    }

    public void setRequestTimeOut(long time) {
        this.requestTimeOut = time;
    }

    public void setLocationListener(LocationListener listener) {
        this.locationListener = listener;
    }

    public void requestForNewLocation() {
        // Cancelling first means a second call replaces the earlier request instead of running
        // alongside it.
        cancelRequest();
        getLocationInformation = new GetLocationInformation();
        getLocationInformation.execute();
    }

    public void cancelRequest() {
        if (getLocationInformation != null) {
            getLocationInformation.cancel();
            // Cleared so that calling cancelRequest again does nothing.
            getLocationInformation = null;
        }
    }




    /**
     * Format codes for getSavedPlace. Each code chooses which saved keys are joined and in what
     * order.
     */
    public static final int FORMAT_LOCALITY = 101;
    public static final int FORMAT_PLACENAME_ADMINAREA = 102;
    public static final int FORMAT_LOCALITY_COUNTRY = 103;
    public static final int FORMAT_PLACENAME_COUNTRY = 104;
    public static final int FORMAT_THOROUGHFARE_LOCALITY = 105;
    public static final int FORMAT_PLACENAME_LOCALITY = 106;
    public static final int FORMAT_PLACENAME_ADMINAREA_COUNTRYCODE = 107;
    public static final int FORMAT_THOROUGHFARE = 108;
    public static final int FORMAT_ADMINAREA_COUNTRYCODE = 109;

    public static String getSavedPlace(Context context, int format) {
        List<String> keys = new ArrayList<>();

        // A format code not listed here adds no keys, and the method then returns an empty string.
        switch (format) {
            case FORMAT_LOCALITY:
                keys.add(LOCALITY_KEY);
                break;
            case FORMAT_PLACENAME_ADMINAREA:
                keys.add(PLACE_NAME_KEY);
                keys.add(ADMIN_AREA_KEY);
                break;
            case FORMAT_LOCALITY_COUNTRY:
                keys.add(LOCALITY_KEY);
                keys.add(COUNTRY_KEY);
                break;
            case FORMAT_PLACENAME_COUNTRY:
                keys.add(PLACE_NAME_KEY);
                keys.add(COUNTRY_KEY);
                break;
            case FORMAT_THOROUGHFARE_LOCALITY:
                keys.add(THOROUGHFARE_KEY);
                keys.add(LOCALITY_KEY);
                break;
            case FORMAT_PLACENAME_LOCALITY:
                keys.add(PLACE_NAME_KEY);
                keys.add(LOCALITY_KEY);
                break;
            case FORMAT_PLACENAME_ADMINAREA_COUNTRYCODE:
                keys.add(PLACE_NAME_KEY);
                keys.add(ADMIN_AREA_KEY);
                keys.add(COUNTRY_CODE_KEY);
                break;
            case FORMAT_THOROUGHFARE:
                keys.add(THOROUGHFARE_KEY);
                break;
            case FORMAT_ADMINAREA_COUNTRYCODE:
                keys.add(ADMIN_AREA_KEY);
                keys.add(COUNTRY_CODE_KEY);
                break;
        }

        // The application context must be a ThisApplication, or this cast throws
        // ClassCastException.
        SharedPrefs sharedPrefs = ((ThisApplication) context.getApplicationContext()).getSharedPrefs();
        String placeName = "";

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // The sentinel default marks a key with no saved value, so that key is skipped instead
            // of joined.
            String string = sharedPrefs.getString(key, "no_saved_value_found");
            if (!string.equals("no_saved_value_found")) {
                // The separator goes only between parts. For FORMAT_LOCALITY_COUNTRY with both
                // values saved, the result is the locality, a comma and a space, then the country.
                // With only the country saved, the result is the country alone with no leading
                // comma.
                if (placeName.length() == 0)
                    placeName += string;
                else
                    placeName += ", " + string;
            }
        }

        return placeName;
    }

    public static boolean isLocationPermissionGranted(Context context) {
        return UtilityClass.arePermissionsGranted(context, LOCATION_PERMISSIONS);
    }

    public static void requestForLocationPermission(Activity context, int requestCode) {
        ActivityCompat.requestPermissions(context, LOCATION_PERMISSIONS, requestCode);
    }


    /**
     * Unlike getSavedPlace, which skips missing keys, this returns an empty string when the key
     * has no saved value.
     */
    public static String getPlaceName(Context context, String key) {
        return ((ThisApplication) context.getApplicationContext()).getSharedPrefs().getString(key, "");
    }
}
