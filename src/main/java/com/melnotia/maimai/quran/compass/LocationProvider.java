/*
 * Supplies the device's last known location through a lazily created singleton that holds the
 * application context. GPS is tried first when it is enabled, with the network provider as the
 * fallback. The network provider is asked for a single update before its cached fix is read.
 * Failures and disabled providers give null rather than an exception.
 */
package com.melnotia.maimai.quran.compass;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

public class LocationProvider {
    private static String TAG = LocationProvider.class.getSimpleName();
    private Context appContext;
    /**
     * onLocationChanged ignores the fix, so results are only seen through getLastKnownLocation.
     */
    private static LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged");
        }

        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled");
        }

        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled");
        }
    };

    private static LocationProvider instance;

    private LocationProvider(Context context) {
        this.appContext = context;
    }

    /**
     * Stores the application context of the first caller, so the singleton does not keep an
     * activity; later contexts are ignored.
     */
    public static LocationProvider getInstance(Context context) {
        if (instance == null)
            instance = new LocationProvider(context.getApplicationContext());
        return instance;
    }

    /**
     * True only when the active network is Wi-Fi; a null active network counts as not connected.
     */
    private boolean isWifiConnected(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr
                .getActiveNetworkInfo();

        if (wifi != null && wifi.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }

        return false;
    }

    /**
     * Reads the GPS cache when GPS is on. Falls back to the network if that cache is empty or GPS
     * is off. Any exception, such as one for a missing location permission, is logged and gives
     * null.
     */
    public Location getLastKnownLocation() {
        Location location = null;
        try {
            if (appContext == null)
                return null;

            LocationManager lm = (LocationManager) appContext
                    .getSystemService(Context.LOCATION_SERVICE);

            if (lm == null) {
                return null;
            }

            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location == null) {
                    location = getNetworkLocation();
                }
            } else {
                location = getNetworkLocation();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return location;
    }

    /**
     * True when either GPS or network location is switched on; a missing LocationManager counts as
     * off.
     */
    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) appContext
                .getSystemService(Context.LOCATION_SERVICE);

        if (lm == null) {
            return false;
        }

        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Exceptions from the provider check or the request are logged and give null.
     */
    private Location getNetworkLocation(){
        Location location = null;
        LocationManager lm = (LocationManager) appContext
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Requests a single update, which ends by itself. The cached fix is read
                // straight after, so the first call can still be null. It also returns null when
                // the network provider is off.
                lm.requestSingleUpdate(
                        LocationManager.NETWORK_PROVIDER, locationListener, null);
                location = lm
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch ( Exception e ) {
            Log.e(TAG, e.getMessage());
        }
        return location;
    }
}
