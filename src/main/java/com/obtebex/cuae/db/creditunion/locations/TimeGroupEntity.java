package com.obtebex.cuae.db.creditunion.locations;

import java.io.Serializable;
import java.util.List;

/**
 * The weekdays ("Mon" to "Sun") on which a branch opens and closes at the given "HH:mm" times.
 */
public class TimeGroupEntity implements Serializable {
    private final List<String> days;
    private final String openTime;
    private final String closeTime;

    public TimeGroupEntity(List<String> days, String openTime, String closeTime) {
        this.days = days;
        this.openTime = openTime;
        this.closeTime = closeTime;
    }

    public List<String> getDays() {
        return days;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }
}
