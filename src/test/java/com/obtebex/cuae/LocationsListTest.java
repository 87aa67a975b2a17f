/*
 * Checks the locations list as the user sees it. This covers the four ATM rows with their fields,
 * distance and optional sign and image, the three branch rows, and the filter box, where each
 * typed word must match some field of a location, ignoring case. Rows are read by binding each
 * position through the list adapter, so only the rows left after filtering are seen.
 */
package com.obtebex.cuae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtebex.cuae.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationsListTest {
    @Test
    public void atmRowsShowTheShippedLocationsWithDistance() {
        Screens.grantLocationPermission();
        MainActivity activity = Screens.launch();
        // The fix, accurate to 5 m, is set after launch; the ATM button click that follows brings
        // up rows whose distance uses it.
        Screens.fix(activity, LocationManager.GPS_PROVIDER, 39.8017, -89.7000, 5f);
        Screens.click(activity, R.id.atm_button);

        assertEquals(4, Screens.list(activity).getCount());
        View row = Screens.row(activity, 0);
        assertEquals("Main Street ATM", text(row, R.id.atm_location_name));
        assertEquals("ATM-001", text(row, R.id.atm_location_identifier));
        assertEquals("100 N Main St", text(row, R.id.atm_location_street));
        assertEquals("Springfield, IL 62701", text(row, R.id.atm_location_cityStateZip));
        // 0.0564 degrees of longitude at 39.8 degrees north is about 3 miles
        assertEquals("3.0 mi", text(row, R.id.atm_location_distance));
        assertEquals(View.VISIBLE, row.findViewById(R.id.surcharge_free_sign).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.location_image).getVisibility());

        View other = Screens.row(activity, 1);
        assertEquals(View.GONE, other.findViewById(R.id.surcharge_free_sign).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.location_image).getVisibility());
        // A recycled row that hid its image shows it again for a location that has one
        Screens.list(activity).getAdapter().getView(0, other, Screens.list(activity));
        assertEquals(View.VISIBLE, other.findViewById(R.id.location_image).getVisibility());
    }

    @Test
    public void atmRowsHaveNoDistanceWithoutAFix() {
        // No permission is granted and no fix is set in this test, so the distance view is hidden.
        View row = Screens.row(Screens.launch(), 0);

        assertEquals(View.GONE, row.findViewById(R.id.atm_location_distance).getVisibility());
    }

    @Test
    public void branchButtonShowsTheBranchRows() {
        MainActivity activity = Screens.launch();
        Screens.click(activity, R.id.branch_button);

        assertEquals(List.of("Main Office", "Lakeside Branch", "Campus Branch"), names(activity, R.id.branch_location_name));
        View row = Screens.row(activity, 1);
        assertEquals("BR-002", text(row, R.id.branch_location_identifier));
        assertEquals("45 Lakeshore Dr", text(row, R.id.branch_location_street));
        assertEquals("Chatham, IL 62629", text(row, R.id.branch_location_cityStateZip));
    }

    @Test
    public void typedWordsNarrowTheListAndClearingBringsAllBack() {
        MainActivity activity = Screens.launch();

        // Downtown ATM matches main through its street but has no springfield, so only Main Street
        // ATM keeps both words.
        assertEquals(List.of("Main Street ATM"), filter(activity, "main springfield"));
        // An empty box brings back all four ATMs.
        assertEquals(4, filter(activity, "").size());
    }

    @Test
    public void everyWordMustMatchSomeFieldIgnoringCase() {
        MainActivity activity = Screens.launch();

        // street and city, street and ZIP, name only, state for all
        assertEquals(List.of("Downtown ATM"), filter(activity, "MAIN shelbyville"));
        assertEquals(List.of("Westside ATM", "Mall Kiosk ATM"), filter(activity, "62704"));
        assertEquals(List.of("Mall Kiosk ATM"), filter(activity, "kiosk"));
        assertEquals(4, filter(activity, "il").size());
        assertEquals(List.of(), filter(activity, "oak shelbyville"));
    }

    private static List<String> filter(MainActivity activity, String words) {
        EditText filterText = activity.findViewById(R.id.filter_text);
        filterText.setText(words);
        // Filtering runs on a background looper, so idling it before reading rows gives the
        // filtered list.
        Screens.idle();
        return names(activity, R.id.atm_location_name);
    }

    private static List<String> names(MainActivity activity, int nameId) {
        ListView list = Screens.list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(text(Screens.row(activity, i), nameId));
        }
        return names;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
     * lacks it.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
