/*
 * Answers questions about a location's opening hours: whether its time groups are complete, and
 * whether it is open now by the CalendarUtil's clock.
 */
package com.obtebex.cuae.util;

import com.obtebex.android.util.text.Strings;
import com.obtebex.cuae.db.creditunion.locations.LocationEntity;
import com.obtebex.cuae.db.creditunion.locations.TimeGroupEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class LocationUtil {
    @Inject
    public LocationUtil() {
    }

    /**
     * True when the location has at least one time group and every group has days, an open time
     * and a close time.
     */
    public boolean hasValidTimeGroups(LocationEntity location) {
        List<TimeGroupEntity> timeGroups = location.getTimeGroups();
        if (timeGroups == null || timeGroups.isEmpty()) {
            return false;
        }

        // One incomplete group fails the whole location, even when the others are complete.
        for (TimeGroupEntity group : timeGroups) {
            if (group.getDays() == null || group.getDays().isEmpty()
                    || Strings.isNullOrWhiteSpace(group.getOpenTime())
                    || Strings.isNullOrWhiteSpace(group.getCloseTime())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when a time group for today's weekday has open <= now < close.
     */
    public boolean isOpen(LocationEntity location, CalendarUtil calendarUtil) throws ParseException {
        Date now = calendarUtil.getCalendar().getTime();
        // English weekday abbreviations such as "Mon" match the day names stored in
        // TimeGroupEntity.
        String today = new SimpleDateFormat("EEE", Locale.ENGLISH).format(now);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        // Formatting and then parsing drops the date, so now, open and close all fall on the same
        // epoch day and compare by time of day alone.
        Date time = timeFormat.parse(timeFormat.format(now));

        for (TimeGroupEntity group : location.getTimeGroups()) {
            // A non-blank time not in HH:mm form still makes parse throw ParseException.
            Date open = timeFormat.parse(group.getOpenTime());
            Date close = timeFormat.parse(group.getCloseTime());

            // Close is exclusive: with 09:00 to 17:00 on "Mon", Monday at 16:59 is open and at
            // 17:00 closed.
            if (group.getDays().contains(today) && !time.before(open) && time.before(close)) {
                return true;
            }
        }
        return false;
    }
}
