/*
 * Stores which location ids the user has marked favorite, one boolean key per id in the private
 * "cuae" preferences file.
 */
package com.obtebex.cuae.util;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

public class SharedPreferencesUtil {
    private static final String FAVORITE_PREFIX = "favorite_";
    private final SharedPreferences preferences;

    @Inject
    public SharedPreferencesUtil(Context context) {
        preferences = context.getSharedPreferences("cuae", Context.MODE_PRIVATE);
    }

    public boolean isFavorite(String locationId) {
        // Ids never marked, or since unmarked, read as false; for id "42" the key is
        // "favorite_42".
        return preferences.getBoolean(FAVORITE_PREFIX + locationId, false);
    }

    public void setFavoriteLocation(String locationId) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putBoolean(FAVORITE_PREFIX + locationId, true).apply();
    }

    public void setUnfavoriteLocation(String locationId) {
        preferences.edit().remove(FAVORITE_PREFIX + locationId).apply();
    }
}
