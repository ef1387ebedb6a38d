/*
 * Shows a weather summary as a horizontal layout: two forecast columns, each with a day, an icon,
 * and condition plus temperature, next to a column with today's text, the average temperature in
 * large blue type, and the wind. The two-argument constructor builds the whole view tree, and
 * addCurrentCondition fills it from a WeatherCurrentCondition. Each icon URL is rewritten and
 * passed to setRemoteImage. That method serves the icon from a file cache on external storage, or
 * downloads it and writes the cache on a miss. Icons read back from the cache pass through
 * setAlpha with 0.
 */
package com.garmetro.android.weatherforecast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmetro.android.weatherforecast.weather.WeatherCurrentCondition;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CurrentWeatherInfoView extends LinearLayout
{

	/**
	 * First forecast column: day, icon, then condition and temperature, stacked vertically in
	 * myLinearLayout1.
	 */
	private TextView myDayTextView1 = null;
	private ImageView myWeatherImageView1 = null;
	private TextView myTempTextView1 = null;
	private LinearLayout myLinearLayout1 = null;
	
	/**
	 * Second forecast column, built the same way.
	 */
	private TextView myDayTextView2 = null;
	private ImageView myWeatherImageView2 = null;
	private TextView myTempTextView2 = null;
	private LinearLayout myLinearLayout2 = null;
	
	/**
	 * Holds the two forecast columns side by side; its orientation is set to HORIZONTAL in the
	 * constructor.
	 */
	private LinearLayout myLinearLayoutVertical1 = null;
	
	/**
	 * Right-hand column: today's text, the average temperature and the wind lines.
	 */
	private TextView myWeatherInfoView1 = null;
	private TextView myWeatherInfoView2 = null;
	private TextView myWeatherInfoView3 = null;
	private LinearLayout myLinearLayoutVertical2 = null;
	
	/**
	 * Cache directory. A file name is this prefix plus the URL with picReplace removed and every
	 * '/' turned into '_', so picReplace + "45_45/x.gif" is cached as prefix + "45_45_x.gif".
	 */
	private String strSDFilePath = "/sdcard/wzdx/weatherforecast/";
	private String picReplace = "http://www.sinaimg.cn/dy/weather/images/yb2/";
	/**
	 * addCurrentCondition swaps this prefix for picPlaceReplace. Since picReplace is a prefix of
	 * picPlaceReplace, the cache name keeps the "45_45_" part.
	 */
	private String picPlaceTarget = "http://php.weather.sina.com.cn/images/yb3/180_180/";
	private String picPlaceReplace = "http://www.sinaimg.cn/dy/weather/images/yb2/45_45/";
	
	/**
	 * Creates no child views, so addCurrentCondition needs an instance built by the two-argument
	 * constructor.
	 */
	public CurrentWeatherInfoView(Context context)
	{
		super(context);
	}
	
	/**
	 * Text sizes passed to setTextSize are in scaled pixels, and paddings are in raw pixels.
	 */
	public CurrentWeatherInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		myLinearLayout1 = new LinearLayout(context);
		myDayTextView1 = new TextView(context);
		myDayTextView1.setTextSize(17);
		myDayTextView1.setTextColor(Color.BLACK);
		myDayTextView1.setPadding(10, 0, 0, 0);
		myWeatherImageView1 = new ImageView(context);
		myWeatherImageView1.setPadding(0, 4, 0, 0);
		myTempTextView1 = new TextView(context);
		myTempTextView1.setTextSize(15);
		myTempTextView1.setTextColor(Color.BLACK);
		myTempTextView1.setPadding(10, 0, 0, 0);

		myLinearLayout1.setGravity(Gravity.LEFT );
		myLinearLayout1.setPadding(5, 0, 5, 0);
		myLinearLayout1.setOrientation(LinearLayout.VERTICAL);
		myLinearLayout1.addView(myDayTextView1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		myLinearLayout1.addView(myWeatherImageView1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		myLinearLayout1.addView(myTempTextView1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
			
		myLinearLayout2 = new LinearLayout(context);
		myDayTextView2 = new TextView(context);
		myDayTextView2.setTextSize(17);
		myDayTextView2.setTextColor(Color.BLACK);
		myDayTextView2.setPadding(10, 0, 0, 0);
		myWeatherImageView2 = new ImageView(context);
		myWeatherImageView2.setPadding(0, 4, 0, 0);
		myTempTextView2 = new TextView(context);
		myTempTextView2.setTextSize(15);
		myTempTextView2.setTextColor(Color.BLACK);
		myTempTextView2.setPadding(10, 0, 0, 0);

		myLinearLayout2.setGravity(Gravity.LEFT );
		myLinearLayout2.setPadding(5, 0, 5, 0);
		myLinearLayout2.setOrientation(LinearLayout.VERTICAL);
		myLinearLayout2.addView(myDayTextView2, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		myLinearLayout2.addView(myWeatherImageView2, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		myLinearLayout2.addView(myTempTextView2, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		myLinearLayoutVertical1 = new LinearLayout(context);
		myLinearLayoutVertical1.setOrientation(LinearLayout.HORIZONTAL);
		myLinearLayoutVertical1.addView(myLinearLayout1, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		myLinearLayoutVertical1.addView(myLinearLayout2, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		
		myWeatherInfoView1 = new TextView(context);
		myWeatherInfoView1.setTextSize(15);
		myWeatherInfoView1.setTextColor(Color.BLACK);
		myWeatherInfoView1.setPadding(0, 0, 0, 0);
		myWeatherInfoView2 = new TextView(context);
		myWeatherInfoView2.setTextSize(35);
		myWeatherInfoView2.setTextColor(Color.BLUE);
		myWeatherInfoView2.setPadding(0, 0, 0, 0);
		myWeatherInfoView3 = new TextView(context);
		myWeatherInfoView3.setTextSize(15);
		myWeatherInfoView3.setTextColor(Color.BLACK);
		myWeatherInfoView3.setPadding(0, 0, 0, 0);
		
		myLinearLayoutVertical2 = new LinearLayout(context);
		myLinearLayoutVertical2.setOrientation(LinearLayout.VERTICAL);
		myLinearLayoutVertical2.addView(myWeatherInfoView1, new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT));
		myLinearLayoutVertical2.addView(myWeatherInfoView2, new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT));
		myLinearLayoutVertical2.addView(myWeatherInfoView3, new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Top level: the pair of forecast columns on the left and the info column on the right.
		setGravity(Gravity.LEFT );
		setPadding(5, 0, 5, 0);
		setOrientation(LinearLayout.HORIZONTAL);
		addView(myLinearLayoutVertical1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(myLinearLayoutVertical2, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Loads an icon into imageView. It reads the cached file when one exists, otherwise it
	 * downloads the icon and, if the SD card is mounted, writes a cache copy. A failure in the
	 * download path is logged and drops the partial cache file, so the view may receive a null
	 * bitmap; a cached file that no longer decodes is dropped too, and fetched on the next show.
	 */
	private void setRemoteImage(String imageURL, ImageView imageView)
	{
		InputStream is = null;
		BufferedOutputStream bos = null;
		Bitmap bmImg = null;

		// The cache key is derived only from the URL, so two URLs that differ only in '/' versus
		// '_' share one file.
		String picFileName = strSDFilePath +
			imageURL.replace(picReplace, "").replace("/", "_");
		File picFile = new File(picFileName);
		
		// Miss path: download, decode and try to cache. Hit path: decode the file.
		if(!picFile.exists())
		{
			try
			{
				URL myFileURL = new URL(imageURL);
				URLConnection myFileURLConnection = myFileURL.openConnection();

				myFileURLConnection.connect();
				is = myFileURLConnection.getInputStream();

		        // The size comes from the response header and fixes the buffer size before any
		        // byte is read.
		        int length = myFileURLConnection.getContentLength();
		        // Without a Content-Length header (-1), nothing is decoded, bmImg stays null, and
		        // the cache step below throws into the catch. A body longer than the header would
		        // make arraycopy throw the same way.
		        if(length != -1)
		        {
		            byte[] imgData = new byte[length];
		            byte[] temp = new byte[512];
		            int readLen = 0;
		            int destPos = 0;
		            // Reads up to 512 bytes at a time until read reports the end; destPos is where
		            // the next chunk goes.
		            while ((readLen = is.read(temp)) > 0) 
		            {
		                System.arraycopy(temp, 0, imgData, destPos, readLen);
		                destPos += readLen;
		            }
		            // decodeByteArray returns null for bytes it cannot decode; bmImg.getWidth
		            // below then throws, and the catch logs it and deletes the file.
		            bmImg = BitmapFactory.decodeByteArray(imgData, 0, imgData.length); 
		        } 
				// When storage is not mounted, the bitmap is still shown but nothing is cached, so
				// the next call downloads again.
				if(checkSDCard())
				{
					// Cache a copy on the SD card, with fully transparent pixels painted white
					picFile.createNewFile();
					FileOutputStream outfile = new FileOutputStream(picFile);
			        bos= new BufferedOutputStream(outfile);
			        // The copy is made pixel by pixel into a fresh ARGB_8888 bitmap of the same
			        // size.
			        Bitmap bm = Bitmap.createBitmap(bmImg.getWidth(), bmImg.getHeight(), Bitmap.Config.ARGB_8888);
			        for(int i=0; i<bm.getWidth(); i++)
			        {
			        	for(int j=0; j<bm.getHeight(); j++)
			        	{
			        		// A fully transparent pixel is written as opaque white because JPEG
			        		// keeps no alpha.
			        		if(bmImg.getPixel(i, j) == Color.TRANSPARENT)
			        			bm.setPixel(i, j, Color.WHITE);
			        		else
			        			bm.setPixel(i, j, bmImg.getPixel(i, j));
			        	}
			        }
			        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			        bos.flush();
			        bos.close();
				}
		    } 
			catch (Exception e)
		    {
				Log.w("WeatherForecast", "icon " + imageURL, e);
				// Removing the partial file makes the next call retry the download instead of
				// reading a broken cache entry.
				picFile.delete();
		    }
			finally
			{
				 // Both streams are closed whether or not the download succeeded, and errors from
				 // close are ignored.
				 if(bos != null)
		   	     {
			   	        try
			   	        {
			   	            bos.close();
			   	        }
			   	        catch(IOException d)
			   	        {
			   	        }
		   	     }
		   	     if(is != null)
		   	     {
		   	        try
		   	        {
		   	            is.close();
		   	        }
		   	        catch(IOException d)
		   	        {
		   	        }
		   	     }
			}
		}
		else
		{
			// A file that cannot be decoded gives null here.
			bmImg = BitmapFactory.decodeFile(picFileName);
			if(bmImg != null)
				bmImg = setAlpha(bmImg, 0);
			else
				picFile.delete();
		}
		
		imageView.setImageBitmap(bmImg);
	}
	
	/**
	 * Icon loading runs network and file I/O on the calling thread, once per column. In each URL,
	 * every "png" substring becomes "gif", so ".../png/x.png" turns into ".../gif/x.gif".
	 */
	public void addCurrentCondition(WeatherCurrentCondition currentCondition)
			throws MalformedURLException
	{		
		myDayTextView1.setText(currentCondition.getDay1());
		String imageURL1 = currentCondition.getIconURL1().replace(picPlaceTarget, picPlaceReplace);
		imageURL1 = imageURL1.replace("png", "gif");
		setRemoteImage(imageURL1, myWeatherImageView1);
		// Condition and temperature share one TextView, on two lines.
		StringBuffer mySB = new StringBuffer();
		mySB.append(currentCondition.getCondition1()).append("\n");
		mySB.append(currentCondition.getTemp1());
		myTempTextView1.setText(mySB.toString());
		
		myDayTextView2.setText(currentCondition.getDay2());
		String imageURL2 = currentCondition.getIconURL2().replace(picPlaceTarget, picPlaceReplace);
		imageURL2 = imageURL2.replace("png", "gif");
		setRemoteImage(imageURL2, myWeatherImageView2);
		mySB = new StringBuffer();
		mySB.append(currentCondition.getCondition2()).append("\n");
		mySB.append(currentCondition.getTemp2());
		myTempTextView2.setText(mySB.toString());
		
		String today = currentCondition.getToday();
		// Concatenating with "" shows a null value as the text "null" instead of passing null to
		// setText.
		myWeatherInfoView1.setText("" + today);
		String temp_average = currentCondition.getTemp_average();
		myWeatherInfoView2.setText("" + temp_average);
		mySB = new StringBuffer();
		mySB.append(currentCondition.getWind_direction()).append("\n");
		mySB.append(currentCondition.getWind_power());
		myWeatherInfoView3.setText(mySB.toString());
	}
	
	/**
	 * True only for MEDIA_MOUNTED; a read-only mount or missing card returns false.
	 */
	private boolean checkSDCard()
	{
		boolean sdCardOK = false;
		String sState = Environment.getExternalStorageState();  
        if(sState.equals(Environment.MEDIA_MOUNTED)){
        	sdCardOK = true;
        }
        return sdCardOK;
	}
	
	/**
	 * Treats number as a percentage and scales it to 0–255 with integer math, so 50 gives 127 and
	 * 100 gives 255. Only pixels exactly equal to 0xFFFFFBFF get that alpha, and their colour bits
	 * are kept. The result is a new bitmap built from the pixel array.
	 */
	public Bitmap setAlpha(Bitmap sourceImg, int number)
	{
		int[] argb = new int[sourceImg.getWidth()*sourceImg.getHeight()];
		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());
		number = number * 255 / 100;
		for(int i=0; i<argb.length; i++)
		{
			if(argb[i] == 0xFFFFFBFF)
			{
				argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);
			}
		}
		sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
		return sourceImg;
	}
}
