/*
 * Hosts the location list in a single container and swaps in a fresh list fragment for the chosen
 * type on each button tap.
 */
package com.obtebex.cuae.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.obtebex.cuae.R;
import com.obtebex.cuae.model.LocationType;
import com.obtebex.cuae.ui.plugin.locations.BaseLocationsListFragment;

/**
 * Shows the ATM list first; the two buttons switch between the ATM and the branch list.
 */
public class MainActivity extends FragmentActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.atm_button).setOnClickListener(v -> showLocations(LocationType.ATM));
        findViewById(R.id.branch_button).setOnClickListener(v -> showLocations(LocationType.BRANCH));

        // Only on a fresh start: after recreation the FragmentManager restores the last list, and
        // adding one here would replace it.
        if (savedInstanceState == null) {
            showLocations(LocationType.ATM);
        }
    }

    private void showLocations(LocationType type) {
        // Uses replace without addToBackStack, so Back leaves the activity rather than undoing a
        // switch.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, BaseLocationsListFragment.newInstance(type))
                .commit();
    }
}
