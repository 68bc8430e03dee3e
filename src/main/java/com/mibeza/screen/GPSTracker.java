/*
 * Reads the location once, in the constructor. For each enabled provider, network then GPS, it
 * takes the last known fix and asks for one more fix; both go through onLocationChanged, which
 * overwrites latitude and longitude. Callers read canGetLocation and the coordinates afterwards,
 * and the coordinates stay 0.0 until some fix has come. showSettingsAlert lets the user open the
 * location settings when no provider is on.
 */
package com.mibeza.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

/**
 * Where the phone is, from the LocationManager: the last known fix of the GPS or network provider, refreshed by
 * one new fix when it comes.
 */
public class GPSTracker implements LocationListener {
    private static final String TAG = "GPSTracker";

    private final Context mContext;
    /**
     * True as soon as any provider is enabled, even if no fix has arrived yet.
     */
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    private void getLocation() {
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            // Network is handled first, so when both providers have a last known fix, the GPS fix
            // overwrites it; after that, whichever single update arrives last wins.
            for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                canGetLocation = true;
                // getLastKnownLocation may return null, and onLocationChanged then leaves the
                // previous values as they are.
                onLocationChanged(locationManager.getLastKnownLocation(provider));
                // Delivered on the main looper, so the callback runs on the main thread even when
                // the tracker is built on another thread.
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        } catch (Exception e) {
            // no permission or no such provider
            Log.e(TAG, "location not available: " + e);
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Offers to open the location settings. */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(R.string.gps_settings_title);
        alertDialog.setMessage(R.string.gps_settings_message);
        alertDialog.setPositiveButton(R.string.gps_settings_open, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, so earlier coordinates (or 0.0) are kept.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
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
}
