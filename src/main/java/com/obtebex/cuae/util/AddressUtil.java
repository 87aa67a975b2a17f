/*
 * Formats an address's city, state and zip as one line; null fields print as "null".
 */
package com.obtebex.cuae.util;

import com.obtebex.cuae.db.creditunion.locations.AddressEntity;

public final class AddressUtil {
    /**
     * "City, ST 12345"
     */
    public static String makeCityStateZipString(AddressEntity address) {
        return address.getCity() + ", " + address.getState() + " " + address.getZip();
    }
}
