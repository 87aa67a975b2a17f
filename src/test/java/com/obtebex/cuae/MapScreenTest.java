/*
 * Tests MapFragment, opened from a list row or from the map button. With a package named for
 * Google Play services installed it shows a Google map; without one it shows a web map in a
 * WebView. The Google map here draws nothing but keeps its markers, camera and info-window
 * listener, so tests read those back and call the listener directly. Other tests cover the error
 * texts, the permission button and the choice of the user's fix.
 */
package com.obtebex.cuae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.obtebex.cuae.ui.MainActivity;
import com.obtebex.cuae.ui.plugin.locations.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    @Test
    public void chosenLocationIsMarkedAndItsInfoWindowOpensDirections() {
        installPlayServices();
        MainActivity activity = Screens.launch();
        MapFragment map = openMap(activity, 0);
        // The map comes back at once because the map fragment's view already exists, so its
        // callback runs on the spot.
        GoogleMap googleMap = googleMap(map);

        Marker marker = googleMap.getMarkers().get(0);
        assertEquals(1, googleMap.getMarkers().size());
        assertEquals("Main Street ATM", marker.getTitle());
        assertEquals("100 N Main St", marker.getSnippet());
        assertEquals(39.8017, googleMap.getCamera().target.latitude, 0);
        assertEquals(13.5f, googleMap.getCamera().zoom, 0);
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.location_detail_map_frame).getVisibility());

        // With nothing drawn, the test calls the listener itself; the intent carries the marker's
        // coordinates with driving mode.
        googleMap.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        assertEquals("google.navigation:q=39.8017,-89.6436&mode=d",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void userMapMarksTheFixInRedAndTheNearbyLocations() {
        installPlayServices();
        Screens.grantLocationPermission();
        MainActivity activity = Screens.launch();
        Screens.fix(activity, LocationManager.NETWORK_PROVIDER, 39.78, -89.65, 20f);
        Screens.click(activity, R.id.branch_button);
        GoogleMap googleMap = googleMap(openMap(activity, -1));

        List<Marker> markers = googleMap.getMarkers();
        // The markers may not all be there yet, so the loop idles every looper and sleeps 20 ms,
        // for up to 250 rounds or 5000 ms, until four exist. The markers variable is the map's
        // live list, so its size updates without being fetched again.
        for (long waited = 0; markers.size() < 4 && waited < 5000; waited += 20) {
            Screens.idle();
            sleep();
        }
        // The four markers are the fix first, drawn in red, then three more, the last being Campus
        // Branch.
        assertEquals(4, markers.size());
        assertEquals(39.78, markers.get(0).getPosition().latitude, 0);
        assertEquals(BitmapDescriptorFactory.HUE_RED, markers.get(0).getIcon().hue, 0);
        assertEquals("Campus Branch", markers.get(3).getTitle());

        // Nearby markers leave the main marker's info window opening directions
        googleMap.getOnInfoWindowClickListener().onInfoWindowClick(markers.get(0));
        assertEquals("google.navigation:q=39.78,-89.65&mode=d",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void userMapWithoutAFixShowsTheFirstLocationOfTheType() {
        installPlayServices();
        MainActivity activity = Screens.launch();
        Screens.click(activity, R.id.branch_button);

        // With no permission and no fix, the user map falls back to the first branch, Main Office.
        assertEquals("Main Office", googleMap(openMap(activity, -1)).getMarkers().get(0).getTitle());
    }

    @Test
    public void userMapShowsTheProcessorsErrorWhenTheDataCannotBeRead() {
        installPlayServices();
        // Built directly so that the subclass, whose raw resources cannot be read, is the activity
        // that loads the data.
        MainActivity activity = Robolectric.buildActivity(UnreadableDataActivity.class).setup().get();
        Screens.idle();

        assertEquals("The locations could not be loaded.", errorText(openMap(activity, -1)));
    }

    /** The launcher on a device where the shipped data file fails to read. */
    public static class UnreadableDataActivity extends MainActivity {
        /**
         * Kept so that the same wrapping Resources is returned on every call.
         */
        private Resources resources;

        @Override public Resources getResources() {
            Resources base = super.getResources();
            if (resources == null) {
                resources = new Resources(base.getClassLoader()) {
                    // Every raw resource, whatever its id, opens as a stream whose first read
                    // throws IOException.
                    @Override public InputStream openRawResource(int id) {
                        return new InputStream() {
                            @Override public int read() throws IOException {
                                throw new IOException("unreadable");
                            }
                        };
                    }
                };
                // Sharing the base implementation keeps every other lookup, such as strings and
                // layouts, working as usual.
                resources.setImpl(base.getImpl());
            }
            return resources;
        }
    }

    @Test
    public void withoutPlayServicesTheWebMapLoadsTheLocationAndAsksAboutCertificateErrors() {
        MainActivity activity = Screens.launch();
        MapFragment map = openMap(activity, 0);

        WebView webView = map.getWebView();
        // The location's name goes in URL-encoded, with the space as %20, followed by @ and its
        // coordinates.
        assertEquals("https://maps.google.com/maps?q=Main%20Street%20ATM@39.8017,-89.6436",
                shadowOf(webView).getLastLoadedUrl());
        assertSame(webView.getParent(), map.getView().findViewById(R.id.location_detail_map_frame));
        assertEquals(View.VISIBLE, ((View) webView.getParent()).getVisibility());

        // A one-element array is used because the anonymous handler can only capture a final
        // local; proceed() records the call in it.
        boolean[] proceeded = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() {
                proceeded[0] = true;
            }
        };
        // Sends an untrusted-certificate error to the fragment's web view client; the test expects
        // an AlertDialog whose positive button reaches proceed().
        map.getProgressWebViewClient().onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("maps", "unknown", "2026-01-01", "2027-01-01"), "https://maps.google.com/"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(proceeded[0]);
    }

    @Test
    public void errorsShowTheirMessages() {
        installPlayServices();
        MainActivity activity = Screens.launch();
        // Row 3's location cannot be placed on the map, so the error view shows instead.
        MapFragment map = openMap(activity, 3);
        assertEquals("This address could not be found on the map.", errorText(map));

        // A null location without the permission shows the permission message, and its grant
        // button asks for ACCESS_FINE_LOCATION.
        map.updateLocation(null);
        assertEquals(activity.getString(R.string.no_location_permissions_message), errorText(map));
        map.getView().findViewById(R.id.grant_permissions).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        Screens.grantLocationPermission();
        map.updateLocation(null);
        // Once the permission is granted, a null location gives the plain message and hides the
        // grant button.
        assertEquals("No location selected.", errorText(map));
        assertEquals(View.GONE, map.getView().findViewById(R.id.grant_permissions).getVisibility());
    }

    @Test
    public void bestUserLocationIsTheMostAccurateFixAndNeedsThePermission() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Screens.fix(context, LocationManager.GPS_PROVIDER, 39.1, -89.1, 40f);
        // Accuracy is a radius in meters, so the network fix at 12 beats the GPS one at 40;
        // without the permission, neither is returned.
        Location best = Screens.fix(context, LocationManager.NETWORK_PROVIDER, 39.2, -89.2, 12f);

        assertNull(MapFragment.getBestUserLocation(context, locationManager));
        Screens.grantLocationPermission();
        assertSame(best, MapFragment.getBestUserLocation(context, locationManager));
    }

    private static void installPlayServices() {
        // Registers a package named for Google Play services with Robolectric's package manager;
        // tests that skip this get the web map.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** Opens the map from a list row, or from the map button when position is -1. */
    private static MapFragment openMap(MainActivity activity, int position) {
        // A negative position uses the map button; otherwise the row gets an item click with no
        // view and id 0.
        if (position < 0) {
            Screens.click(activity, R.id.map_button);
        } else {
            Screens.list(activity).performItemClick(null, position, 0);
            Screens.idle();
        }
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static GoogleMap googleMap(MapFragment map) {
        // Stays null if the map fragment's view does not exist yet, because the callback is then
        // only queued.
        GoogleMap[] googleMap = {null};
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.location_detail_map_frame))
                .getMapAsync(ready -> googleMap[0] = ready);
        return googleMap[0];
    }

    private static String errorText(MapFragment map) {
        TextView error = map.getView().findViewById(R.id.location_detail_map_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        return error.getText().toString();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
