// Stand-in for Google's Maps SDK (play-services-maps).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
