/*
 * Turns the bundled JSON array of locations into LocationEntity objects of one type, each with its
 * distance from the device when both positions are known. getLocations resets the error flag,
 * reads the whole raw resource, filters items by "type" and builds addresses, using getTimeGroups
 * for each "hours" array; callers then read hasError and getErrorCode.
 */
package com.obtebex.cuae.processor;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obtebex.cuae.R;
import com.obtebex.cuae.db.creditunion.locations.AddressEntity;
import com.obtebex.cuae.db.creditunion.locations.LocationEntity;
import com.obtebex.cuae.db.creditunion.locations.TimeGroupEntity;
import com.obtebex.cuae.model.LocationType;
import com.obtebex.cuae.ui.plugin.locations.MapFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Reads the ATM and branch locations from the data file shipped in res/raw.
 */
public class LocationProcessor {
    /**
     * Statute mile in meters; dividing by it turns Location.distanceBetween's meters into miles.
     */
    private static final double METERS_PER_MILE = 1609.344;
    private final Context context;
    /**
     * Reflect only the latest getLocations call; errorCode keeps its last value after a later
     * success, so check hasError first.
     */
    private boolean error;
    private int errorCode;

    @Inject
    public LocationProcessor(Context context) {
        this.context = context;
    }

    /**
     * The locations of the given type, each with its distance in miles from the device's best
     * last-known fix when there is one. When the data can't be read, the list is empty and
     * hasError() is true.
     */
    public List<LocationEntity> getLocations(LocationType type, Activity activity) {
        List<LocationEntity> locations = new ArrayList<>();
        Location userLocation = MapFragment.getBestUserLocation(activity,
                (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        error = false;

        try (BufferedReader data = new BufferedReader(new InputStreamReader(
                activity.getResources().openRawResource(R.raw.locations), StandardCharsets.UTF_8))) {
            StringBuilder json = new StringBuilder();
            // Line breaks are dropped when joining; JSON strings can't hold raw line breaks, so
            // only whitespace between tokens is lost.
            for (String line; (line = data.readLine()) != null; ) {
                json.append(line);
            }
            JSONArray items = new JSONArray(json.toString());

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // valueOf takes only the exact constant names "ATM" and "BRANCH"; since it never
                // returns null, a null type skips every item and yields an empty list.
                if (LocationType.valueOf(item.getString("type")) != type) {
                    continue;
                }

                JSONObject address = item.getJSONObject("address");
                // Coordinates count only when both keys exist; otherwise both stay null and the
                // distance stays unset.
                boolean located = address.has("latitude") && address.has("longitude");
                Double latitude = located ? address.getDouble("latitude") : null;
                Double longitude = located ? address.getDouble("longitude") : null;

                // The id, the name and the four address strings are required, since getString
                // throws when they are absent; imageUrl falls back to null, surchargeFree to false
                // and a missing hours array to no groups.
                LocationEntity location = new LocationEntity(type, item.getString("id"), item.getString("name"),
                        new AddressEntity(address.getString("street"), address.getString("city"),
                                address.getString("state"), address.getString("zip"), latitude, longitude),
                        item.optString("imageUrl", null), item.optBoolean("surchargeFree"),
                        getTimeGroups(item.optJSONArray("hours")));

                if (userLocation != null && located) {
                    float[] meters = new float[1];
                    Location.distanceBetween(userLocation.getLatitude(), userLocation.getLongitude(),
                            latitude, longitude, meters);
                    // For example, 3218.688 meters becomes 3218.688 / 1609.344 = 2.0 miles.
                    location.setDistance(meters[0] / METERS_PER_MILE);
                }
                locations.add(location);
            }
        } catch (IOException | JSONException e) {
            error = true;
            errorCode = R.string.locations_unavailable;
            // Entries parsed before the failure are discarded, so one malformed item empties the
            // whole result.
            locations.clear();
        }
        return locations;
    }

    private List<TimeGroupEntity> getTimeGroups(JSONArray hours) throws JSONException {
        List<TimeGroupEntity> timeGroups = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array gives an empty list.
        for (int i = 0; hours != null && i < hours.length(); i++) {
            JSONObject group = hours.getJSONObject(i);
            JSONArray days = group.getJSONArray("days");
            List<String> dayNames = new ArrayList<>();
            for (int day = 0; day < days.length(); day++) {
                dayNames.add(days.getString(day));
            }
            // Each group needs a "days" array; open and close may be absent and become null, which
            // LocationUtil.hasValidTimeGroups then rejects.
            timeGroups.add(new TimeGroupEntity(dayNames, group.optString("open", null), group.optString("close", null)));
        }
        return timeGroups;
    }

    public boolean hasError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean usingPocketCU() {
        return context.getResources().getBoolean(R.bool.using_pocket_cu);
    }
}
