package com.evranex.adsdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

/**
 * An ad from the CASEE AD Platform, read from its JSON answer:
 * {"text", "caseeText", "url" (with $(ssq), $(sid), $(asq), $(aid) in it), "caseeUrl" (the click
 * notification), "ssq", "sid", "asq", "aid", "icon" (the icon image's address)}.
 */
public class Ad {

    /** The local ad that DEBUG shows instead of asking the platform. */
    private static final String TEST_AD = "{\"text\":\"CASEE测试广告\",\"caseeText\":\"CASEE\","
            + "\"url\":\"http://wap.casee.cn/\"}";

    private String text;
    private String caseeText;
    private String url;
    private String caseeUrl;
    private String ssq;
    private String sid;
    private String asq;
    private String aid;
    private Drawable icon;

    /** The ad of the platform's answer json, the local test ad when json is null, else null. */
    static Ad getAd(Context context, String json) {
        Ad ad = new Ad();
        try {
            // A null json shows the local test ad; a json that is not a JSON object fails here and
            // yields null.
            JSONObject o = new JSONObject(json == null ? TEST_AD : json);
            // getString throws when "text" is missing, so an answer without text gives no ad,
            // while every other missing field reads as "".
            ad.text = o.getString("text");
            ad.caseeText = o.optString("caseeText");
            ad.url = o.optString("url");
            // A missing caseeUrl stays null rather than "", so a caller can tell there is no click
            // notification to send.
            ad.caseeUrl = o.optString("caseeUrl", null);
            ad.ssq = o.optString("ssq");
            ad.sid = o.optString("sid");
            ad.asq = o.optString("asq");
            ad.aid = o.optString("aid");
            String iconUrl = o.optString("icon");
            if (!"".equals(iconUrl)) {
                // The icon is downloaded here on the calling thread, so getAd must not run on the
                // UI thread.
                InputStream is = new URL(iconUrl).openStream();
                try {
                    ad.icon = Drawable.createFromStream(is, "icon");
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            // Any failure, including an icon that can't be fetched, drops the whole ad.
            Log.e("CASEE-AD", "bad ad: " + json, e);
            return null;
        }
        return ad;
    }

    public String getText() { return text; }
    public String getCaseeText() { return caseeText; }
    public String getUrl() { return url; }
    public String getCaseeUrl() { return caseeUrl; }
    public String getSsq() { return ssq; }
    public String getSid() { return sid; }
    public String getAsq() { return asq; }
    public String getAid() { return aid; }
    public Drawable getIcon() { return icon; }
}
