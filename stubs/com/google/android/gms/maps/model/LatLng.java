// Stand-in for Google's Maps SDK (play-services-maps): its map runs only inside the device's Google Play services.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
