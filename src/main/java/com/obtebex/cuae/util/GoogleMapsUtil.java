/*
 * Wraps Google Maps tasks: launching driving directions, building map markers and checking that
 * Play services are installed.
 */
package com.obtebex.cuae.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import javax.inject.Inject;

public class GoogleMapsUtil {
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    /**
     * Used only for the package check; startDrivingDirections launches through the context it is
     * given.
     */
    private final Context context;

    @Inject
    public GoogleMapsUtil(Context context) {
        this.context = context;
    }

    /**
     * Starts Google Maps' driving directions to the given point.
     */
    public void startDrivingDirections(Context context, LatLng destination) {
        // For (41.5, -87.25) the URI is "google.navigation:q=41.5,-87.25&mode=d", where mode=d
        // selects driving. With no app to handle it, startActivity throws
        // ActivityNotFoundException.
        Uri uri = Uri.parse("google.navigation:q=" + destination.latitude + "," + destination.longitude + "&mode=d");
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public MarkerOptions createMarkerOptions(LatLng latLng, String title, String snippet) {
        return new MarkerOptions().position(latLng).title(title).snippet(snippet);
    }

    /**
     * True only when the device has Google Play services installed.
     */
    public boolean areGooglePlayServicesAvailable() {
        try {
            // Flag 0 asks for basic info only; this checks that the package is installed, not its
            // version or whether it is enabled.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
