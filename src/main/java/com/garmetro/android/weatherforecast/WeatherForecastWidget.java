/*
 * Drives a home-screen app widget that shows the selected city's saved weather. The provider
 * reacts to system update broadcasts and to its own update action by starting UpdateService. The
 * service reads preferences, rebuilds a WeatherSet from strings stored there, and fills a
 * RemoteViews with text and two icons. Icons are downloaded once and cached as JPEG files on
 * external storage; transparent pixels become white on write, and one exact colour is made
 * transparent again on read. The static settings field is shared state that UpdateService assigns
 * before restoreWeatherInfo reads it, so that method only works after the service has set it.
 */
package com.garmetro.android.weatherforecast;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.garmetro.android.weatherforecast.weather.WeatherCurrentCondition;
import com.garmetro.android.weatherforecast.weather.WeatherForecastCondition;
import com.garmetro.android.weatherforecast.weather.WeatherSet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

//新浪天气预报widget
public class WeatherForecastWidget extends AppWidgetProvider {
	
	/**
	 * Directory for cached icon files; getRemoteImage appends a name derived from the icon URL.
	 */
	private static String strSDFilePath = "/sdcard/wzdx/weatherforecast/";
	/**
	 * URL prefix stripped from an icon URL to build its cache file name.
	 */
	private static String picReplace = "http://www.sinaimg.cn/dy/weather/images/yb2/";
	/**
	 * Prefix that onStart swaps for picPlaceReplace when rewriting the stored icon URLs.
	 */
	private static String picPlaceTarget = "http://php.weather.sina.com.cn/images/yb3/180_180/";
	private static String picPlaceReplace = "http://www.sinaimg.cn/dy/weather/images/yb2/45_45/";
	private static Boolean first = true; 
	
    /**
     * Name of the private preferences file holding the city list, the selected index and the
     * per-city weather strings.
     */
    public static final String SETTING_INFOS = "SETTING_Infos";
    /**
     * Static and shared: null until UpdateService.onStart assigns it, and restoreWeatherInfo
     * dereferences it without checking.
     */
    private static SharedPreferences settings;
    
    /**
     * Custom broadcast action that triggers the same refresh as a system widget update.
     */
    private final String updateAction = "com.garmetro.android.action.WEATHERFORECAST_UPDATE";
    
