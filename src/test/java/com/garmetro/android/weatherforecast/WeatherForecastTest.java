package com.garmetro.android.weatherforecast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherForecastTest {

    @Test
    public void firstStartWithNoCityAsksForOne() {
        WeatherForecast activity = Robolectric.setupActivity(WeatherForecast.class);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_msg3),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
