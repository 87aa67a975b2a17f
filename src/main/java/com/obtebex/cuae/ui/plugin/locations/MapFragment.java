/*
 * Shows one location on a map inside a fragment, using a retained SupportMapFragment when Google
 * Play services are available and a WebView map page when they are not. The location comes from
 * the fragment arguments, or else from the best last-known device fix, or else from the first
 * entry the location processor returns for the subclass's location type. After the first layout
 * pass the map gets this fragment as its info-window listener and updateLocation draws a marker
 * and moves the camera; when centered on the user, nearby locations load off the main thread and
 * are added as extra markers. Any failure hides the map frame behind a message, with a permission
 * button for the missing-permission case. Subclasses supply the location type and the permission
 * request.
 */
package com.obtebex.cuae.ui.plugin.locations;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtebex.android.util.BundleChecker;
import com.obtebex.cuae.R;
import com.obtebex.cuae.dagger.ComponentHolder;
import com.obtebex.cuae.db.creditunion.locations.LocationEntity;
import com.obtebex.cuae.model.LocationType;
import com.obtebex.cuae.processor.LocationProcessor;
import com.obtebex.cuae.ui.base.BaseFragment;
import com.obtebex.cuae.util.GoogleMapsUtil;
import com.obtebex.cuae.util.ProgressWebViewClient;
import com.obtebex.cuae.util.SSLErrorUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Lint's missing-permission check is off for the whole class; getBestUserLocation and
 * updateLocation do their own ACCESS_FINE_LOCATION checks.
 */
@SuppressWarnings("MissingPermission")
public abstract class MapFragment extends BaseFragment implements GoogleMap.OnInfoWindowClickListener {
    public static final String TAG = MapFragment.class.getSimpleName();
    public static final String TITLE = "Map Screen";
    /**
     * Zoom passed to newLatLngZoom when updateLocation moves the camera onto the selected
     * location.
     */
    protected static final float DEFAULT_ZOOM_LEVEL = 13.5f;
    public static final String ARG_LOCATION = "location";
    /**
     * Tag the child SupportMapFragment is added under, so initializeActivity can find and reuse it
     * after recreation instead of adding a second one.
     */
    private static final String TAG_MAP_FRAGMENT = "map_fragment";
    /**
     * Set by initializeActivity when no location arrived in the arguments, even if getUserLocation
     * then falls back to the processor's first location; it turns the main marker red and triggers
     * loading of nearby locations.
     */
    protected boolean centeredOnUser = false;
    protected boolean forcibleGettingLocationFromAPI = false;

    @Inject
    protected LocationManager mLocationManager;

    @Inject
    protected LocationProcessor mLocationProcessor;

    @Inject
    GoogleMapsUtil googleMapsUtil;

    protected LocationEntity mLocation;

    private SupportMapFragment mapFragment;

    private Button mapErrorRuntimePermissionsButton;
    private TextView mapErrorTextView;
    private FrameLayout mapFrameLayout;
    private WebView mapWebView;
    private ProgressBar progressBar;
    /**
     * Null until isPlayServicesInstalled first runs, then caches its answer for this instance.
     */
    private Boolean playServicesInstalled;
    /**
     * Null until usingPocketCU() first asks the processor; the answer is cached here after that.
     */
    protected Boolean usingPocketCU = null;

    protected BaseLocationsListFragment locationsListFragment;

    public void setLocationsListFragment(BaseLocationsListFragment locationsListFragment) {
        this.locationsListFragment = locationsListFragment;
    }


    @Override public void onCreate(@Nullable Bundle arguments) {
        super.onCreate(arguments);

        // Must run before onActivityCreated, which reaches mLocationProcessor and googleMapsUtil
        // through getUserLocation and isPlayServicesInstalled.
        ComponentHolder.getInstance().getApplicationComponent().inject(this);
    }

    @Override public View onCreateLayout(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_location_map, container, false);

        // Hide Filter button
        ImageButton filterButton = rootView.findViewById(R.id.filter_button);
        filterButton.setVisibility(View.GONE);

        // The views are kept in fields because showMap and showErrorText toggle them later, after
        // updates that may arrive asynchronously.
        setMapErrorTextView(rootView.findViewById(R.id.location_detail_map_error));
        setMapErrorRuntimePermissionsButton(rootView.findViewById(R.id.grant_permissions));
        setMapFrameLayout(rootView.findViewById(R.id.location_detail_map_frame));
        setProgressBar(rootView.findViewById(R.id.location_detail_map_progress));

