/*
 * Shows one day of a forecast as a day label, up to two condition icons side by side, and a text
 * line of conditions and temperatures. The two-argument constructor builds the nested layouts, and
 * addForecastCondition fills them from a WeatherForecastCondition. Each icon URL is rewritten,
 * then setRemoteImage either downloads it or decodes a cached copy from external storage.
 * Downloads are cached as JPEG with fully transparent pixels turned white. When a cached file is
 * loaded, setAlpha makes pixels of one exact colour transparent again.
 */
package com.garmetro.android.weatherforecast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmetro.android.weatherforecast.weather.WeatherForecastCondition;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A vertical stack of the red day text, a horizontal row holding the two icon views, and the black
 * info text, in that order.
 */
public class ForecastWeatherInfoView extends LinearLayout {
	private TextView myDayTextView = null;
	private ImageView myWeatherImageView1 = null;
	private ImageView myWeatherImageView2 = null;
	private TextView myWeatherInfoView = null;
	private LinearLayout myLinearLayout = null;
	/**
	 * Cache directory for icons; each cache file name is derived from the icon URL in
	 * setRemoteImage.
	 */
	private String strSDFilePath = "/sdcard/wzdx/weatherforecast/";
	/**
	 * Prefix removed from an icon URL before its remaining slashes become underscores in the cache
	 * file name.
	 */
	private String picReplace = "http://www.sinaimg.cn/dy/weather/images/yb2/";
	/**
	 * addForecastCondition replaces this URL part with picPlaceReplace in every icon URL before
	 * fetching.
	 */
	private String picPlaceTarget = "http://php.weather.sina.com.cn/images/yb3/78_78/";
	private String picPlaceReplace = "http://www.sinaimg.cn/dy/weather/images/yb2/32_32/";

