/*
 * Drives the news screens. NewsList opens on the feed whose position is saved under newsselected,
 * and loads again when the spinner changes or the refresh menu is used. A feed that cannot be read
 * leaves the list empty and sets an error title. Clicking an item starts ShowNewDescription with
 * the intent NewsList built, and that screen's menu, touch moves and back key are checked against
 * the items, the web view's loaded links and its history.
 */
package com.garmetro.android.weatherforecast;

import static com.garmetro.android.weatherforecast.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The same preference file NewsList reads and writes, so a value put here before setupActivity
     * picks the starting feed, and a spinner change can be read back here.
     */
    private final SharedPreferences settings = RuntimeEnvironment.getApplication()
            .getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);

    /**
     * Reads one column of row i by its key; this only works while the adapter's items are Maps.
     */
    private static String row(ListView list, int i, String key) {
        return (String) ((Map<?, ?>) list.getAdapter().getItem(i)).get(key);
    }

    /**
     * Passes AppRun.until a condition on the adapter and then returns the adapter. Giving the
     * previous adapter means the list must hold a different adapter object, so a reload with the
     * same rows still counts; giving null accepts the first adapter set.
     */
    private static ListAdapter loaded(ListView list, ListAdapter before) {
        until(() -> list.getAdapter() != null && list.getAdapter() != before);
        return list.getAdapter();
    }

    @Test
    public void listsTheSavedCategoryAndLoadsAnotherAndRefreshes() {
        // commit writes the position synchronously, before the activity is created.
        settings.edit().putInt("newsselected", 3).commit();
        NewsList activity = Robolectric.setupActivity(NewsList.class);
        ListView list = (ListView) activity.findViewById(R.id.itemlist);
        ListAdapter sports = loaded(list, null);
        assertEquals("联赛冬歇期开始", row(list, 0, "title"));
        assertEquals("Sat, 12 Dec 2026 08:00:00 +0800", row(list, 0, "pubdate"));

        ((Spinner) activity.findViewById(R.id.newsSpinner)).setSelection(4);
        ListAdapter military = loaded(list, sports);
        assertEquals("海军舰艇编队完成远海训练", row(list, 0, "title"));
        assertEquals(4, settings.getInt("newsselected", 0));

        // A refresh keeps the same category, so the wait below only ends if the refresh installs a
        // new adapter object.
        shadowOf(activity).clickMenuItem(NewsList.MENU_REFRESH);
        loaded(list, military);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aFeedThatCannotBeReadSetsTheTitle() {
        NewsList activity = Robolectric.setupActivity(NewsList.class);
        ListView list = (ListView) activity.findViewById(R.id.itemlist);
        loaded(list, null);
        String port = System.getProperty("http.proxyPort");
        // The test expects nothing to answer on port 1, so the refresh's feed read fails; finally
        // puts the old port back for the later tests in this JVM.
        System.setProperty("http.proxyPort", "1");
        try {
            shadowOf(activity).clickMenuItem(NewsList.MENU_REFRESH);
            until(() -> "访问的RSS无效".equals(activity.getTitle().toString()));
            assertEquals(0, list.getCount());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void anItemShowsAndStepsThroughTheFeedAndLoadsItsLink() {
        NewsList list = Robolectric.setupActivity(NewsList.class);
        ListView items = (ListView) list.findViewById(R.id.itemlist);
        loaded(items, null);
        // Waits for three child views so that position 1 has a view before performItemClick uses
        // it.
        until(() -> items.getChildCount() == 3);
        shadowOf(items).performItemClick(1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowNewDescription.class.getName(), intent.getComponent().getClassName());

        // Built with the captured intent so that whatever NewsList put in it reaches the
        // description screen.
        ShowNewDescription activity = Robolectric.buildActivity(ShowNewDescription.class, intent).setup().get();
        TextView content = (TextView) activity.findViewById(R.id.content);
        assertEquals("多地启动冬季供暖\n\nSat, 12 Dec 2026 09:00:00 +0800\n\n北方城市陆续进入供暖季，供热部门加强管网巡检。",
                content.getText().toString());
        shadowOf(activity).clickMenuItem(ShowNewDescription.MENU_NEXT);
        shadowOf(activity).clickMenuItem(ShowNewDescription.MENU_NEXT);
        assertEquals("春运火车票开始预售", content.getText().toString().split("\n")[0]);
        shadowOf(activity).clickMenuItem(ShowNewDescription.MENU_SHOW_DESCRIPTION);
        WebView web = (WebView) activity.findViewById(R.id.myWebView);
        assertEquals("http://news.sohu.com/20261212/guonei3.shtml", shadowOf(web).getLastLoadedUrl());

        // Each swipe is an ACTION_DOWN then an ACTION_UP at the same height. Three 40-pixel moves
        // toward smaller x and one back are asserted to step between items, while the 10-pixel
        // move below is asserted to load the shown item's link.
        swipe(activity, 140, 100);
        swipe(activity, 140, 100);
        swipe(activity, 140, 100);
        assertEquals("全国大部地区迎来降温", content.getText().toString().split("\n")[0]);
        swipe(activity, 100, 140);
        assertEquals("多地启动冬季供暖", content.getText().toString().split("\n")[0]);
        swipe(activity, 100, 110);
        assertEquals("http://news.sohu.com/20261212/guonei2.shtml", shadowOf(web).getLastLoadedUrl());

        // the web view's history holds the two pages it loaded
        shadowOf(web).pushEntryToHistory("http://news.sohu.com/20261212/guonei3.shtml");
        shadowOf(web).pushEntryToHistory("http://news.sohu.com/20261212/guonei2.shtml");
        // With history to go back to, the back key is asserted to call goBack once and to leave
        // the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    private static void swipe(ShowNewDescription activity, float from, float to) {
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 200, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 200, 0));
    }
}
