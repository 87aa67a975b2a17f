/*
 * Robolectric smoke test that launches MainActivity, walks its view tree to collect the visible
 * text and prints it. It then checks that the manifest's CuaeApplication ran and that the ATM list
 * shows a known ATM name and its city line.
 */
package com.obtebex.cuae;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtebex.cuae.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the launcher activity through the manifest's Application and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsTheAtmList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued on the main looper, such as the pending fragment commit, so the
        // list is on screen before the tree is read.
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder();
        collectShownText(activity.getWindow().getDecorView(), screen);
        System.out.println("Screen of " + RuntimeEnvironment.getApplication().getClass().getSimpleName() + ":\n" + screen);

        assertTrue(RuntimeEnvironment.getApplication() instanceof CuaeApplication);
        assertTrue(screen.toString().contains("Main Street ATM"));
        assertTrue(screen.toString().contains("Springfield, IL 62701"));
    }

    private static void collectShownText(View view, StringBuilder screen) {
        // isShown needs this view and every ancestor to be visible, so hidden rows and containers
        // add nothing.
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText();
            // An empty field contributes its hint in brackets, or "[null]" when it has none.
            screen.append(text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]").append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectShownText(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
