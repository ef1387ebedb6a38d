/*
 * Builds a vertical layout of a weather icon above a text block and fills both from either a
 * current or a forecast condition object. Each add method builds the icon address from the
 * condition's icon path, then downloads and scales the image through setRemoteImage and
 * Util.resizeBitmap. It then writes the condition's fields as lines of text. Only the constructor
 * taking an AttributeSet creates the two child views that the add methods write to.
 */
package com.garmetro.android.weatherforecast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmetro.android.weatherforecast.weather.WeatherCurrentCondition;
import com.garmetro.android.weatherforecast.weather.WeatherForecastCondition;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SingleWeatherInfoView extends LinearLayout {
    private ImageView myWeatherImageView = null;
    private TextView myTempTextView = null;
    
    public SingleWeatherInfoView(Context context) {
        super(context);
    }

    public SingleWeatherInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myWeatherImageView = new ImageView(context);
        myWeatherImageView.setPadding(0, 4, 0, 0);
        myTempTextView = new TextView(context);
        // The text size of 10 is in scaled pixels, while the padding values are plain pixels.
        myTempTextView.setTextSize(10.0f);
        myTempTextView.setTextColor(Color.BLACK);
        myTempTextView.setPadding(10, 0, 0, 0);
        this.setGravity(Gravity.LEFT);
        this.setPadding(5, 0, 5, 0);
        setOrientation(LinearLayout.VERTICAL);
        // Children are added in order, so the icon sits above the text.
        addView(myWeatherImageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(myTempTextView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    
    /**
     * The download runs on the calling thread, and a failure leaves the image unchanged and is
     * logged.
     */
    private void setRemoteImage(URL aURL, Integer width, Integer height) {
        // Get image
        InputStream is = null;
        BufferedInputStream bis = null;
     
        try {
            // openConnection alone does not contact the server; connect does, and getInputStream
            // then reads the response body.
            URLConnection conn = aURL.openConnection();
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            Bitmap bm = BitmapFactory.decodeStream(bis);

            Bitmap resizedBmp = Util.resizeBitmap(bm, width, height);
        
            myWeatherImageView.setImageBitmap(resizedBmp); 
        } catch (Exception e) {
            Log.w("WeatherForecast", "icon " + aURL, e);
        } finally {
            // Each stream is closed in its own try, so a failing close of one still closes the
            // other; errors from closing are dropped.
            if(bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
                
        }
    }

    public void addCurrentCondition(WeatherCurrentCondition aCurCondition)
    throws MalformedURLException {
        // The icon URL is a path appended to the host, so it must start with a slash. Only this
        // constructor can throw; download errors are logged.
        URL imgURL = new URL("http://www.google.com" + aCurCondition.getIconURL());
        // Current weather gets a 100 by 100 icon and three lines: the condition; then the
        // temperature, six spaces and the humidity; then the wind.
        setRemoteImage(imgURL, 100, 100);
        StringBuilder sb = new StringBuilder();
        sb.append(aCurCondition.getCondition()).append("\n");
        sb.append(aCurCondition.getTempCelcius() + "℃").append("      ");
        sb.append(aCurCondition.getHumidity()).append("\n");
        sb.append(aCurCondition.getWindCondition());

        myTempTextView.setText(sb.toString());
    }

    public void addFurtherCondition(WeatherForecastCondition aFurCondition)
    throws MalformedURLException {
        URL imgURL = new URL("http://www.google.com" + aFurCondition.getIconURL());
        // Forecast days get a smaller 70 by 70 icon and three lines: day, condition and range. A
        // minimum of 12 and a maximum of 20 reads 12/20℃.
        setRemoteImage(imgURL, 70, 70);
        StringBuilder sb = new StringBuilder();
        sb.append(aFurCondition.getDayofWeek()).append("\n");
        sb.append(aFurCondition.getCondition()).append("\n");
        sb.append(aFurCondition.getTempMinCelsius() + "/" + aFurCondition.getTempMaxCelsius() + "℃");

        myTempTextView.setText(sb.toString());
    }
}
