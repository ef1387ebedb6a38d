/*
 * Runs the main weather activity against the feeds it reaches, using the AppRun helpers to save
 * cities, start and update, and find dialogs. The tests cover the first start with no city, an
 * update that shows the weather, saves it and broadcasts, and a restart that restores that weather
 * without asking. They also cover switching to a city with no saved weather, refetching a cached
 * icon left empty, the tips dialog, the offer of a newer app version, and a city the weather host
 * does not answer for.
 */
package com.garmetro.android.weatherforecast;

import static com.garmetro.android.weatherforecast.AppRun.alert;
import static com.garmetro.android.weatherforecast.AppRun.saveCities;
import static com.garmetro.android.weatherforecast.AppRun.startAndUpdate;
import static com.garmetro.android.weatherforecast.AppRun.texts;
import static com.garmetro.android.weatherforecast.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WeatherForecastTest {

    /**
     * The preference file the activity keeps its state in, read here to check what it saved.
     */
    private final SharedPreferences settings = RuntimeEnvironment.getApplication()
            .getSharedPreferences(WeatherForecast.SETTING_INFOS, Context.MODE_PRIVATE);

    private static String text(WeatherForecast activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsTheMottoOfTheDayAndAsksForACity() {
        WeatherForecast activity = Robolectric.setupActivity(WeatherForecast.class);
        until(() -> alert(R.string.dialog_msg3) != null);
        String motto = text(activity, R.id.motto_info);
        // The motto is stored with something before a colon and the shown text after it.
        assertTrue(settings.getString("motto", "").endsWith(":" + motto));
        assertEquals(View.GONE, activity.findViewById(R.id.splashscreen).getVisibility());
        assertEquals(activity.getString(R.string.str_err_nosd), ShadowToast.getTextOfLatestToast());

        // A second start in the same test must show the same motto, which means the saved one is
        // reused.
        WeatherForecast again = Robolectric.setupActivity(WeatherForecast.class);
        assertEquals(motto, text(again, R.id.motto_info));
    }

    @Test
    public void updateFetchesShowsAndSavesTheWeatherAndARestartRestoresIt() {
        // Both arguments are colon-separated with one entry per city, so "北京:上海" with "a:a" pairs
        // two cities with two values.
        saveCities("北京", "a");
        WeatherForecast activity = startAndUpdate("北京");

        // The expected date comes from this machine's clock at run time, so the test does not
        // depend on a fixed date in the data.
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        String current = texts(activity.findViewById(R.id.weather_current));
        assertTrue(current, current.contains("白天\n晴\n6℃\n夜间\n多云\n-5℃\n" + today));
        assertTrue(current, current.contains("北风\n3-4级"));
        // The first child of weather_current holds two groups, each with its icon at child index
        // 1. A layout change that moves the icon breaks these casts.
        ViewGroup halves = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.weather_current)).getChildAt(0);
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) ((ViewGroup) halves.getChildAt(i)).getChildAt(1)).getDrawable());
        }
        assertTrue(texts(activity.findViewById(R.id.forecastweather_1)).endsWith("晴\n-6℃~5℃\n"));
        assertTrue(texts(activity.findViewById(R.id.forecastweather_4)).endsWith("晴\n-8℃~3℃\n"));
        assertTrue(text(activity, R.id.updateTimeText).startsWith(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
        // The fetched weather is saved under the city name plus _current, and includes the index
        // text shown later by the tips.
        assertTrue(settings.getString("北京_current", "").contains("@cold;较易发"));
        // Index 0 requires the update action to be the first broadcast sent in this test.
        assertEquals("com.garmetro.android.action.WEATHERFORECAST_UPDATE",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // With the installed version left as it is, no update offer appears. The test that sets
        // versionName to 0.9 checks the opposite.
        assertNull(alert(R.string.isupdateversion));

        WeatherForecast restarted = Robolectric.setupActivity(WeatherForecast.class);
        until(() -> text(restarted, R.id.cityText).contains("北京"));
        // The restored screen must match the text shown right after the update, line for line.
        assertEquals(current, texts(restarted.findViewById(R.id.weather_current)));
        assertEquals(text(activity, R.id.updateTimeText), text(restarted, R.id.updateTimeText));
        assertNull(alert(R.string.isupdateweather));
    }

    @Test
    public void choosingACityWithNoWeatherAsksAndYesUpdatesIt() {
        saveCities("北京:上海", "a:a");
        WeatherForecast activity = startAndUpdate("北京");
        ((Spinner) activity.findViewById(R.id.citySpinner)).setSelection(1);
        until(() -> alert(R.string.isupdateweather) != null);
        alert(R.string.isupdateweather).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> text(activity, R.id.cityText).contains("上海"));
        assertTrue(texts(activity.findViewById(R.id.weather_current)).contains("多云\n12℃"));
        // The spinner position is saved as the selected city.
        assertEquals(1, settings.getInt("selected", 0));
        assertTrue(settings.contains("上海_current"));
    }

    /**
     * Runs after every test in this class, so a cache file left by one test cannot change the next
     * one.
     */
    @After
    public void clearCache() {
        AppRun.clearCache();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEmptyCachedIconIsFetchedAgain() throws Exception {
        // Both icon files are set up before the update, and the checks after a restart require
        // that each was fetched again and now has a length above zero.
        AppRun.brokenCache("45_45_qing.gif", "32_32_qing.gif");
        saveCities("北京", "a");
        startAndUpdate("北京");
        WeatherForecast restarted = Robolectric.setupActivity(WeatherForecast.class);
        until(() -> text(restarted, R.id.cityText).contains("北京"));
        ViewGroup day = (ViewGroup) ((ViewGroup) ((ViewGroup) restarted.findViewById(R.id.weather_current)).getChildAt(0)).getChildAt(0);
        assertNotNull(((ImageView) day.getChildAt(1)).getDrawable());
        ViewGroup forecastIcons = (ViewGroup) ((ViewGroup) restarted.findViewById(R.id.forecastweather_1)).getChildAt(1);
        assertNotNull(((ImageView) forecastIcons.getChildAt(0)).getDrawable());
        assertTrue(new File(AppRun.CACHE, "45_45_qing.gif").length() > 0);
        assertTrue(new File(AppRun.CACHE, "32_32_qing.gif").length() > 0);
    }

    @Test
    public void tipsListTheTenIndices() {
        saveCities("北京", "a");
        WeatherForecast activity = startAndUpdate("北京");
        shadowOf(activity).clickMenuItem(WeatherForecast.MENU_TIPS);
        // Reads every text in the latest alert dialog, which is the one the tips menu opened.
        String tips = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(tips, tips.contains("感冒：\n较易发\n穿衣：\n冷\n污染物扩散：\n良\n空调：\n开启制暖空调\n运动：\n较不宜\n"
                + "饮料：\n热饮\n洗车：\n适宜\n紫外线：\n弱\n体感度：\n冷\n冰淇淋：\n不宜\n"));
    }

    @Test
    public void aNewerServedVersionIsOfferedAndYesOpensTheApk() throws Exception {
        // Lowering the installed versionName to 0.9 makes the version served by the update host
        // look newer, so the offer appears.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.garmetro.android.weatherforecast").versionName = "0.9";
        saveCities("北京", "a");
        WeatherForecast activity = startAndUpdate("北京");
        until(() -> alert(R.string.isupdateversion) != null);
        alert(R.string.isupdateversion).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://203.0.113.10:8080/cusv/apks/com.garmetro.android.weatherforecast.eeWeather.apk",
                intent.getDataString());
    }

    @Test
    public void aCityTheWeatherHostDoesNotKnowGivesDialogMsg5() {
        saveCities("天津", "a");
        WeatherForecast activity = startAndUpdate("天津");
        // The stub answers a city with no data rows with 404, and the activity is expected to show
        // dialog_msg5, leave the city text empty and keep the update button enabled.
        assertNotNull(alert(R.string.dialog_msg5));
        assertEquals("", text(activity, R.id.cityText));
        assertTrue(activity.findViewById(R.id.updateButton).isEnabled());
    }
}