        rootView.setBackgroundColor(getTheme().getBackgroundColor());

        // showErrorText only makes this button visible for the missing-permission message, so this
        // is the path back to the subclass's permission request.
        getMapErrorRuntimePermissionsButton().setOnClickListener(v -> requestLocationPermissions());

        return rootView;
    }

    @Override public void onPause() {
        super.onPause();
        // Disposing stops a pending nearby-locations load from reaching updateMarkers after the
        // fragment is paused.
        if (mMapUpdateSubscription != null) {
            mMapUpdateSubscription.dispose();
        }
    }

    /**
     * Holds the latest load started by addNearbyLocationsToMap; each call overwrites it.
     */
    protected Disposable mMapUpdateSubscription;
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Runs here rather than in onCreate because initializeActivity needs getView() and the
        // activity.
        initializeActivity();
    }

    public void initializeActivity() {
        // A location passed under ARG_LOCATION wins; only when it is absent does the map center on
        // the user.
        LocationEntity extra = BundleChecker.getExtra(ARG_LOCATION, getArguments());

        if (extra == null) {
            centeredOnUser = true;
            extra = getUserLocation();
        }

        // Stored before any map setup, because the WebView branch calls
        // updateLocation(getLocation()) from setUpWebViewMap and reads it back.
        setLocation(extra);

        if (isPlayServicesInstalled()) {
            // Reusing the tagged fragment avoids stacking a new map on each recreation; a new one
            // is retained so its map survives configuration changes.
            SupportMapFragment existingMapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentByTag(TAG_MAP_FRAGMENT);

            if (existingMapFragment != null) {
                setMapFragment(existingMapFragment);
            } else {
                setMapFragment(new SupportMapFragment());
                getMapFragment().setRetainInstance(true);

                getChildFragmentManager().beginTransaction()
                        .add(R.id.location_detail_map_frame, getMapFragment(), TAG_MAP_FRAGMENT)
                        .commit();
            }

            final LocationEntity location = extra;
            // Waits for a global layout pass so the map frame exists and has size before initMap
            // and updateLocation run; the listener removes itself so this happens once, and the
            // null check covers a view destroyed before layout.
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    if (getView() == null) {
                        return;
                    }

                    getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    initMap();

                    // With no location at all nothing is drawn here and no error is shown.
                    if (location != null) {
                        updateLocation(location);
                    }
                }
            });
        } else {
            onNoGooglePlayServices();
        }
    }

    /**
     * Tries the device's best last-known fix first; failing that, asks the processor synchronously
     * on the calling thread and uses its first location. Returns null after showing the
     * processor's error, or when the list is empty.
     */
    public LocationEntity getUserLocation() {
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location userLocation = getBestUserLocationLocal(getContext(), locationManager);

        if (userLocation == null) {
            LocationProcessor locationProcessor = getLocationProcessor();

            List<LocationEntity> locationEntities = locationProcessor.getLocations(getLocationType(), getActivity());
            LocationEntity locationEntity = null;

            if ( locationProcessor.hasError() ) {
                showErrorText( locationProcessor.getErrorCode() );
                return null;
            }

            if (locationEntities.size() > 0) {
                locationEntity = locationEntities.get(0);
            }

            return locationEntity;
        }

        return convertAndroidLocationToCuaeLocation(userLocation);
    }

    /**
     * Only latitude and longitude are copied into the new entity; name and address stay unset.
     */
    public LocationEntity convertAndroidLocationToCuaeLocation(Location location) {

        if(location == null) {
            return null;
        }

        LocationEntity locationEntity = new LocationEntity();
        locationEntity.setLatitude(location.getLatitude());
        locationEntity.setLongitude(location.getLongitude());
        return locationEntity;
    }

    /**
     * Instance-level, overridable entry point that getUserLocation calls instead of the static
     * method directly.
     */
    public Location getBestUserLocationLocal(Context context, LocationManager locationManager) {
        return getBestUserLocation(context, locationManager);
    }

    /**
     * Picks the last-known fix with the smallest accuracy radius across all providers. Example:
     * gps with 20 m at time 100 and network with 50 m at time 200 gives gps, since 20 beats the
     * starting Float.MAX_VALUE and 50 does not beat 20. The newer-time branch only applies while
     * no fix has reported an accuracy below Float.MAX_VALUE. Returns null when permission is
     * missing or no provider has a fix.
     */
    public static Location getBestUserLocation(Context context, LocationManager locationManager) {

        long minTime = Long.MIN_VALUE;
        float bestAccuracy = Float.MAX_VALUE;
        Location bestResult = null;

        for (String provider : locationManager.getAllProviders()) {

            // Without fine-location permission every provider is skipped, so the result is null.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            Location location = locationManager.getLastKnownLocation(provider);

            if (location != null) {

                float accuracy = location.getAccuracy();
                long time = location.getTime();

                if (accuracy < bestAccuracy) {
                    bestResult = location;
                    bestAccuracy = accuracy;
                    minTime = time;
                }

                else if (bestAccuracy == Float.MAX_VALUE && time > minTime) {
                    bestResult = location;
                    minTime = time;
                }
            }
        }

        return bestResult;
    }

    private void onNoGooglePlayServices() {
        // Show WebView Map if Google Play Services aren't available
        setUpWebViewMap();
    }

    /**
     * Treats the location as user-selected by passing true to the two-argument form.
     */
    public void updateLocation(final LocationEntity location) {
        updateLocation(location, true);
    }

    /**
     * Stores the location first because the map callbacks and updateWebViewMapLocation read it
     * back through getLocation(). A null location shows the permission message if fine location is
     * not granted, otherwise the no-selection message.
     */
    public void updateLocation(final LocationEntity location, boolean userSelectedLocation) {
        setLocation(location);
        if (location == null) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showErrorText(R.string.no_location_permissions_message);
            } else {
                showErrorText(R.string.no_location_selected);
            }
            return;
        }

        final LatLng latLng;
        try {
            // Address resolution runs on the calling thread and may throw IOException, reported as
            // bad_address.
            latLng = location.getAddress().getLatLng(getActivity());
        } catch (IOException e) {
            Log.d(TAG, e.getMessage(), e);
            showErrorText(R.string.bad_address);
            return;
        }

        // Neither a native map nor a WebView exists, so there is nothing to draw on.
        if (getMapFragment() == null && getMapWebView() == null) {
            showErrorText(R.string.no_google_play_services);
            return;
        }

        if (latLng == null) {
            Log.d(TAG, "latLng is null");
            showErrorText(R.string.bad_address);
            return;
        } else if (getMapFragment() == null) {
            // Without Google Play services the WebView map set up by setUpWebViewMap shows it.
            updateWebViewMapLocation(latLng);
            showMap();
        } else {
            // The map may not be ready yet, so drawing waits for this callback; showMap runs
            // inside it, after the marker and camera are set.
            getMapFragment().getMapAsync(new OnMapReadyCallback() {
                @Override public void onMapReady(GoogleMap googleMap) {
                    // Re-reads the cached Play-services flag; when it is false, the WebView is
                    // pointed at the location instead.
                    if (!isPlayServicesInstalled()) {
                        updateWebViewMapLocation(latLng);
                    } else {

                        // Clearing first removes the previous selection and nearby markers, so
                        // repeated calls do not stack markers.
                        googleMap.clear();

                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM_LEVEL);
                        // Marker title and snippet come from the selected location's name and
                        // street.
                        MarkerOptions markerOptions = getGoogleMapsUtil().createMarkerOptions(latLng, getLocation().getName(), getLocation().getAddress().getStreet());

                        if (centeredOnUser) {
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                        }

                        Marker marker = googleMap.addMarker(markerOptions);

                        // Remembered so onInfoWindowClick can tell this marker from the nearby
                        // ones.
                        setMarker(marker);

                        googleMap.moveCamera(cameraUpdate);

                        // Nearby markers load asynchronously and arrive after showMap; the early
                        // return on IOException skips showMap and leaves the error text up.
                        if (centeredOnUser) {
                            try {
                                addNearbyLocationsToMap(googleMap);
                            } catch (IOException e) {
                                Log.d(TAG, e.getMessage(), e);
                                showErrorText(R.string.bad_address);
                                return;
                            }
                        }
                    }

                    showMap();
                }
            });
        }
    }

    /**
     * Needs mapFragment set, so it is only reached from the Play-services branch of
     * initializeActivity.
     */
    protected void initMap() {
        getMapFragment().getMapAsync(new OnMapReadyCallback() {
            @Override public void onMapReady(GoogleMap googleMap) {
                googleMap.setOnInfoWindowClickListener(MapFragment.this);
            }
        });
    }

    /**
     * Hides every error view and the spinner before revealing the frame that holds either map.
     */
    protected void showMap() {
        getMapErrorTextView().setVisibility(View.GONE);
        getMapErrorRuntimePermissionsButton().setVisibility(View.GONE);
        getProgressBar().setVisibility(View.GONE);

        getMapFrameLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Hides the map frame and spinner, then shows the message; the permission button appears only
     * for no_location_permissions_message.
     */
    protected void showErrorText(int errorId) {
        getMapFrameLayout().setVisibility(View.GONE);
        getProgressBar().setVisibility(View.GONE);

        getMapErrorTextView().setVisibility(View.VISIBLE);
        getMapErrorTextView().setText(errorId);

        int visibility = errorId == R.string.no_location_permissions_message ? View.VISIBLE : View.GONE;
        getMapErrorRuntimePermissionsButton().setVisibility(visibility);
    }

    @Override public void onInfoWindowClick(Marker marker) {
        // Only the selected location's marker, kept by setMarker, opens driving directions.
        if (marker.equals(getMarker())) {
            getGoogleMapsUtil().startDrivingDirections(getActivity(), getMarker().getPosition());
        }
    }

    /**
     * First page the WebView loads, and the prefix updateWebViewMapLocation builds its query on.
     */
    private static final String URL_GMAPS_BASE = "https://maps.google.com/";

    private WebView mWebView;

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Builds the fallback map: JavaScript, zoom controls and DOM and database storage enabled,
     * with a progress-tracking client and an SSL alert that receives the error handler.
     */
    private void setUpWebViewMap() {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mProgressWebViewClient = new ProgressWebViewClient(getProgressBar()) {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                SSLErrorUtil.showAlert(getActivity(), handler, error);
            }
        };
        mWebView.setWebViewClient(mProgressWebViewClient);

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Geolocation requests from pages are answered with allow and not retained, so
                // each later request prompts this callback again.
                callback.invoke(origin, true, false);
            }
        });

        Log.d(TAG, mWebView.getSettings().getUserAgentString());

        mWebView.loadUrl(URL_GMAPS_BASE);
        mWebView.requestFocus(WebView.FOCUS_DOWN);

        // Added to the map frame so showMap and showErrorText hide and show it together with the
        // frame.
        getMapFrameLayout().addView(mWebView);

        // Registering the WebView makes updateLocation take its WebView branch, since mapFragment
        // stays null here.
        setMapWebView(mWebView);

        // Draws the location chosen in initializeActivity; a null one shows the matching error.
        updateLocation(getLocation());
    }

    private ProgressWebViewClient mProgressWebViewClient;

    public ProgressWebViewClient getProgressWebViewClient() {
        return mProgressWebViewClient;
    }

    protected void updateWebViewMapLocation(LatLng latLng) {
        WebView webView = getMapWebView();

        if (webView == null) {
            return;
        }

        String mapPath = new StringBuilder(URL_GMAPS_BASE).append("maps").append("?")
                .append("q=").append(Uri.encode(getLocation().getName())).append("@")
                .append(latLng.latitude).append(",").append(latLng.longitude)
                .toString();

        webView.loadUrl(mapPath);
    }

    protected SupportMapFragment getMapFragment() {
        return mapFragment;
    }

    void setMapFragment(SupportMapFragment mMapFragment) {
        this.mapFragment = mMapFragment;
    }

    /**
     * Marker of the selected location, set in updateLocation and compared in onInfoWindowClick.
     */
    private Marker mMarker;

    private Marker getMarker() {
        return mMarker;
    }

    private void setMarker(Marker marker) {
        this.mMarker = marker;
    }

    private Marker mCurrentPositionMarker;

    protected Marker getCurrentPositionMarker() {
        return mCurrentPositionMarker;
    }

    /**
     * Removes the old marker from the map before replacing it, so at most one current-position
     * marker stays on the map through this setter.
     */
    protected void setCurrentPositionMarker(Marker currentPositionMarker) {
        if (getCurrentPositionMarker() != null) {
            getCurrentPositionMarker().remove();
        }

        this.mCurrentPositionMarker = currentPositionMarker;
    }

    /**
     * Fetches locations of this fragment's type on the IO scheduler and delivers them to
     * updateMarkers on the main thread; errors are only printed.
     */
    protected void addNearbyLocationsToMap(final GoogleMap googleMap) throws IOException {
        mMapUpdateSubscription =
            Single.fromCallable(() ->
                    mLocationProcessor.getLocations(
                            getLocationType(), getActivity()
                    )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                locationEntities -> updateMarkers(locationEntities, googleMap),
                Throwable::printStackTrace
            );
    }

    /**
     * Adds one marker per location; an IOException while resolving an address is logged and the
     * loop continues.
     */
    protected void updateMarkers(List<LocationEntity> locationEntities, final GoogleMap googleMap) {
        if (locationEntities == null) {
            return;
        }

        for (LocationEntity currentLocation : locationEntities) {
            LatLng latLng = null;
            try {
                latLng = currentLocation.getAddress().getLatLng(getActivity());
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }

            Marker marker = googleMap.addMarker(getGoogleMapsUtil().createMarkerOptions(latLng, currentLocation.getName(), currentLocation.getAddress().getStreet()));

            // Keyed by marker title, so a later location with the same title replaces the earlier
            // entry here while both markers stay on the map.
            markerMap.put(marker.getTitle(), marker);
        }
    }

    /**
     * Public and filled by updateMarkers.
     */
    public HashMap<String, Marker> markerMap = new HashMap<>();

    /**
     * Chooses which locations the processor returns, for both the fallback location and the nearby
     * markers.
     */
    protected abstract LocationType getLocationType();

    /**
     * Called when the user taps the grant-permissions button shown by showErrorText.
     */
    protected abstract void requestLocationPermissions();

    protected GoogleMapsUtil getGoogleMapsUtil() {
        return googleMapsUtil;
    }

    /**
     * The availability check runs at most once per fragment instance; later calls return the
     * cached value.
     */
    public Boolean isPlayServicesInstalled() {
        if (playServicesInstalled == null) {
             playServicesInstalled = getGoogleMapsUtil().areGooglePlayServicesAvailable();
        }

        return playServicesInstalled;
    }

    protected LocationEntity getLocation() {
        return mLocation;
    }

    protected void setLocation(LocationEntity location) {
        this.mLocation = location;
    }

    private TextView getMapErrorTextView() {
        return mapErrorTextView;
    }

    private void setMapErrorTextView(TextView mMapErrorTextView) {
        this.mapErrorTextView = mMapErrorTextView;
    }

    private Button getMapErrorRuntimePermissionsButton() {
        return mapErrorRuntimePermissionsButton;
    }

    private void setMapErrorRuntimePermissionsButton(Button mapErrorRuntimePermissionsButton) {
        this.mapErrorRuntimePermissionsButton = mapErrorRuntimePermissionsButton;
    }

    private FrameLayout getMapFrameLayout() {
        return mapFrameLayout;
    }

    private void setMapFrameLayout(FrameLayout mMapFrame) {
        this.mapFrameLayout = mMapFrame;
    }

    private ProgressBar getProgressBar() {
        return progressBar;
    }

    private void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    private WebView getMapWebView() {
        return mapWebView;
    }

    private void setMapWebView(WebView webView) {
        this.mapWebView = webView;
    }

    public LocationProcessor getLocationProcessor() {
        return mLocationProcessor;
    }

    /**
     * Asks the processor once and caches the result; setUsingPocketCU(null) makes the next call
     * ask again.
     */
    public boolean usingPocketCU() {
        if(usingPocketCU != null) {
            return usingPocketCU;
        }
        boolean result = mLocationProcessor.usingPocketCU();
        setUsingPocketCU(result);
        return result;
    }
    public void setUsingPocketCU(Boolean usingPocketCU) {
        this.usingPocketCU = usingPocketCU;
    }

    /**
     * Fixed analytics title shared by every subclass that does not override it.
     */
    @Override public String getAnalyticsTitle() {
        return TITLE;
    }
}