    /**
     * The provider does no work itself; each refresh is delegated to UpdateService, which updates
     * every instance of this widget at once.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, UpdateService.class));
    }

    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts, including the one that leads
        // to onUpdate, so the custom action below only adds another trigger.
        super.onReceive(context, intent);

        final String action = intent.getAction();
        if (action.equals(updateAction)) {
            context.startService(new Intent(context, UpdateService.class));
        }
    }
    
	/**
	 * Rebuilds a WeatherSet from the preference strings "<city>_current" and "<city>_forecast0" to
	 * "<city>_forecast3". Each string holds "@"-separated segments of the form key;value. For
	 * example, "city;X@temp1;20" calls setCity("X") and setTemp1("20"). Unknown keys are skipped,
	 * but a recognised key must have a value after its semicolon, or indexing condition[1] throws.
	 */
	private static WeatherSet restoreWeatherInfo(String city) {	
		WeatherSet weatherSet = null;
        String currentWeatherInfo = "";
        
        currentWeatherInfo = settings.getString(city + "_current", "");
        // The set object is created only when a current-condition string exists.
        if (!currentWeatherInfo.equals("")) {
        	weatherSet = new WeatherSet();
        	WeatherCurrentCondition myCurrentCondition = new WeatherCurrentCondition();	
        	String [] WeatherCondition;
        	WeatherCondition = currentWeatherInfo.split("@");
        	String updateTime = WeatherCondition[0];
        	String flag = WeatherCondition[1];
        	    
        	for (String w : WeatherCondition) {
        		String [] condition = w.split(";");
        		     
        		if (condition[0].equals("updateTime")) {
        			myCurrentCondition.setUpdateTime(condition[1]);
        		}
        		else if (condition[0].equals("city")) {
        			myCurrentCondition.setCity(condition[1]);
        		}
        		else if (condition[0].equals("day1")) {
        			myCurrentCondition.setDay1(condition[1]);
        		}
        		else if (condition[0].equals("iconURL1")) {
        			myCurrentCondition.setIconURL1(condition[1]);
        		}
        		else if (condition[0].equals("condition1")) {
        			myCurrentCondition.setCondition1(condition[1]);
        		}
        		else if (condition[0].equals("temp1")) {
        			myCurrentCondition.setTemp1(condition[1]);
        		}
        		else if (condition[0].equals("day2")) {
        			myCurrentCondition.setDay2(condition[1]);
        		}
        		else if (condition[0].equals("iconURL2")) {
        			myCurrentCondition.setIconURL2(condition[1]);
        		}
        		else if (condition[0].equals("condition2")) {
        			myCurrentCondition.setCondition2(condition[1]);
        		}
        		else if (condition[0].equals("temp2")) {
        			myCurrentCondition.setTemp2(condition[1]);
        		}
   
        		else if (condition[0].equals("today")) {
        			myCurrentCondition.setToday(condition[1]);
        		}
        		else if (condition[0].equals("temp_average")) {
        			myCurrentCondition.setTemp_average(condition[1]);
        		}          		
        		else if (condition[0].equals("wind_direction")) {
        			myCurrentCondition.setWind_direction(condition[1]);
        		}
        		else if (condition[0].equals("wind_power")) {
        			myCurrentCondition.setWind_power(condition[1]);
        		}
        		else if (condition[0].equals("cold")) {
        			myCurrentCondition.setCold(condition[1]);
        		}
        		else if (condition[0].equals("dress")) {
        			myCurrentCondition.setDress(condition[1]);
        		}
        		else if (condition[0].equals("pollute")) {
        			myCurrentCondition.setPollute(condition[1]);
        		}
        		else if (condition[0].equals("air_condition")) {
        			myCurrentCondition.setAir_condition(condition[1]);
        		}
        		else if (condition[0].equals("move")) {
        			myCurrentCondition.setMove(condition[1]);
        		}
        		else if (condition[0].equals("drink")) {
        			myCurrentCondition.setDrink(condition[1]);
        		}
        		else if (condition[0].equals("washcar")) {
        			myCurrentCondition.setWashcar(condition[1]);
        		}
        	}
    
        	weatherSet.setWeatherCurrentCondition(myCurrentCondition);        
        }
        
        //获取未来4天的天气情况
        for (int i=0; i < 4; i++) {
        	String forecastWeatherInfo = "";
        	forecastWeatherInfo = settings.getString(city + "_forecast" + String.valueOf(i), "");
        	if (!forecastWeatherInfo.equals("")) {
        		WeatherForecastCondition forCondition = new WeatherForecastCondition();
        		String [] WeatherCondition;
        		WeatherCondition = forecastWeatherInfo.split("@");
        		for (String w : WeatherCondition) {
        		     String [] condition = w.split(";");        		     
        		     if (condition[0].equals("dayofWeek")) {
        		         forCondition.setDayofWeek(condition[1]);
        		     }
        		     else if (condition[0].equals("iconURL1")) {
        		         forCondition.setIconURL1(condition[1]);
        		     }
        		     else if (condition[0].equals("iconURL2")) {
        		         forCondition.setIconURL2(condition[1]);
        		     }
        		     else if (condition[0].equals("condition1")) {
        		         forCondition.setCondition1(condition[1]);
        		     }
        		     else if (condition[0].equals("condition2")) {
        		         forCondition.setCondition2(condition[1]);
        		     }
        		     else if (condition[0].equals("tempMaxC")) {
        		         forCondition.setTempMaxC(condition[1]);
        		     }
        		     else if (condition[0].equals("tempMinC")) {
        		         forCondition.setTempMinC(condition[1]);
        		     }
        		     else if (condition[0].equals("wind1")) {
        		         forCondition.setWind1(condition[1]);
        		     }
        		     else if (condition[0].equals("wind2")) {
        		         forCondition.setWind2(condition[1]);
        		     }
        		 }
        		weatherSet.addWeatherForecastCondition(forCondition);
        	}
        }
        return weatherSet;
    }
	 
