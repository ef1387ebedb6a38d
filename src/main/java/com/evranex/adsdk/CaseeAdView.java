/*
 * Shows one ad in a layout. Each constructor reads the site id and test flag from the app's
 * manifest meta-data into static fields, then starts a thread that calls AdFetcher.fetchAd and
 * posts the result back to the view's UI thread. There, show replaces the layout's children with
 * an AdViewGroup. The static getters hand those values and the device's build facts to other code
 * without needing a view instance.
 */
package com.evranex.adsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * CASEE ad banner: fetches an ad off the UI thread and shows it in an AdViewGroup. The site id
 * and the test flag come from the manifest's meta-data CASEE_SITE_ID and CASEE_TESTING.
 */
public class CaseeAdView extends RelativeLayout {

    /** Gives the device's location to send with each request, where the app hands one in. */
    public interface LocationProvider {
        String getLocation();
    }

    /**
     * Null until the app assigns one, and shared by every banner.
     */
    public static LocationProvider locProvider = null;

    /**
     * Static, so each new banner overwrites it and the last one built wins; it is null before any
     * banner has read the manifest, or when reading fails.
     */
    private static String siteId;

    private static boolean testing;

    public CaseeAdView(Context context) {
        this(context, null);
    }

    public CaseeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            siteId = info.metaData.getString("CASEE_SITE_ID");
            // getBoolean gives false when the testing key is absent.
            testing = info.metaData.getBoolean("CASEE_TESTING");
        } catch (Exception e) {
            // A manifest with no meta-data makes info.metaData null, so that case also lands here;
            // the fetch below still starts.
            Log.e("CASEE-AD", "Could not read CASEE meta-data from AndroidManifest.xml.", e);
        }
        new Thread() {
            public void run() {
                final Ad ad = AdFetcher.fetchAd(getContext(), CaseeAdView.this);
                // Views may only be changed on the UI thread, so the result is posted there rather
                // than shown from the fetch thread.
                post(new Runnable() {
                    public void run() {
                        show(ad);
                    }
                });
            }
        }.start();
    }

    private void show(Ad ad) {
        // With no ad, the banner keeps whatever it already shows.
        if (ad == null) {
            return;
        }
        AdViewGroup adViewGroup = new AdViewGroup(getContext(), ad);
        adViewGroup.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        // Clearing first keeps exactly one child, which the tests wait for.
        removeAllViews();
        addView(adViewGroup, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    public static boolean isTesting() {
        return testing;
    }

    public static String getSiteId() {
        return siteId;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBuildID() {
        return Build.ID;
    }
}
