// Stand-in for Google's Maps SDK (play-services-maps): a marker icon, kept as its hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
