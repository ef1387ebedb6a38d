/*
 * Checks the home-screen widget against the app. After the activity switches city and updates, the
 * next service start it queued is run by hand and must fill the widget with that city's weather
 * and icons, and a tap on the widget must start the main activity. A second test leaves a cached
 * icon empty and requires the service to fetch it again. ProviderUpdates stands in for the home
 * screen's delivery of provider-wide updates.
 */
package com.garmetro.android.weatherforecast;

import static com.garmetro.android.weatherforecast.AppRun.alert;
import static com.garmetro.android.weatherforecast.AppRun.saveCities;
import static com.garmetro.android.weatherforecast.AppRun.startAndUpdate;
import static com.garmetro.android.weatherforecast.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Config installs ProviderUpdates for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {

    /** The home screen's part: an update for the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Turns an update for the whole provider into the overload that takes widget ids,
            // using the ids of the widgets created through this shadow.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void theAppsBroadcastShowsTheSelectedCitysWeatherAndATapOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherForecastWidget.class, R.layout.currentweather);
        // Drains every service start queued so far, so the one read after the city change is the
        // start that change caused.
        while (shadowOf(app).getNextStartedService() != null) {
            // the widget's first update, before any weather is saved
        }
        saveCities("北京:上海", "a:a");
        WeatherForecast activity = startAndUpdate("北京");
        ((Spinner) activity.findViewById(R.id.citySpinner)).setSelection(1);
        until(() -> alert(R.string.isupdateweather) != null);
        alert(R.string.isupdateweather).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> ((TextView) activity.findViewById(R.id.cityText)).getText().toString().contains("上海"));

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WeatherForecastWidget.UpdateService.class.getName(), service.getComponent().getClassName());
        // The started service is only recorded, so it is built and run here with flags 0 and start
        // id 1.
        Robolectric.buildService(WeatherForecastWidget.UpdateService.class, service).create().startCommand(0, 1);

        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        // The 13 characters are the two-character city name, five spaces and the six-character
        // MM月dd日 date (2 + 5 + 6).
        assertEquals("上海     " + new SimpleDateFormat("MM月dd日").format(new Date()),
                ((TextView) widget.findViewById(R.id.datelocation)).getText().toString().substring(0, 13));
        assertEquals("多云转小雨", ((TextView) widget.findViewById(R.id.condition)).getText().toString());
        assertEquals("6℃~12℃", ((TextView) widget.findViewById(R.id.temperature)).getText().toString());
        assertNotNull(((ImageView) widget.findViewById(R.id.dayiv)).getDrawable());
        assertNotNull(((ImageView) widget.findViewById(R.id.nightiv)).getDrawable());

        // The assertion requires a tap on weatherln to start the main activity.
        widget.findViewById(R.id.weatherln).performClick();
        assertEquals(WeatherForecast.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @After
    public void clearCache() {
        AppRun.clearCache();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEmptyCachedIconIsFetchedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherForecastWidget.class, R.layout.currentweather);
        saveCities("北京", "a");
        startAndUpdate("北京");
        AppRun.brokenCache("45_45_qing.gif");
        // The service runs twice, and the checks below are made only after the second run.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildService(WeatherForecastWidget.UpdateService.class).create().startCommand(0, 1);
        }
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertNotNull(((ImageView) widget.findViewById(R.id.dayiv)).getDrawable());
        assertTrue(new File(AppRun.CACHE, "45_45_qing.gif").length() > 0);
    }
}
