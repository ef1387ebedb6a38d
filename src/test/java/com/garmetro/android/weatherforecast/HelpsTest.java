/*
 * Robolectric test of the help screen. Its upgrade button must open the help web page with
 * ACTION_VIEW, and its menu must start the city list screen or finish the activity.
 */
package com.garmetro.android.weatherforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpsTest {

    @Test
    public void upgradeOpensTheHelpPageAndTheMenuOpensCitiesOrGoesBack() {
        Helps activity = Robolectric.setupActivity(Helps.class);
        activity.findViewById(R.id.upverButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://203.0.113.10:8080/cusv/weatherforecast.html", intent.getDataString());

        shadowOf(activity).clickMenuItem(Helps.MENU_CITY_SET);
        // getNextStartedActivity takes each started intent in turn, so this reads the one after
        // the upgrade page.
        assertEquals(CitySet.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(Helps.MENU_MAIN_BACK);
        assertTrue(activity.isFinishing());
    }
}
