/*
 * Robolectric tests of the ad banner. The first starts the main weather activity, finds its
 * banner, and waits until the fetched ad shows; it then clicks the ad and checks the opened page
 * and the click log. The second calls Ad.getAd directly, once with no answer and once with a
 * non-JSON one.
 */
package com.evranex.adsdk;

import static com.garmetro.android.weatherforecast.AppRun.texts;
import static com.garmetro.android.weatherforecast.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garmetro.android.weatherforecast.WeatherForecast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaseeAdTest {

    /** Where the stand-in platform logs the click notifications it receives. */
    private static final Path CLICKS = Paths.get("target", "ad-clicks.log");

    /**
     * Treats a missing log as empty so counting works before the first click, and rethrows
     * IOException unchecked so that until's lambda can call it.
     */
    private static List<String> clicks() {
        try {
            return Files.exists(CLICKS) ? Files.readAllLines(CLICKS, StandardCharsets.UTF_8) : Collections.<String>emptyList();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Searches the view tree depth-first and returns the first banner in child order, or null.
     */
    private static CaseeAdView banner(View view) {
        if (view instanceof CaseeAdView) {
            return (CaseeAdView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CaseeAdView found = banner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theMainScreenShowsTheFetchedAdAndAClickOpensItAndNotifiesThePlatform() {
        WeatherForecast activity = Robolectric.setupActivity(WeatherForecast.class);
        CaseeAdView banner = banner(activity.getWindow().getDecorView());
        // The ad arrives on a background thread and is posted, so the test polls instead of
        // asserting at once.
        until(() -> banner.getChildCount() == 1);
        assertEquals("冬季羽绒服五折起，点击抢购\nCASEE广告\n", texts(banner));

        // Counting first means the wait passes only on a new line, whatever earlier runs left in
        // the file.
        int before = clicks().size();
        banner.getChildAt(0).performClick();
        until(() -> clicks().size() > before);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The landing address, with the ad's ssq, sid, asq and aid filled in.
        assertEquals("http://wap.casee.cn/ad/landing?ssq=7&sid=WF0001&asq=3&aid=101", intent.getDataString());
        String click = clicks().get(clicks().size() - 1);
        // Passing the line as the message shows it when the check fails.
        assertTrue(click, click.startsWith("aid=101 did=") && click.endsWith("&pa=com.garmetro.android.weatherforecast"));
    }

    @Test
    public void noAnswerGivesTheLocalTestAdAndABadAnswerNoAd() {
        assertEquals("CASEE测试广告", Ad.getAd(RuntimeEnvironment.getApplication(), null).getText());
        // A parse failure is logged and gives null instead of throwing.
        assertNull(Ad.getAd(RuntimeEnvironment.getApplication(), "<html>503</html>"));
    }
}
