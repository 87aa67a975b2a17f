/*
 * Checks the buttons on ATM rows of the launched MainActivity: the favorite toggle and whether its
 * mark survives a rebuilt list and a fresh launch, the directions intent, and the event an image
 * tap posts on the application's Rx bus. Rows are bound anew through the list adapter, so each
 * check reads what the app kept.
 */
package com.obtebex.cuae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obtebex.cuae.dagger.ComponentHolder;
import com.obtebex.cuae.ui.MainActivity;
import com.obtebex.cuae.ui.plugin.locations.ATMLocationClickedEvent;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtmActionsTest {
    @Test
    public void favoriteButtonMarksTheAtmForNewListsAndClearsIt() {
        MainActivity activity = Screens.launch();
        View favorite = Screens.row(activity, 0).findViewById(R.id.favorite_button);
        assertFalse(favorite.isActivated());

        favorite.performClick();
        assertTrue(favorite.isActivated());

        Screens.click(activity, R.id.atm_button);
        // A freshly bound row is needed here, because the old view keeps its own activated flag;
        // only a new binding shows what the app stored.
        View again = Screens.row(activity, 0).findViewById(R.id.favorite_button);
        assertTrue(again.isActivated());
        assertFalse(Screens.row(activity, 1).findViewById(R.id.favorite_button).isActivated());

        again.performClick();
        assertFalse(again.isActivated());
        assertFalse(Screens.row(Screens.launch(), 0).findViewById(R.id.favorite_button).isActivated());
    }

    @Test
    public void directionsButtonStartsDrivingDirectionsToTheAtm() {
        MainActivity activity = Screens.launch();
        Screens.row(activity, 1).findViewById(R.id.directions_button).performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("google.navigation:q=39.79,-89.7&mode=d", intent.getDataString());
    }

    @Test
    public void imageTapSendsTheAtmsStreetOnTheBus() {
        MainActivity activity = Screens.launch();
        // Subscribing before the tap lets the observer record the event, and it sees every bus
        // value, so a count of one means the tap posted exactly once.
        TestObserver<Object> subscriber = ComponentHolder.getInstance().getApplicationComponent()
                .rxBusUtil().toObservable().test();

        Screens.row(activity, 0).findViewById(R.id.location_image).performClick();

        subscriber.assertValueCount(1);
        assertEquals("100 N Main St", ((ATMLocationClickedEvent) subscriber.values().get(0)).getStreet());
    }
}
