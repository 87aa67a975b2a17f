package com.obtebex.cuae.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtebex.android.util.text.Strings;
import com.obtebex.cuae.R;
import com.obtebex.cuae.dagger.ComponentHolder;
import com.obtebex.cuae.db.creditunion.config.ThemeEntity;
import com.obtebex.cuae.db.creditunion.locations.LocationEntity;
import com.obtebex.cuae.model.LocationType;
import com.obtebex.cuae.ui.plugin.locations.ATMLocationClickedEvent;
import com.obtebex.cuae.util.AddressUtil;
import com.obtebex.cuae.util.CalendarUtil;
import com.obtebex.cuae.util.GoogleMapsUtil;
import com.obtebex.cuae.util.LocationUtil;
import com.obtebex.cuae.util.RxBusUtil;
import com.obtebex.cuae.util.SharedPreferencesUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This is the custom adapter for the lists of ATM and branch locations. In particular, this
 * implements a filter which gets applied to the list of locations when a user enters text into
 * the text field used for filtering locations. The filtering is done based on the names,
 * street addresses, and cities/states/ZIP codes of the locations.
 *
 * The inputted text is broken up into individual words. Then, any location entities that
 * contain all of those words in their names or addresses get displayed. Each word may be
 * matched by a different field.
 */
public class LocationsListAdapter extends ThemedAdapter implements Filterable {

    /**
     * The Context captured from the parent on each getView call; null until the first row is
     * bound.
     */
    protected Context context;
    private int layoutID;
    private List<LocationEntity> locations;
    private List<LocationEntity> filteredLocations;
    private LocationsFilter locationsFilter;

    /**
     * These three fields stay package-private because LocationsListAdapter_MembersInjector in this
     * package assigns them directly. They are null until the injection at the end of the
     * constructor.
     */
    GoogleMapsUtil googleMapsUtil;
    SharedPreferencesUtil prefsUtil;
    RxBusUtil rxBusUtil;
    private LocationUtil locationUtil;
    private CalendarUtil calendarUtil;

    View view;
    public static final String TAG = "LocationsListAdapter";

    public LocationsListAdapter(List<LocationEntity> ourLocations,
                                LocationUtil locationUtil,
                                CalendarUtil calendarUtil,
                                ThemeEntity theme,
                                Context context,
                                int layoutID) {
        super(theme);
        this.layoutID = layoutID;
        setLocations(ourLocations);
        // The filtered list starts as the same list instance as locations, so every location shows
        // until a filter is applied.
        setFilteredLocations(getLocations());
        setLocationUtil(locationUtil);
        setCalendarUtil(calendarUtil);

        // Injection comes last, so nothing earlier in the constructor may use googleMapsUtil,
        // prefsUtil or rxBusUtil.
        ComponentHolder.getInstance().getApplicationComponent().inject(this);
    }

    public int getCount() {
        return getFilteredLocations().size();
    }

    public LocationEntity getItem(int position) {
        return getFilteredLocations().get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    // Fill a list view tile with information from a given location entity
    public View getView(int position, View convertView, ViewGroup parent) {
        // Save the view for later use
        view = convertView;

        // Save the context
        context = parent.getContext();

        // Get the location which the view would correspond to
        LocationEntity location = getItem(position);

        // If there is no view to reuse, inflate one using the layout
        // corresponding to whether or not we're looking at ATM or branch locations.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutID, parent, false);
            // The background is set only on newly inflated rows. Recycled rows keep the color they
            // were created with.
            convertView.setBackgroundColor(getTheme().getTableCellBackgroundColor());
        }

        // Fill in the views for an ATM location
        if (layoutID == R.layout.item_atm_location) {
            // A layoutID matching neither layout returns the inflated row with no data bound.
            handleATMViews(convertView, location, parent, context);
        }
        // Fill in the views for a branch location
        else if (layoutID == R.layout.item_branch_location) {
            handleBranchViews(convertView, location, parent, context);
        }

        return convertView;
    }

