/*
 * Opens an ad's link when its view is tapped and then reports the click to the ad platform.
 * onClick starts a background thread that first calls startIntent, which fills the placeholders in
 * the ad's URL and fires an ACTION_VIEW intent. Only if that intent starts does the thread POST
 * AdFetcher's form body to the ad's report URL over a connection from AdFetcher.getConnection.
 * Failures are logged and never thrown to the caller.
 */
package com.evranex.adsdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;

/**
 * CASEE Ad Click Listener
 * 
 */
class AdClickListener implements View.OnClickListener {

    Context context;
    Ad ad;
    
    AdClickListener(Context context, Ad ad) {
        this.context = context;
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        Log.i("CASEE-AD", "click ad.");
        // onClick runs on the UI thread, so the network work goes to a new untracked thread; each
        // tap starts another one.
        new Thread() {
            public void run() {
                boolean started = startIntent();
                try {
                    if (started) {
                        HttpURLConnection connection = null;
                        Writer writer = null;
                        try {
                            // getConnection returns null for a null report URL, so getOutputStream
                            // then throws and the outer catch only logs it.
                            connection = AdFetcher.getConnection(context, ad.getCaseeUrl());
                            OutputStream outputStream = connection.getOutputStream();
                            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
                            writer.write(AdFetcher.getPostString(context));
                            writer.flush();
                            // Reading the response code makes the POST complete; the response body
                            // is ignored.
                            connection.getResponseCode();
                        } finally {
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                        Log.d("CASEE-AD", "notify platform successfully: " + ad.getCaseeUrl());
                    }
                } catch (Exception e) {
                    Log.e("CASEE-AD", e.getMessage(), e);
                }
            }
        }.start();
    }
    
    private boolean startIntent() {
        boolean result = true;
        String fullUrl = "";
        try {
            fullUrl = ad.getUrl();
            if (fullUrl != null && !"".equals(fullUrl)) {
                fullUrl = fullUrl.replace("$(ssq)", ad.getSsq());
                fullUrl = fullUrl.replace("$(sid)", ad.getSid());
                fullUrl = fullUrl.replace("$(asq)", ad.getAsq());
                fullUrl = fullUrl.replace("$(aid)", ad.getAid());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
            // NEW_TASK is required because the context may not be an Activity, and starting an
            // activity from such a context needs it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("CASEE-AD", "open new activity error:" + ad.getUrl(), e);
            // Any failure, including a getter returning null into replace, makes the caller skip
            // the click report.
            result = false;
        }
        return result;
    }

}
