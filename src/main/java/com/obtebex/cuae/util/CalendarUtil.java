package com.obtebex.cuae.util;

import java.util.Calendar;

import javax.inject.Inject;

public class CalendarUtil {
    @Inject
    public CalendarUtil() {
    }

    /**
     * The current time in the device's time zone.
     */
    public Calendar getCalendar() {
        return Calendar.getInstance();
    }
}
