/*
 * Tests when a branch counts as open in two ways. One goes through the branch list, moving the
 * JVM's default time zone so that the real clock reads a chosen hour. The other calls LocationUtil
 * directly, with a CalendarUtil that always returns one fixed Calendar. The zone change affects
 * the whole process, so it is undone after every test.
 */
package com.obtebex.cuae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.obtebex.cuae.db.creditunion.locations.LocationEntity;
import com.obtebex.cuae.db.creditunion.locations.TimeGroupEntity;
import com.obtebex.cuae.model.LocationType;
import com.obtebex.cuae.ui.MainActivity;
import com.obtebex.cuae.util.CalendarUtil;
import com.obtebex.cuae.util.LocationUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BranchStatusTest {
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /** Main Office opens 09:00 to 17:00 every day; Campus Branch has no hours. */
    @Test
    public void branchRowsShowOpenDuringHoursClosedOutsideAndNothingWithoutHours() {
        TextView open = statusAtHour(12, 0);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals("Open", open.getText().toString());

        TextView closed = statusAtHour(2, 0);
        assertEquals(View.VISIBLE, closed.getVisibility());
        assertEquals("Closed", closed.getText().toString());

        assertEquals(View.GONE, statusAtHour(12, 2).getVisibility());
    }

    /**
     * Chooses the time by the device's time zone, so that it is now the given hour there, and
     * returns the status view of the given branch row.
     */
    private static TextView statusAtHour(int hour, int position) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Gives the offset in -12..11 that turns the current UTC hour into the wanted one. For
        // hour 12 at UTC 20, floorMod(4, 24) - 12 = -8, and 20 - 8 = 12. For hour 2 at UTC 20,
        // floorMod(-6, 24) - 12 = 6, and 20 + 6 = 26, which is 2.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // %+d always writes the sign, so the ID reads like GMT-8, GMT+6 or GMT+0.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));

        MainActivity activity = Screens.launch();
        Screens.click(activity, R.id.branch_button);
        return Screens.row(activity, position).findViewById(R.id.location_status);
    }

    @Test
    public void openOnlyOnAGroupsDayBetweenItsOpenAndCloseTimes() throws ParseException {
        LocationUtil locationUtil = new LocationUtil();
        LocationEntity branch = branch(new TimeGroupEntity(List.of("Mon", "Tue"), "09:00", "17:00"));

        assertTrue(locationUtil.hasValidTimeGroups(branch));
        // The opening time itself counts as open, 17:00 is already closed, 08:59 is before
        // opening, and Wednesday is outside the group.
        assertTrue(locationUtil.isOpen(branch, at(Calendar.MONDAY, 9, 0)));
        assertFalse(locationUtil.isOpen(branch, at(Calendar.TUESDAY, 17, 0)));
        assertFalse(locationUtil.isOpen(branch, at(Calendar.MONDAY, 8, 59)));
        assertFalse(locationUtil.isOpen(branch, at(Calendar.WEDNESDAY, 12, 0)));
    }

    @Test
    public void hoursWithoutGroupsDaysOrTimesAreInvalidAndUnparsableTimesThrow() {
        LocationUtil locationUtil = new LocationUtil();

        assertFalse(locationUtil.hasValidTimeGroups(branch()));
        assertFalse(locationUtil.hasValidTimeGroups(branch(new TimeGroupEntity(List.of(), "09:00", "17:00"))));
        assertFalse(locationUtil.hasValidTimeGroups(branch(new TimeGroupEntity(List.of("Mon"), "09:00", " "))));
        // An open time that cannot be parsed makes isOpen throw ParseException instead of
        // answering false.
        assertThrows(ParseException.class, () -> locationUtil.isOpen(
                branch(new TimeGroupEntity(List.of("Mon"), "nine", "17:00")), at(Calendar.MONDAY, 12, 0)));
    }

    private static LocationEntity branch(TimeGroupEntity... timeGroups) {
        return new LocationEntity(LocationType.BRANCH, "BR-9", "Test Branch", null, null, false, List.of(timeGroups));
    }

    private static CalendarUtil at(int weekday, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        // Setting DAY_OF_WEEK moves within the current week; seconds and milliseconds stay those
        // of the moment the Calendar was made.
        time.set(Calendar.DAY_OF_WEEK, weekday);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return new CalendarUtil() {
            @Override public Calendar getCalendar() {
                return time;
            }
        };
    }
}
