/*
 * Postal address of one location with optional coordinates, Serializable so it travels inside a
 * LocationEntity through fragment arguments; getLatLng turns it into a map point, preferring
 * stored coordinates over geocoding.
 */
package com.obtebex.cuae.db.creditunion.locations;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.obtebex.cuae.util.AddressUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class AddressEntity implements Serializable {
    private final String street;
    private final String city;
    private final String state;
    private final String zip;
    /**
     * Boxed so null marks unknown; LocationProcessor leaves both null when the data lacks either
     * key.
     */
    private Double latitude;
    private Double longitude;

    public AddressEntity(String street, String city, String state, String zip, Double latitude, Double longitude) {
        this.street = street;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    /**
     * Package-private, so only LocationEntity's setters in this package can fill in coordinates
     * after construction.
     */
    void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The stored coordinates when there are any, else the street address geocoded; null when the
     * geocoder finds nothing.
     */
    public LatLng getLatLng(Context context) throws IOException {
        if (latitude != null && longitude != null) {
            return new LatLng(latitude, longitude);
        }

        // Asks the Geocoder for one match to a query shaped "street, City, ST 12345". The call
        // blocks the calling thread and may throw IOException, and the result is not stored, so
        // the next call geocodes again.
        List<Address> found = new Geocoder(context).getFromLocationName(
                street + ", " + AddressUtil.makeCityStateZipString(this), 1);
        if (found == null || found.isEmpty()) {
            return null;
        }
        return new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
    }
}
