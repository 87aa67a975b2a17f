package com.obtebex.cuae.ui.plugin.locations;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obtebex.android.util.BundleChecker;
import com.obtebex.cuae.db.creditunion.locations.LocationEntity;
import com.obtebex.cuae.model.LocationType;

/**
 * The map of one chosen location, or, without one, of the user's surroundings with the locations
 * of the given type.
 */
public class LocationsMapFragment extends MapFragment {
    private static final String ARG_TYPE = "type";
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    public static LocationsMapFragment newInstance(LocationType type, LocationEntity location) {
        LocationsMapFragment fragment = new LocationsMapFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_TYPE, type);
        arguments.putSerializable(ARG_LOCATION, location);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override protected LocationType getLocationType() {
        return BundleChecker.getExtra(ARG_TYPE, getArguments());
    }

    @Override protected void requestLocationPermissions() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Once the permission is granted, the map is set up again.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializeActivity();
        }
    }
}
