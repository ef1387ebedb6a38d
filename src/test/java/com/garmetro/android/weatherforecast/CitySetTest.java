/*
 * Drives the city list screen through its add and delete menu items and checks what it saves to
 * shared preferences. The first test then checks that the main screen's spinner lists the saved
 * cities. The second test checks three refusals, each shown as an alert that the test waits for
 * with until.
 */
package com.garmetro.android.weatherforecast;

import static com.garmetro.android.weatherforecast.AppRun.alert;
import static com.garmetro.android.weatherforecast.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CitySetTest {

    /**
     * The same preferences file that CitySet writes, read back after each action.
     */
    private final SharedPreferences settings = RuntimeEnvironment.getApplication()
            .getSharedPreferences(CitySet.SETTING_INFOS, Context.MODE_PRIVATE);

    /**
     * Types the name into the field, then fires the add menu item, as a user would.
     */
    private static void add(CitySet activity, String city) {
        ((AutoCompleteTextView) activity.findViewById(R.id.cityAutoCompleteTextView)).setText(city);
        shadowOf(activity).clickMenuItem(CitySet.MENU_CITY_ADD);
    }

    @Test
    public void addsCitiesOfTheArraysAndDeletesTheCheckedOne() {
        CitySet activity = Robolectric.setupActivity(CitySet.class);
        add(activity, "杭州");
        add(activity, "乌鲁木齐");
        assertEquals("杭州:乌鲁木齐", settings.getString("cities", ""));
        // Names and codes are joined with ":" in the order added, and every code is "a".
        assertEquals("a:a", settings.getString("citiesCode", ""));
        ListView list = (ListView) activity.findViewById(R.id.city_list);
        assertEquals(2, list.getAdapter().getCount());

        // Rows are laid out asynchronously, and the click below needs them.
        until(() -> list.getChildCount() == 2);
        shadowOf(list).performItemClick(0);
        // Deletes the checked first row and leaves the second city alone.
        shadowOf(activity).clickMenuItem(CitySet.MENU_CITY_DELETE);
        assertEquals("乌鲁木齐", settings.getString("cities", ""));
        assertEquals(1, list.getAdapter().getCount());

        // Started after the edits, the main screen reads the saved list.
        WeatherForecast main = Robolectric.setupActivity(WeatherForecast.class);
        Spinner spinner = (Spinner) main.findViewById(R.id.citySpinner);
        assertEquals(1, spinner.getAdapter().getCount());
        assertEquals("乌鲁木齐", spinner.getAdapter().getItem(0));
    }

    @Test
    public void refusesOtherNamesAndCitiesAlreadySavedAndADeleteWithNoneChecked() {
        // touched with a finger: no row is selected, so none is checked
        new Instrumentation().setInTouchMode(true);
        CitySet activity = Robolectric.setupActivity(CitySet.class);
        add(activity, "纽约");
        // dialog_msg1 is the alert for a name CitySet refuses; nothing is saved.
        until(() -> alert(R.string.dialog_msg1) != null);
        add(activity, "成都");
        add(activity, "成都");
        // A second add of the same name gives dialog_msg4 and no duplicate.
        until(() -> alert(R.string.dialog_msg4) != null);
        add(activity, "杭州");
        ListView list = (ListView) activity.findViewById(R.id.city_list);
        until(() -> list.getChildCount() == 2);
        shadowOf(list).performItemClick(0);
        shadowOf(activity).clickMenuItem(CitySet.MENU_CITY_DELETE);
        // Read with a default of 0, so this holds whether the key was rewritten to 0 or is absent.
        assertEquals(0, settings.getInt("selected", 0));
        // the checked row is gone: a second delete has none checked
        shadowOf(activity).clickMenuItem(CitySet.MENU_CITY_DELETE);
        until(() -> alert(R.string.dialog_msg2) != null);
        // Only the deleted first city is gone.
        assertEquals("杭州", settings.getString("cities", ""));
    }
}