	//得到网络上的天气相关图片
	private static Bitmap getRemoteImage(final String imageURL) {
		
		Bitmap bm = null;
		InputStream is = null;
		BufferedOutputStream bos = null;
		
		// The cache name is the URL minus the picReplace prefix, with every "/" turned into "_".
		// For example, the prefix followed by "45_45/a.gif" gives strSDFilePath + "45_45_a.gif".
		String picFileName = strSDFilePath + imageURL.replace(picReplace,"").replace("/", "_");
		File picFile = new File(picFileName);

		
		// An icon goes over the network only when no cached file exists; once cached, it is
		// decoded from disk, and a cached file that no longer decodes is deleted.
		if (!picFile.exists()){
			try {
			    URL aURL = new URL(imageURL);
			    URLConnection conn = aURL.openConnection();
			    conn.connect();
			    is = conn.getInputStream();
			    
				// getContentLength returns -1 when the server sends no length; then nothing is
				// read or decoded and bm stays null.
				int length= conn.getContentLength();
				if (length != -1)
				{
					// The buffer is sized from the declared length, so a body longer than that
					// length makes arraycopy throw, and the catch below logs it.
					byte[] imgData = new byte[length];
					byte[] temp= new byte[512];
					int readLen= 0;
					int destPos= 0;
					// Each read appends up to 512 bytes at destPos, so imgData fills in order.
					while ((readLen= is.read(temp))> 0) {
						System.arraycopy(temp, 0, imgData, destPos, readLen);
						destPos+= readLen;
					}
					bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
					temp = null;
					imgData = null;
				}
				
				
				// Caching needs a decoded bitmap: if bm is null here, bm.getWidth() throws and the
				// catch below deletes the file just created.
				if (checkSDCard())
				{
						picFile.createNewFile();
						FileOutputStream fileOutputStream = new FileOutputStream(picFile);
						bos = new BufferedOutputStream(fileOutputStream);
				
						// The copy is built pixel by pixel because JPEG stores no alpha, and fully
						// transparent pixels are written as opaque white instead.
						Bitmap bm_new = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
				
						// 透明像素替换为白色后缓存为JPEG
						for (int x=0;x<bm_new.getWidth();x++){
							for (int y=0;y<bm_new.getHeight();y++){
							    if (bm.getPixel(x, y) == Color.TRANSPARENT ){
							    	bm_new.setPixel(x, y, Color.WHITE);
								}
								else{
									bm_new.setPixel(x, y, bm.getPixel(x, y));
								}
							}
						}
						
						// Quality 100 is the highest JPEG setting; the file is rewritten only when
						// no cached copy exists.
						bm_new.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						bos.flush();
						bos.close();
				}
			}catch (Exception e) {
				Log.w("WeatherForecast", "icon " + imageURL, e);
				// Removes a partly written or empty cache file, so the next call downloads again
				// instead of reading a bad file.
				picFile.delete();
			}	finally{
				// The streams are closed here as well because an exception can skip the close
				// inside the try; a second close on bos has its IOException swallowed.
				if(bos != null){
					try {
						bos.close();
					} catch (IOException ex) {
					
					}
				}
				if(is!= null){
					try {
						is.close();
					} catch (IOException ex) {
	
					}
				}
			}
		}
		else{
			// A cached file is decoded into a new bitmap on each call; nothing is kept in memory
			// between widget updates.
			bm = BitmapFactory.decodeFile(picFileName);
			if (bm != null) {
				// Alpha 0 makes every pixel that exactly equals the constant in setAlpha fully
				// transparent.
				bm = setAlpha(bm,0);
			} else {
				picFile.delete();
			}
		}
		return bm;
	}
	
