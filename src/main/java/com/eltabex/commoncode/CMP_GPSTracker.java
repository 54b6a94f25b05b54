/*
 * Looks up a last known location once, at construction, and nothing refreshes it afterwards. It
 * asks the GPS provider first and the network provider only if GPS gave nothing. getLatitude and
 * getLongitude dereference the stored location, so they need canGetLocation to be true first. When
 * it is false, showSettingsAlert offers the system location settings.
 */
package com.eltabex.commoncode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known location, from the LocationManager's GPS or network provider.
 * Used by CinemasList to start a route from where the user is.
 */
public class CMP_GPSTracker {
    private final Context context;
    /**
     * Null when neither provider is enabled, neither has a last fix, or the SecurityException path
     * was taken.
     */
    private Location location;

    public CMP_GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // The null check makes the first provider that yields a fix win. An enabled
                // provider may still return null from getLastKnownLocation, which lets the loop
                // try the next one.
                if (location == null && locationManager.isProviderEnabled(provider))
                    location = locationManager.getLastKnownLocation(provider);
            }
        } catch (SecurityException e) {
            // no location permission: no location
            location = null;
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /**
     * Offers the device's location settings when no location could be had.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.mapsError);
        builder.setMessage(R.string.eitherYouHaveLocation);
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings with the tracker's context. The tracker keeps
                // its old null location afterwards, so a new CMP_GPSTracker is needed to pick up a
                // change.
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
