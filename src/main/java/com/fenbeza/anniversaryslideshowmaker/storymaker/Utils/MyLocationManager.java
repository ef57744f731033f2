/*
 * Gets one location fix and stores the matching address in the app's preferences.
 * requestForNewLocation registers locationListener on the main looper. The first fix unregisters
 * it and starts a new thread, where saveAddress geocodes it and writes each field. cancelRequest
 * also unregisters the listener and sets the volatile cancelled flag, which that thread reads once
 * the lookup returns.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame.Place;

import java.io.IOException;
import java.util.List;

/**
 * Asks the device for one location fix, turns it into an address on a worker thread and saves
 * the address fields in the app's preferences under Place's keys, where frames read the place
 * name. A field the address lacks is removed, so no stale part of an older place stays.
 */
public class MyLocationManager {
    private final Context context;
    private final LocationManager locationManager;
    /**
     * Written on the caller's thread and read on the lookup thread, so it is volatile;
     * requestForNewLocation clears it.
     */
    private volatile boolean cancelled = false;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            // Unregistering first means only one fix is handled, even though updates were
            // requested with no minimum time or distance.
            locationManager.removeUpdates(this);
            // Geocoder lookups block until they finish, so they run off the main looper that
            // delivers this callback.
            new Thread() {
                @Override
                public void run() {
                    saveAddress(location);
                }
            }.start();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public MyLocationManager(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Does nothing without the location permissions or an enabled provider.
     */
    @SuppressLint("MissingPermission")
    public void requestForNewLocation() {
        cancelled = false;
        if (locationManager == null || !UtilityClass.arePermissionsGranted(context, Place.LOCATION_PERMISSIONS)) return;
        // Network is tried before GPS, and only the first enabled one is asked; with neither
        // enabled, no fix ever arrives.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                return;
            }
        }
    }

    /**
     * Stops waiting for a fix; an address already being looked up is not saved.
     */
    public void cancelRequest() {
        cancelled = true;
        if (locationManager != null) locationManager.removeUpdates(locationListener);
    }

    private void saveAddress(Location location) {
        List<Address> addresses;
        try {
            // Asks for one result. An IOException from a failed lookup, or an
            // IllegalArgumentException from an out-of-range coordinate, leaves the stored place
            // unchanged.
            addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        // A cancelRequest made while the lookup ran takes effect here, before any write.
        if (cancelled || addresses == null || addresses.isEmpty()) return;
        Address address = addresses.get(0);
        // The order must match Place.PLACE_KEYS, which the loop walks by index, and it may hold no
        // more keys than these eleven values. The first address line is read only when the address
        // has one, since getMaxAddressLineIndex is -1 otherwise.
        String[] values = {
                address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null,
                address.getSubThoroughfare(),
                address.getThoroughfare(),
                address.getSubLocality(),
                address.getLocality(),
                address.getSubAdminArea(),
                address.getAdminArea(),
                address.getCountryName(),
                address.getCountryCode(),
                address.getFeatureName(),
                address.getPremises()
        };
        // The cast holds only when the application object is a ThisApplication, since context is
        // the application context.
        SharedPrefs sharedPrefs = ((ThisApplication) context).getSharedPrefs();
        for (int i = 0; i < Place.PLACE_KEYS.length; i++) {
            if (values[i] == null) sharedPrefs.remove(Place.PLACE_KEYS[i]);
            else sharedPrefs.putString(Place.PLACE_KEYS[i], values[i]);
        }
    }
}
