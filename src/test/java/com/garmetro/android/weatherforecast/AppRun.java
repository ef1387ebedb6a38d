package com.garmetro.android.weatherforecast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's threads and main looper run until a condition holds. */
public class AppRun {

    /** Where the views and the widget cache the weather icons. */
    static final File CACHE = new File("/sdcard/wzdx/weatherforecast/");

    /**
     * Up to 200 rounds 50 ms apart, about ten seconds. Each round first runs what other threads
     * posted to the main looper, so results handed to the UI thread become visible.
     */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The showing alert whose message is that string, or null. */
    static AlertDialog alert(int message) {
        // message is a string resource id, compared by its text.
        String text = RuntimeEnvironment.getApplication().getString(message);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.findViewById(android.R.id.message);
            // Only a dialog still showing counts, and one without a message view is skipped.
            if (dialog.isShowing() && view != null && text.equals(((TextView) view).getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Every text the view and its shown children show, a line each. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // A hidden view adds nothing, its children included.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // An empty text gives no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The city list as CitySet saves it. */
    static void saveCities(String cities, String codes) {
        // The same preferences and keys CitySet writes; commit stores them before the activity
        // under test reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(WeatherForecast.SETTING_INFOS, Context.MODE_PRIVATE)
                .edit().putString("cities", cities).putString("citiesCode", codes).commit();
    }

    /** Starts the app on its saved cities, answers "no" to the question about the first city's
     * missing weather, then presses the update button and waits for the weather. */
    static WeatherForecast startAndUpdate(String city) {
        WeatherForecast activity = Robolectric.setupActivity(WeatherForecast.class);
        until(() -> alert(R.string.isupdateweather) != null);
        // The neutral button is the "no" answer.
        alert(R.string.isupdateweather).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        activity.findViewById(R.id.updateButton).performClick();
        // Waits for the city name on screen or, when the update fails, the dialog_msg5 alert.
        until(() -> ((TextView) activity.findViewById(R.id.cityText)).getText().toString().contains(city) || alert(R.string.dialog_msg5) != null);
        return activity;
    }

    /** Mounts the SD card and leaves an empty cache file for each icon, as a failed write does. */
    static void brokenCache(String... icons) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CACHE.mkdirs();
        for (String icon : icons) {
            new File(CACHE, icon).createNewFile();
        }
    }

    static void clearCache() {
        // listFiles gives null when the folder doesn't exist, so there is nothing to delete.
        File[] files = CACHE.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
