package com.obtebex.cuae;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obtebex.cuae.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app from its launcher as a user would.
 */
final class Screens {
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what waits on the background loopers (the list filter's), then on the main one. */
    static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.locations_list);
    }

    /** The row the list's adapter binds for the given position. */
    static View row(MainActivity activity, int position) {
        ListView list = list(activity);
        return list.getAdapter().getView(position, null, list);
    }

    static void grantLocationPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Gives the activity's location service a last-known fix from the given provider. */
    static Location fix(Context context, String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
        return location;
    }
}