	//调整图片背景色透明度
	public static Bitmap setAlpha(Bitmap sourceImg, int number) {
		// Copies every pixel into an ARGB int array, one row of getWidth() entries after another.
		int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());
		// number is a percentage turned into an 8-bit alpha with integer division: 0 gives 0, 50
		// gives 127, 100 gives 255.
		number = number * 255 / 100;
		for (int i = 0; i < argb.length; i++) {	
			// Only pixels exactly equal to this one ARGB value change; all other pixels, including
			// near matches, keep their alpha.
			if (argb[i] == 0xfffffbff) {
				// Keeps the pixel's RGB bits and puts the scaled alpha in the top byte.
				argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);
			}
			
		}
		// Returns a new bitmap built from the array; the caller gets this bitmap, not the one
		// passed in.
		sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
		return sourceImg;
	}
	
	//检查SD卡
	private static boolean checkSDCard(){
        // Only the fully mounted state counts, so read-only or removed storage means icons are
        // returned but not cached.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	return true;       
        }else{
        	return false;
        }
	}
 
    public static class UpdateService extends Service {
        public void onStart(Intent intent, int startId) {
            // A fresh RemoteViews is built on every run, and the widget is updated even when no
            // weather is shown.
            RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.currentweather);
	    	
            // Must be assigned before restoreWeatherInfo is called below, because that method
            // reads this static field.
            WeatherForecastWidget.settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);        	
	    	String citiesStr = WeatherForecastWidget.settings.getString("cities", "");
	    	int mSelected = WeatherForecastWidget.settings.getInt("selected", 0);
	    	
	    	if (!citiesStr.equals("")) {
		        // The city list is stored as colon-separated names, and "selected" is an index
		        // into that array.
		        String[] cities = citiesStr.split(":");
		        
		        // Checks the current-condition string first, so restoreWeatherInfo only runs for a
		        // city that has one and the returned set is not null.
		        String currentWeatherInfo = WeatherForecastWidget.settings.getString(cities[mSelected] + "_current", "");
		        //没有保存天气信息的城市不显示
		        if (!currentWeatherInfo.equals("")) {
		        	WeatherSet weatherSet = restoreWeatherInfo(cities[mSelected]);
		        	WeatherCurrentCondition wcc = weatherSet.getWeatherCurrentCondition();
		        	
		        	// Keeps the stored today value from index 5 onward, so that value must be at
		        	// least five characters long.
		        	String dateLocation = cities[mSelected] + "     " + wcc.getToday().substring(5);
		        	updateViews.setTextViewText(R.id.datelocation, dateLocation);
		        	
		        	if (!wcc.getCondition1().equals("") && !wcc.getCondition2().equals("")) {
			            StringBuilder sb_condition = new StringBuilder();
			            
			        	// Equal day and night conditions are shown once; otherwise both are shown
			        	// joined by "转".
			        	if (wcc.getCondition1().equals(wcc.getCondition2()) && wcc.getCondition1()!= null) {
			    			sb_condition.append(wcc.getCondition1());
			    		}
			    		else if(wcc.getCondition1() == null){
			    			sb_condition.append(wcc.getCondition2());
			    		}
			    		else if(wcc.getCondition2() == null){
			    			sb_condition.append(wcc.getCondition1());			
			    		}
			    		else {
			    			sb_condition.append(wcc.getCondition1()+ "转" + wcc.getCondition2());
			    		}
			        	updateViews.setTextViewText(R.id.condition, sb_condition.toString());
			        	
		        	}
		        	
		        	if (!wcc.getTemp1().equals("") && !wcc.getTemp2().equals("")) { 
		            	StringBuilder sb_temperature = new StringBuilder();
		            	if (wcc.getTemp1().equals(wcc.getTemp2()) && wcc.getTemp1()!= null) {
		    				sb_temperature.append(wcc.getTemp1());
		    			}
		    			else if(wcc.getTemp1() == null){
		    				sb_temperature.append(wcc.getTemp2());
		    			}
		    			else if(wcc.getTemp2() == null){
		    				sb_temperature.append(wcc.getTemp1());
		    			}
		    			else {
		    				// Different temperatures are shown as temp2, "~", then temp1, in that
		    				// order.
		    				sb_temperature.append(wcc.getTemp2()+ "~" + wcc.getTemp1());
		    			}
		    			updateViews.setTextViewText(R.id.temperature, sb_temperature.toString());
		    		}
		        	
		    		if (!wcc.getIconURL1().equals("") && !wcc.getIconURL2().equals("")) {  
			    		// Swaps the URL prefix and replaces every "png" in the string with "gif"
			    		// before the cache lookup, so the cache file name comes from the rewritten
			    		// URL.
			    		String iconUrl1 = wcc.getIconURL1().replace(picPlaceTarget, picPlaceReplace).replace("png", "gif");
			    		String iconUrl2 = wcc.getIconURL2().replace(picPlaceTarget, picPlaceReplace).replace("png", "gif");
			    		
			    		// Downloads can run here in onStart, and a null bitmap from a failed fetch
			    		// is passed to the image view.
			    		updateViews.setImageViewBitmap(R.id.dayiv, getRemoteImage(iconUrl1));
			    		updateViews.setImageViewBitmap(R.id.nightiv, getRemoteImage(iconUrl2));
		        	}
		        }
	    	}
	    	
	          //Widget点击进入天气预报界面
	          Intent weatherIntent = new Intent(this, WeatherForecast.class);
	          // The click always opens the WeatherForecast activity, whether or not any weather
	          // was filled in.
	          PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, weatherIntent, 0);
	          updateViews.setOnClickPendingIntent(R.id.weatherln, pendingIntent);

	          ComponentName thisWidget = new ComponentName(this, WeatherForecastWidget.class);
	          AppWidgetManager manager = AppWidgetManager.getInstance(this);
	          // Updating through the provider's ComponentName pushes the same views to every
	          // placed instance of this widget.
	          manager.updateAppWidget(thisWidget, updateViews);
	          // The service stops after one pass; the next update broadcast starts it again.
	          stopSelf();
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means clients cannot bind to this service; it only runs through
            // startService.
            return null;
        }
    }
}
