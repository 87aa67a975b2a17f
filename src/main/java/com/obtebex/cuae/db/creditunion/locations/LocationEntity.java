/*
 * One ATM or branch with its address, opening-hour groups and an optional distance.
 * LocationProcessor fills it from the data file, and it is Serializable so a whole entity can ride
 * in LocationsMapFragment's arguments.
 */
package com.obtebex.cuae.db.creditunion.locations;

import com.obtebex.cuae.model.LocationType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class LocationEntity implements Serializable {
    private LocationType type;
    private String uniqueIdentifier;
    private String name;
    /**
     * Starts as an all-null address, so the no-argument form can still take coordinates through
     * setLatitude and setLongitude.
     */
    private AddressEntity address = new AddressEntity(null, null, null, null, null, null);
    private String imageUrl;
    private boolean surchargeFree;
    /**
     * Immutable empty default, so loops over the hours of a bare location see none instead of
     * null.
     */
    private List<TimeGroupEntity> timeGroups = Collections.emptyList();
    /**
     * Set by LocationProcessor only when both the device position and this location's coordinates
     * are known.
     */
    private Double distance;

    /**
     * A bare location, such as the device's own position, given only its coordinates.
     */
    public LocationEntity() {
    }

    public LocationEntity(LocationType type, String uniqueIdentifier, String name, AddressEntity address,
                          String imageUrl, boolean surchargeFree, List<TimeGroupEntity> timeGroups) {
        this.type = type;
        this.uniqueIdentifier = uniqueIdentifier;
        this.name = name;
        this.address = address;
        this.imageUrl = imageUrl;
        this.surchargeFree = surchargeFree;
        this.timeGroups = timeGroups;
    }

    public LocationType getType() {
        return type;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getName() {
        return name;
    }

    public AddressEntity getAddress() {
        return address;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isSurchargeFree() {
        return surchargeFree;
    }

    public List<TimeGroupEntity> getTimeGroups() {
        return timeGroups;
    }

    /**
     * Miles from the device's position, or null when that is unknown.
     */
    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /**
     * Coordinates live in the address; once both are set, getAddress().getLatLng returns them
     * without geocoding.
     */
    public void setLatitude(double latitude) {
        address.setLatitude(latitude);
    }

    public void setLongitude(double longitude) {
        address.setLongitude(longitude);
    }
}