	/**
	 * Creates no child views and leaves every child field null; only the two-argument constructor
	 * builds the layout.
	 */
	public ForecastWeatherInfoView(Context context) {
		super(context);
	}
	public ForecastWeatherInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myLinearLayout = new LinearLayout(context);
		myWeatherImageView1 = new ImageView(context);
		myWeatherImageView1.setPadding(0, 4, 0, 0);
		myWeatherImageView2 = new ImageView(context);
		myWeatherImageView2.setPadding(0, 4, 0, 0);
		myWeatherInfoView = new TextView(context);
		myWeatherInfoView.setTextSize(13);
		myWeatherInfoView.setTextColor(Color.BLACK);
		myWeatherInfoView.setPadding(0, 0, 0, 0);
		myLinearLayout.setGravity(Gravity.LEFT);
		myLinearLayout.setPadding(5, 0, 5, 0);
		myLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Icon 1 is added first, so it sits to the left of icon 2 in the row.
		myLinearLayout.addView(myWeatherImageView1,new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.WRAP_CONTENT,
	    		LinearLayout.LayoutParams.WRAP_CONTENT));
		myLinearLayout.addView(myWeatherImageView2,new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.WRAP_CONTENT,
	    		LinearLayout.LayoutParams.WRAP_CONTENT));
		myDayTextView = new TextView(context);
		myDayTextView.setTextSize(13);
		myDayTextView.setTextColor(Color.RED);
		myDayTextView.setPadding(0, 0, 0, 0);
		this.setGravity(Gravity.LEFT);
		this.setPadding(5, 0, 5, 0);
		this.setOrientation(LinearLayout.VERTICAL);
		this.addView(myDayTextView,new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.WRAP_CONTENT,
	    		LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(myLinearLayout,new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.WRAP_CONTENT,
	    		LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(myWeatherInfoView,new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.WRAP_CONTENT,
	    		LinearLayout.LayoutParams.WRAP_CONTENT));
		
	}
	/**
	 * Sets imageView to the icon at imageURL. A bitmap is decoded from the cache file if one
	 * exists; otherwise it is downloaded and, if external storage is mounted, written to the
	 * cache. The view receives null when neither path yields a bitmap.
	 */
	private void setRemoteImage(String imageURL, ImageView imageView )  {  
        InputStream is = null;  
        BufferedOutputStream bos = null;
        Bitmap bm = null;
        Bitmap bm_new = null;
        // Example: a URL made of picReplace followed by 32_32/a.gif gives the file 32_32_a.gif. A
        // URL without that prefix keeps its scheme and host, so every slash in it becomes an
        // underscore.
        String picFileName = strSDFilePath + imageURL.replace(picReplace, "").replace("/", "_");
        File picFile = new File(picFileName);
        // A cached file is decoded from disk instead of downloading; there is no expiry, so a
        // stale file is reused until deleted. One that no longer decodes is deleted, and a failed
        // download or write leaves none.
        if (!picFile.exists())
        {
            try {  
            	URL m = new URL(imageURL);  
                URLConnection conn = m.openConnection();  
                conn.connect();  
                is = conn.getInputStream();  
                // A length of -1 means the server sent no length; no bytes are read, bm stays
                // null, nothing is cached and the view is cleared.
                int length = conn.getContentLength();  
                if (length != -1) {
                	ByteArrayOutputStream imgData = new ByteArrayOutputStream();  
                    byte[] temp = new byte[512];  
                    int readLen = 0;  
                    int destPos = 0;
					// Each read asks for at most the bytes still missing, and the loop also stops
					// at end of stream. Example: a length of 1200 reads 512, 512 and then 176
					// bytes.
					while (destPos < length
							&& (readLen = is.read(temp, 0, Math.min(temp.length, length - destPos))) > 0) {
						imgData.write(temp, 0, readLen);
                    	destPos += readLen;
                    }
					byte[] imgBytes = imgData.toByteArray();
					// decodeByteArray gives null for bytes that are not an image, which skips the
					// caching step below.
					bm = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);  
                }  
                // cache a copy with transparent pixels turned white
                if (checkSDCard() && bm != null)
                {
                    picFile.createNewFile(); 
            	    FileOutputStream fileOutputStream = new FileOutputStream(picFile);
            	    bos = new BufferedOutputStream(fileOutputStream);
            	    // A fresh ARGB_8888 bitmap is filled pixel by pixel, so the decoded bitmap is
            	    // never modified.
            	    bm_new = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Config.ARGB_8888);
            	    for (int i = 0; i < bm_new.getWidth(); i++) {
                    	for (int j = 0; j < bm_new.getHeight(); j++) {
                    		// Only pixels exactly equal to Color.TRANSPARENT (all zero) become
                    		// white. Partly transparent pixels keep their value, and JPEG then
                    		// drops their alpha.
                    		if (bm.getPixel(i, j) == Color.TRANSPARENT)
                    			bm_new.setPixel(i, j, Color.WHITE);
                    		else
                    			bm_new.setPixel(i, j, bm.getPixel(i, j));
                    	}
                    }
            	    // Quality 100 keeps the colours closest to the source, since setAlpha later
            	    // matches one colour exactly.
            	    bm_new.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            	    bos.flush();
            	    bos.close();
            	    
            	}
            } catch (Exception e) {  
                Log.w("WeatherForecast", "icon " + imageURL, e);
                // Any failure, including a partly written file, removes the cache file, so the
                // next call downloads again.
                picFile.delete();
            } finally {  
                try {  
                    if (bos != null) {
                        bos.close();
                    }
                    if (is != null) {  
                        is.close();  
                    }  
                } catch (IOException e) {}  
            }   
        }
        else
        {
        	bm = BitmapFactory.decodeFile(picFileName);
        	if (bm != null)
        		bm = setAlpha(bm, 0);
        	else
        		picFile.delete();
        }
        // bm is null after a failed download or an undecodable cache file, which clears the image.
        imageView.setImageBitmap(bm);
    } 
	/**
	 * Fills the day label, both icons and the info text; the icons are fetched on the calling
	 * thread. An icon whose URL is null is left unchanged.
	 */
	public void addForecastCondition(WeatherForecastCondition forecastCondition) throws MalformedURLException
	{
		myDayTextView.setText(forecastCondition.getDayofWeek());
		if (forecastCondition.getIconURL1() != null)
		{
			// String.replace changes every occurrence, so any "png" anywhere in the URL, not only
			// the extension, becomes "gif".
			String iconUrl1 = forecastCondition.getIconURL1().replace(picPlaceTarget, picPlaceReplace).replace("png", "gif");
			setRemoteImage(iconUrl1, myWeatherImageView1);
		}
		if (forecastCondition.getIconURL2() != null)
		{
			String iconUrl2 = forecastCondition.getIconURL2().replace(picPlaceTarget, picPlaceReplace).replace("png", "gif");
			setRemoteImage(iconUrl2, myWeatherImageView2);
		}
		StringBuilder myString = new StringBuilder();
		// Two equal conditions are shown once, and a null one yields the other. Two different
		// conditions are joined by a separator character, e.g. A and B give A, the separator, then
		// B, followed by a newline.
		if ((forecastCondition.getCondition1() != null) && forecastCondition.getCondition1().equals(forecastCondition.getCondition2()))
			myString.append(forecastCondition.getCondition1()).append("\n");
		else if (forecastCondition.getCondition1() == null)
			myString.append(forecastCondition.getCondition2()).append("\n");
		else if (forecastCondition.getCondition2() == null)
			myString.append(forecastCondition.getCondition1()).append("\n");
		else
			myString.append(forecastCondition.getCondition1()).append("转").append(forecastCondition.getCondition2()).append("\n");
		// The same rule for temperatures, joined with "~" and with the minimum first: minimum 3
		// and maximum 10 give "3~10".
		if ((forecastCondition.getTempMaxC() != null) && forecastCondition.getTempMaxC().equals(forecastCondition.getTempMinC()))
			myString.append(forecastCondition.getTempMaxC()).append("");
		else if (forecastCondition.getTempMaxC() == null)
			myString.append(forecastCondition.getTempMinC()).append("");
			else if (forecastCondition.getTempMinC() == null)
				myString.append(forecastCondition.getTempMaxC()).append("");
			else
				myString.append(forecastCondition.getTempMinC()).append("~").append(forecastCondition.getTempMaxC()).append("");
		myWeatherInfoView.setText(myString.toString());
	    
	}
	/**
	 * True only when external storage is in the MEDIA_MOUNTED state; a read-only or missing card
	 * gives false.
	 */
	private boolean checkSDCard() 
    {  
        if( android.os.Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {  
            return true;  
        }else
        {  
            return false;  
        }  
    } 
	
	
    /**
     * Returns a new ARGB_8888 bitmap in which pixels of the exact value 0xFFFFFBFF get alpha
     * number percent. The value is scaled to 0–255 by integer division: 50 gives 127, 100 gives
     * 255, 0 gives 0.
     */
    public Bitmap setAlpha(Bitmap sourceImg, int number) {  
       int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];  
       sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(),  
       sourceImg.getHeight());
       number = number * 255 / 100;  
       for (int i = 0; i < argb.length; i++) {  
           // Only pixels equal to exactly 0xFFFFFBFF get the new alpha; their RGB is kept.
           // Any other colour, including those shifted by JPEG encoding, stays opaque.
           if (argb[i] == 0xFFFFFBFF) {
        	   argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);
           }
       }  
       sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg  
       .getHeight(), Config.ARGB_8888 );  
       return sourceImg;  
   }  
}