    private void handleBranchViews(View view, LocationEntity location, ViewGroup parent, Context context) {
        TextView identifierField = view.findViewById(R.id.branch_location_identifier);
        TextView title = view.findViewById(R.id.branch_location_name);
        TextView street = view.findViewById(R.id.branch_location_street);
        TextView cityStateZip = view.findViewById(R.id.branch_location_cityStateZip);

        // Display the open status indicator
        TextView locationStatus = view.findViewById(R.id.location_status);
        locationStatus.setVisibility(View.VISIBLE);

        try {
            // The open/closed indicator appears only for BRANCH locations with valid time groups.
            // Every other case hides it, so a recycled row never shows a stale status.
            if ((location.getType() == LocationType.BRANCH
                    && getLocationUtil().hasValidTimeGroups(location))) {
                int statusText = R.string.open;
                int background = R.drawable.location_open;

                if (!getLocationUtil().isOpen(location, getCalendarUtil())) {
                    statusText = R.string.closed;
                    background = R.drawable.location_closed;
                }

                locationStatus.setText(statusText);
                locationStatus.setBackgroundDrawable(parent.getContext().getResources().getDrawable(background));

            // Not a branch, or the branch has no valid open hours data
            } else {
                // Don't show the indicator under these circumstances
                locationStatus.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            // A parse failure in the opening-hours data hides the indicator instead of failing the
            // whole row.
            Log.e(TAG, e.getMessage());
            locationStatus.setVisibility(View.GONE);
        }

        // Load the identifier/name/street/cityStateZip strings into the labels
        identifierField.setText(location.getUniqueIdentifier());
        title.setText(location.getName());
        street.setText(location.getAddress().getStreet());

        String cityStateZipString = AddressUtil.makeCityStateZipString(location.getAddress());
        cityStateZip.setText(cityStateZipString);

    }

    private void handleATMViews(View view, LocationEntity location, ViewGroup parent, Context context) {
        TextView identifierField = view.findViewById(R.id.atm_location_identifier);
        TextView title = view.findViewById(R.id.atm_location_name);
        TextView street = view.findViewById(R.id.atm_location_street);
        TextView cityStateZip = view.findViewById(R.id.atm_location_cityStateZip);
        TextView distance = view.findViewById(R.id.atm_location_distance);
        TextView surchargeFree = view.findViewById(R.id.surcharge_free_sign);
        ImageButton directions = view.findViewById(R.id.directions_button);
        ImageButton favorite = view.findViewById(R.id.favorite_button);

        int tintColor = getTheme().getAlternativeTextColor();

        directions.setColorFilter(tintColor);
        favorite.setColorFilter(tintColor);

        ImageButton locationImageView = view.findViewById(R.id.location_image);

        if (!Strings.isNullOrWhiteSpace(location.getImageUrl())) {
            // The image is resized to a square of this dimension on both sides.
            int size = context.getResources().getDimensionPixelSize(R.dimen.location_image_list_size);
            locationImageView.setVisibility(View.VISIBLE);

            Picasso.get()
                   .load(location.getImageUrl())
                   .resize(size, size)
                   .into(locationImageView);

        } else {
            locationImageView.setVisibility(View.GONE);
        }

        // Load the identifier/name/street/cityStateZip/distance strings into the labels
        identifierField.setText(location.getUniqueIdentifier());
        title.setText(location.getName());
        String streetAddress = location.getAddress().getStreet();
        street.setText(streetAddress);

        String cityStateZipString = AddressUtil.makeCityStateZipString(location.getAddress());
        cityStateZip.setText(cityStateZipString);

        if (location.getDistance() == null) {
            distance.setVisibility(View.GONE);
        } else {
            distance.setVisibility(View.VISIBLE);
            // "#.0" keeps one decimal and drops a leading zero, e.g. 12.34 becomes "12.3" and 0.42
            // becomes ".4".
            distance.setText(context.getString(
                R.string.distance_to_location, new DecimalFormat("#.0").format(location.getDistance()))
            );
        }

        // Visibility is set in both branches because rows are recycled between locations.
        if (!location.isSurchargeFree()) {
            surchargeFree.setVisibility(View.GONE);
        } else {
            surchargeFree.setVisibility(View.VISIBLE);
        }

        // When the favorite button is clicked, toggle the location's favorite state in the
        // shared preferences and update the button to indicate the new state.
        addListenerOnFavoriteButton(view);

        // If the directions button has been clicked, launch Google Maps driving directions.
        addListenerOnDirectionsButton(view, location);

        // Clicking the location image posts an ATMLocationClickedEvent with the street address
        initTileClickObservable(locationImageView, location, parent);
    }

    /*
     * Registers a function that will be called when the user clicks on the favorite button
     */
    public void addListenerOnFavoriteButton(View view) {
        ImageButton favoriteButton = view.findViewById(R.id.favorite_button);
        TextView idView = view.findViewById(R.id.atm_location_identifier);
        // The id is read back from the identifier label, so this must run after that label is set
        // for the current location.
        final String locationId = idView.getText().toString();

        // The activated state is refreshed from preferences on every bind, because a recycled
        // button may still show another location's state.
        favoriteButton.setActivated(prefsUtil.isFavorite(locationId));

        // setOnClickListener replaces the previous listener, so a recycled button acts only for
        // the location bound last.
        favoriteButton.setOnClickListener((clickedView) -> {
              ImageButton clickedButton = clickedView.findViewById(R.id.favorite_button);
              // The toggle trusts the button's activated state rather than re-reading preferences.
              boolean isFavorite = clickedButton.isActivated();

              if (isFavorite) {
                  prefsUtil.setUnfavoriteLocation(locationId);
              } else {
                  prefsUtil.setFavoriteLocation(locationId);
              }

              clickedButton.setActivated(!isFavorite);
          }
        );
    }

    /*
    * Registers a function that will be called when a user clicks on the given image button
    */
    public void initTileClickObservable(ImageButton imageButton, LocationEntity location, ViewGroup parent) {
        imageButton.setOnClickListener((view) -> {
                Log.i(TAG, "AC: " + location.toString());

                // Only the street string travels with the event, not the whole entity.
                rxBusUtil.send(new ATMLocationClickedEvent(location.getAddress().getStreet()));
            }
        );
    }

    /*
     * Registers a function that will be called when the user clicks on the directions button
     */
    private void addListenerOnDirectionsButton(View view, final LocationEntity location) {
        view.findViewById(R.id.directions_button).setOnClickListener((clickedView) -> {
            try {
                Context context = clickedView.getContext();
                // Any exception, including one from resolving the coordinates, is printed and
                // swallowed, so a failed lookup does nothing visible.
                googleMapsUtil.startDrivingDirections(context, location.getAddress().getLatLng(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public Filter getFilter() {
        // Created lazily once; every later call returns the same filter instance.
        if (getLocationsFilter() == null) {
            setLocationsFilter(new LocationsFilter());
        }

        return getLocationsFilter();
    }

    // A subclass of Filter which keeps the locations whose name, address, or city/state/zip code
    // contain every word of the inputted text, which then filters the locations view
    private final class LocationsFilter extends Filter {

        /**
         * Filter runs this off the main thread and hands the result to publishResults on the main
         * thread.
         */
        protected FilterResults performFiltering(CharSequence searchText) {
            FilterResults filterResults = new FilterResults();

            // When no text has been inputted, the filtered list is just the original list
            if (searchText == null || searchText.length() == 0) {
                // The count is left at 0 here, but publishResults reads only values, so the full
                // list is still shown.
                filterResults.count = 0;
                filterResults.values = getLocations();
            }
            // When there's text in the text field, we do the actual filtering
            else {
                // Create the filtered list
                ArrayList<LocationEntity> filteredLocations = new ArrayList<LocationEntity>();

                // First map all words in the searchText stream to a String array
                String[] searchWordsList = getSearchWords(searchText);

                // Place each location whose name or address or city/state/zip code contains the search words into the filtered list
                for (LocationEntity location : getLocations()) {
                    // The location will only match the input if every item in searchWordsList matches something in it
                    int numMatches = 0;

                    // Go through all the different search words in the searchWordsList array
                    for (String searchKey : searchWordsList) {
                        // A fixed locale keeps case folding independent of the device language.
                        searchKey = searchKey.toLowerCase(Locale.ENGLISH);

                        // Only match against the location name, city, state, zip, and street
                        if (location.getName().toLowerCase(Locale.ENGLISH).contains(searchKey) ||
                                location.getAddress().getState().toLowerCase(Locale.ENGLISH).contains(searchKey) ||
                                location.getAddress().getZip().toLowerCase(Locale.ENGLISH).contains(searchKey) ||
                                location.getAddress().getStreet().toLowerCase(Locale.ENGLISH).contains(searchKey) ||
                                location.getAddress().getCity().toLowerCase(Locale.ENGLISH).contains(searchKey) ||
                                AddressUtil.makeCityStateZipString(location.getAddress()).toLowerCase(Locale.ENGLISH).contains(searchKey)) {
                                numMatches += 1;
                        }
                    }

                    // Every word must match. A repeated word such as "main main" counts twice and
                    // needs both hits, which any single match supplies.
                    if (numMatches == searchWordsList.length) {
                        filteredLocations.add(location);
                    }
                }

                // Return the filtered list
                filterResults.count = filteredLocations.size();
                // A new list is built each time, so the full locations list is never modified.
                filterResults.values = filteredLocations;
            }

            return filterResults;
        }

        // Store the words in the character stream into an array of Strings and return it
        private String[] getSearchWords(CharSequence searchText) {
            // The default delimiters split on spaces, tabs, newlines, carriage returns and form
            // feeds. Punctuation stays inside words.
            StringTokenizer tokenizer = new StringTokenizer(searchText.toString());
            String[] searchWordsArray = new String[tokenizer.countTokens()];

            int i = 0;
            while (tokenizer.hasMoreTokens()) {
                searchWordsArray[i] = tokenizer.nextToken();
                i++;
            }

            return searchWordsArray;
        }

        // Reset the list and refresh so the view will show the changes made to the locations view
        @SuppressWarnings("unchecked")
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Refresh the list with the filtered data
            setFilteredLocations((List<LocationEntity>) results.values);

            // Notify the fact that we've changed the contents of the list so that it can be refreshed
            notifyDataSetChanged();
        }
    }

    private List<LocationEntity> getLocations() {
        return this.locations;
    }

    private void setLocations(final List<LocationEntity> locations) {
        this.locations = locations;
    }

    // Getters/setters for the filter operation
    public List<LocationEntity> getFilteredLocations() {
        return filteredLocations;
    }

    public void setFilteredLocations(final List<LocationEntity> searchFilteredLocations) {
        this.filteredLocations = searchFilteredLocations;
    }

    public LocationsFilter getLocationsFilter() {
        return locationsFilter;
    }

    public void setLocationsFilter(LocationsFilter locationsFilter) {
        this.locationsFilter = locationsFilter;
    }

    private LocationUtil getLocationUtil() { return locationUtil; }

    void setLocationUtil(LocationUtil locationUtil) { this.locationUtil = locationUtil; }

    private CalendarUtil getCalendarUtil() { return calendarUtil; }

    void setCalendarUtil(CalendarUtil calendarUtil) { this.calendarUtil = calendarUtil; }
}
