/*
 * Builds the list screen for one LocationType. onCreate fills the injected helpers from the app
 * component, and onCreateLayout loads the locations, wires them into a LocationsListAdapter, and
 * hooks up the filter field and the two ways into LocationsMapFragment. The type travels only in
 * the fragment arguments, which newInstance sets.
 */
package com.obtebex.cuae.ui.plugin.locations;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obtebex.android.util.BundleChecker;
import com.obtebex.cuae.R;
import com.obtebex.cuae.adapter.LocationsListAdapter;
import com.obtebex.cuae.dagger.ComponentHolder;
import com.obtebex.cuae.db.creditunion.locations.LocationEntity;
import com.obtebex.cuae.model.LocationType;
import com.obtebex.cuae.processor.LocationProcessor;
import com.obtebex.cuae.ui.base.BaseFragment;
import com.obtebex.cuae.util.CalendarUtil;
import com.obtebex.cuae.util.LocationUtil;

import java.util.List;

import javax.inject.Inject;

/**
 * The list of the locations of one type, narrowed by the words typed into the filter field. A row
 * opens the map of that location; the map button opens the map around the user.
 */
public class BaseLocationsListFragment extends BaseFragment {
    public static final String TITLE = "Locations Screen";
    /**
     * Key shared by newInstance and getLocationType; LocationsMapFragment keeps its own key with
     * the same value.
     */
    public static final String ARG_TYPE = "type";

    /**
     * Filled by inject(this) in onCreate; Dagger field injection needs these fields to be
     * non-private.
     */
    @Inject
    LocationProcessor locationProcessor;

    @Inject
    LocationUtil locationUtil;

    @Inject
    CalendarUtil calendarUtil;

    public static BaseLocationsListFragment newInstance(LocationType type) {
        BaseLocationsListFragment fragment = new BaseLocationsListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_TYPE, type);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateLayout, which uses all three injected fields; the lifecycle
        // calls onCreate first.
        ComponentHolder.getInstance().getApplicationComponent().inject(this);
    }

    public LocationType getLocationType() {
        // Null when the fragment has no arguments, as when it was not made by newInstance.
        return BundleChecker.getExtra(ARG_TYPE, getArguments());
    }

    @Override public View onCreateLayout(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_locations_list, container, false);
        rootView.setBackgroundColor(getTheme().getBackgroundColor());

        // Reread from the raw file each time the view is built, including on return from the map
        // through the back stack; on a read error the list is simply empty.
        List<LocationEntity> locations = locationProcessor.getLocations(getLocationType(), getActivity());
        // Anything but ATM, null included, gets the branch row layout.
        int layoutId = getLocationType() == LocationType.ATM ? R.layout.item_atm_location : R.layout.item_branch_location;
        LocationsListAdapter adapter = new LocationsListAdapter(locations, locationUtil, calendarUtil, getTheme(), getContext(), layoutId);

        ListView listView = rootView.findViewById(R.id.locations_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> showMap(adapter.getItem(position)));
        // Passing null asks showMap for the map around the user instead of one location.
        rootView.findViewById(R.id.map_button).setOnClickListener(v -> showMap(null));

        EditText filterText = rootView.findViewById(R.id.filter_text);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Each text change starts a new filter pass; Android's Filter runs it off the main
                // thread and posts the results back.
                adapter.getFilter().filter(text);
            }

            @Override public void afterTextChanged(Editable text) {
            }
        });

        return rootView;
    }

    /**
     * Opens the map of the given location, or around the user when it is null.
     */
    private void showMap(LocationEntity location) {
        LocationsMapFragment mapFragment = LocationsMapFragment.newInstance(getLocationType(), location);
        mapFragment.setLocationsListFragment(this);

        // getId() is the container this list sits in, so the map takes its place; the back stack
        // entry lets Back bring the list back.
        getParentFragmentManager().beginTransaction()
                .replace(getId(), mapFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override public String getAnalyticsTitle() {
        return TITLE;
    }
}
