/*
 * Requests one ad from the ad platform over HTTP and builds the identifying form body sent with
 * both ad requests and click reports. fetchAd adds the test flag and site id to the request URL,
 * POSTs getPostString's body through getConnection, reads the whole response into one string and
 * hands it to Ad.getAd. getConnection attaches the cookie from getCookie, which is cached in a
 * static field and kept in a private app file. getDeviceId also caches its result in a static
 * field. With DEBUG set, no network call is made and Ad.getAd receives null.
 */
package com.evranex.adsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Ad Fetcher
 * - Request ad from CASEE AD Platform
 *
 */
public class AdFetcher {

    /**
     * The URL ends at "m=" so fetchAd's next append supplies that parameter's value, either "test"
     * or nothing.
     */
    private static final String CASEE_REQUESTURL = "http://wap.casee.cn/mo/SiteAd.ad?b=1&m=";
    
    private static String deviceId;
    
    private static String cookie;
    
    /**
     * When true, fetchAd builds an ad from null input instead of contacting the platform.
     */
    static boolean DEBUG = false;
    
    public static Ad fetchAd(Context context, CaseeAdView cav) {
        Ad ad = null;
        if (DEBUG) {
            ad = Ad.getAd(context, null);
        } else {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(CASEE_REQUESTURL);
                // In testing mode with site id 42 the URL ends "m=test&s=42"; otherwise it ends
                // "m=&s=42".
                if (CaseeAdView.isTesting()) {
                    sb.append("test");
                }
                sb.append("&s=");
                sb.append(CaseeAdView.getSiteId());
                Log.d("CASEE-AD", "get ad from: " + sb);
                HttpURLConnection connection = null;
                Writer writer = null;
                
                try {
                    connection = getConnection(context, sb.toString());
                    OutputStream outputStream = connection.getOutputStream();
                    writer = new BufferedWriter(new OutputStreamWriter(outputStream));
                    writer.write(getPostString(context));
                    writer.flush();
                    // Opening the input stream sends the request; the loop joins lines without
                    // separators, so line breaks in the response are dropped.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    try {
                        StringBuilder rsb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            rsb.append(line);
                        }
                        String jsonString = rsb.toString();
                        ad = Ad.getAd(context, jsonString);
                    } finally {
                        reader.close();
                    }
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and fetchAd returns null.
                Log.e("CASEE-AD", e.getMessage(), e);
            }
        }
        return ad;
    }
    
    /**
     * Returns null for a null URL or when opening fails, so callers see the failure on their first
     * use of the connection.
     */
    public static HttpURLConnection getConnection(Context context, String caseeUrl) {
        HttpURLConnection connection = null;
        if (caseeUrl == null) {
            return connection;
        }
        try {
            URL url = new URL(caseeUrl);
            connection = (HttpURLConnection) url.openConnection();
            // POST with output enabled is needed because both callers write the form body before
            // reading.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("User-Agent", "Android-CASEE-ADSDK");
            connection.setRequestProperty("Cookie", getCookie(context));
            // Connect and read each give up after 5000 ms.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
        } catch (Exception e) {
            Log.e("CASEE-AD", e.getMessage(), e);
        }
        return connection;
    }
    
    /**
     * Builds fields in a fixed order, for example "did=ID&ll=&v=1.1&osv=...&pa=PACKAGE"; "ll"
     * stays empty when no location provider is set.
     */
    static String getPostString(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("did=");
        sb.append(getDeviceId(context));
        sb.append("&ll=");
        if (CaseeAdView.locProvider != null) {
            sb.append(CaseeAdView.locProvider.getLocation());
        }
        sb.append("&v=");
        sb.append("1.1");
        sb.append("&osv=");
        sb.append(CaseeAdView.getSysVersion());
        sb.append("&ml=");
        sb.append(CaseeAdView.getModel());
        sb.append("&bid=");
        sb.append(CaseeAdView.getBuildID());
        sb.append("&nt=");
        sb.append(getNetworkType(context));
        sb.append("&pa=");
        sb.append(context.getPackageName());
        return sb.toString();
    }
    
    /**
     * Returns an empty string when the network-state permission is missing, no connectivity
     * service exists or no network is active; otherwise the type name such as "WIFI" or "MOBILE".
     */
    static String getNetworkType(Context context) {
        String nt = "";
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null) {
                return nt;
            }
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return nt;
            }
            nt = networkInfo.getTypeName();
        }
        return nt;
    }
    
    /**
     * Tries the subscriber ID when READ_PHONE_STATE is granted, then ANDROID_ID, then the empty
     * string; a non-empty result is cached and reused without further queries.
     */
    public static String getDeviceId(Context context) {
        if (deviceId == null || "".equals(deviceId)) {
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getSubscriberId();
            }
        }
        if (deviceId == null || "".equals(deviceId)) {
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (deviceId == null) {
            deviceId = "";
        }
        // After the null check above, only the empty case can reach the warning.
        if (deviceId == null || "".equals(deviceId)) {
            Log.w("CASEE-AD", "cannot get device id.");
        }
        return deviceId;
    }

    /**
     * Reads a cookie of up to 255 chars from the app file with one read call; if none is found,
     * creates one from the current time and writes it back. An empty file makes read return -1,
     * the String constructor throws, the catch swallows it, and a new cookie replaces the file.
     */
    public static String getCookie(Context context) {
        if (cookie == null || "".equals(cookie)) {
            String cookie_file = "casee_cookie.txt";
            FileInputStream fis = null;
            InputStreamReader isr = null;
            char[] inputBuffer = new char[255];
            try {
                fis = context.openFileInput(cookie_file);
                isr = new InputStreamReader(fis);
                int readLength = isr.read(inputBuffer);
                cookie = new String(inputBuffer, 0, readLength);
            } catch (Exception e) {
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            FileOutputStream fos = null;
            OutputStreamWriter osw = null;
            try {
                try {
                    if (cookie == null || "".equals(cookie)) {
                        // At time 1000 ms this gives "caseeuid=1000; Path=/".
                        cookie = "caseeuid=" + System.currentTimeMillis() + "; Path=/";
                        fos = context.openFileOutput(cookie_file, Context.MODE_PRIVATE);
                        osw = new OutputStreamWriter(fos);
                        osw.write(cookie);
                        osw.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                    if (osw != null) {
                        osw.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cookie;
    }
    
}
