/*
 * Drives a weather screen: the user picks a city from a spinner and the screen shows one
 * current-conditions view and four forecast views for it. Worker threads either rebuild a
 * WeatherSet from a per-city cache in SharedPreferences or fetch it through WeatherParser. They
 * store it in the shared field ws and post a Handler message. On the main thread that message
 * repaints the views, clears the busy state, saves fresh data back to the cache, offers a newer
 * version and sends the update broadcast. The menu opens the city settings, help, tips and news
 * screens.
 */
package com.garmetro.android.weatherforecast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetro.android.weatherforecast.weather.WeatherCurrentCondition;
import com.garmetro.android.weatherforecast.weather.WeatherForecastCondition;
import com.garmetro.android.weatherforecast.weather.WeatherParser;
import com.garmetro.android.weatherforecast.weather.WeatherSet;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Single activity whose state is shared between the UI thread and short-lived worker threads; only
 * the Handler touches views after a worker finishes.
 */
public class WeatherForecast extends Activity {
	
	/**
	 * Menu.FIRST is 1, so the five item ids run 2 through 6 in menu order; onOptionsItemSelected
	 * switches on these same values.
	 */
	public static final int MENU_CITY_SET = Menu.FIRST + 1;
	public static final int MENU_HELPS = MENU_CITY_SET + 1;
	public static final int MENU_TIPS = MENU_CITY_SET + 2;
	public static final int MENU_NEWS = MENU_CITY_SET + 3;
	public static final int MENU_EXIT = MENU_CITY_SET + 4;
		
	/**
	 * Name of the private preferences file that holds the city list, selected position, daily
	 * motto and every cached weather entry.
	 */
	public static final String SETTING_INFOS = "SETTING_Infos";
	
	private static final int DIALOG_PROGRESS = 0;
	/**
	 * Message codes the workers post to mHandler; any other code, such as the 0 from
	 * obtainMessage(), only repaints the views.
	 */
	private static final int UPDATEWEATHERINFO = 257;
	private static final int RESTOREWEATHERINFO = 258;
	
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Stays false, so passing !mToggleIndeterminate turns the title progress spinner on and
	 * passing mToggleIndeterminate turns it off.
	 */
	private boolean mToggleIndeterminate = false;
	
	ProgressDialog mDialogProgress;
	
	private SharedPreferences settings;
	
	/**
	 * Written by worker threads in getWeatherInfo and restoreWeatherInfo, read by the handler and
	 * menus; null means no data for the chosen city.
	 */
	private WeatherSet ws = null;	
	private LinearLayout splash;
	private String updateMsg = "正在加载，请稍候.....";
	private Spinner citySpinner;
	
	private TextView cityText;
	private TextView updateTimeText;	
	private Button updateButton;	
	private TextView mottoText;
	/**
	 * True until the splash screen is first hidden; while true, the spinner listener does not show
	 * the progress dialog and displayWeatherUI does not dismiss it.
	 */
	private Boolean start = true;
	
	private String strSDFilePath = "/sdcard/wzdx/weatherforecast/";
	
	private int mYear;		//年份
	private int mMonth;		//月份
	private int mDay;		//日期
	private int mHour;		//小时
	private int mMinute;	//分钟
	/**
	 * StringBuilder field; updateWeatherInfoTime builds its timestamp string directly instead.
	 */
	private StringBuilder updateTime;
	private String cities_init[];
	/**
	 * Parallel arrays loaded in onResume: cities[i] is shown in the spinner and citiesCode[i] is
	 * the code sent with that city's query.
	 */
	private String cities[] = new String[] {};
	private String citiesStr ;
	private String citiesCodeStr ;
	private String citiesCode[] = new String[] {};
	private int mSelected = 0;
	private String location;
	
	/**
	 * Maps a spinner city name to its code, filled in onResume and read by every fetch thread;
	 * entries are added but never removed.
	 */
	private Map city_code = new HashMap();	
	
	private String versionName ;
	/**
	 * Action of the broadcast sent after new data is fetched or cached data is restored, so
	 * receivers can pick up the change.
	 */
	private final String updateAction = "com.garmetro.android.action.WEATHERFORECAST_UPDATE";
	
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and handleMessage
	 * may touch views.
	 */
	private Handler mHandler = new Handler( ) { 
		@Override
		public void handleMessage(Message msg) {
			
			// Runs before the switch so both message codes repaint first; for RESTOREWEATHERINFO
			// the repaint happens while start is still true, so on first launch it skips
			// dismissing a progress dialog that was never shown.
			displayWeatherUI();
			switch (msg.what) {
			
			// Fresh network data: persist it under the city's keys, then offer an update if a
			// differing version name was reported, then notify receivers.
			case UPDATEWEATHERINFO:
				saveWeatherInfo();
				if (checkNewVersion()) {
					isUpdateNewVer(R.string.isupdateversion);
				}
				Intent intent_update1 = new Intent(updateAction);
				sendBroadcast(intent_update1);
				
				break;
				
			// Cached data (or none) has been loaded; the first such message also removes the
			// splash screen.
			case RESTOREWEATHERINFO:	
				if(start) {
					splash.setVisibility(View.GONE);
					start = false;
					
				}
				if (checkNewVersion()) {
					isUpdateNewVer(R.string.isupdateversion);
				} 
				// No cache for this city, so ask the user whether to download now instead of
				// broadcasting.
				if (ws == null ) {						
					isUpdateWeatherDialog(R.string.isupdateweather);
				} else {
					Intent intent_update2 = new Intent(updateAction);
					sendBroadcast(intent_update2);
				}
				break;
			}
			
			super.handleMessage(msg);				
		}
		
	}; 
	
	/**
	 * Inflates the layout, reads the installed version name, ensures the cache directory, chooses
	 * the daily motto and wires the spinner and update button; the spinner contents arrive later
	 * in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// versionName is compared later in checkNewVersion against the name the parser reports.
		PackageInfo info = null;
        try {
             info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
             e.printStackTrace();
        }
        versionName = info.versionName;
		
		// The directory is created only when external storage reports MEDIA_MOUNTED; otherwise a
		// long toast is shown and startup continues.
		if (!checkSDCard()) {
			mMakeTextToast(this.getResources().getText(R.string.str_err_nosd).toString(), true);
		} else {
			File dirFile = new File(strSDFilePath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		}
		
		citySpinner = (Spinner) findViewById(R.id.citySpinner); 
		
		setProgressBarIndeterminateVisibility(mToggleIndeterminate);
        
		splash = (LinearLayout) findViewById(R.id.splashscreen);
		mottoText = (TextView) findViewById(R.id.motto_info);
		
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, so month 0 becomes "01"; with format padding the stamp is
		// the year followed by two-digit month and day.
		String today= String.valueOf(mYear) + format(mMonth+1) + format(mDay);
		
		settings = this.getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		
		String motto_today = settings.getString("motto", "");
		// The stored value is "stamp:motto"; a new random motto is picked when nothing is stored
		// or the stored text does not contain today's stamp, so the motto changes once per day.
		if(motto_today.equals("") || motto_today.indexOf(today)< 0) {
			String motto[] = this.getResources().getStringArray(R.array.motto);
			Random r = new Random() ;
			int rnd = r.nextInt(motto.length);
			mottoText.setText(motto[rnd]);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("motto", today + ":" + motto[rnd]);
			editor.commit();
		} else {
			// Same day: reuse the motto saved after the first colon.
			String mt[] = motto_today.split(":");
			mottoText.setText(mt[1]);			
		}
		TextView start_info = (TextView) findViewById(R.id.start_info);
		start_info.setHorizontallyScrolling(true);
		// Fires when onResume sets the adapter and selection, and whenever the user picks a city.
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				final String city = cities[position];
				
				// Skips reloading when ws already holds this city, but the chosen position is
				// still saved below.
				if (ws == null || !city.equals(ws.getWeatherCurrentCondition().getCity())) {
					// During startup the splash screen covers the UI, so only the title spinner
					// and disabled button show the busy state.
					if(!start){
						showDialog(DIALOG_PROGRESS); 
	        		}
					setProgressBarIndeterminateVisibility(!mToggleIndeterminate); 
					updateButton.setEnabled(false);
					updateButton.setBackgroundResource(R.drawable.stop); 
					
					updateMsg = "正在加载，请稍候.....";
					
					// Cache lookup reads SharedPreferences off the main thread; the handler then
					// decides whether a download prompt is needed.
					Thread t = new Thread(new Runnable(){

						public void run() {
							restoreWeatherInfo(city);
							Message message=new Message();     
						    message.what=RESTOREWEATHERINFO; //标志是哪个线程传数据
						    mHandler.sendMessage(message); //发送message信息 	
						}
						
					}); 
					t.start();
				}
				// Saved position is read back in onResume to reselect the same city next time.
				SharedPreferences.Editor editor = settings.edit();
	        	editor.putInt("selected", position);
	        	editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
						
			}

			public void onClick(View v) {
				
			}
		 });		
		
		updateButton = (Button)findViewById(R.id.updateButton); 
		updateTimeText = (TextView)findViewById(R.id.updateTimeText);
		cityText = (TextView)findViewById(R.id.cityText);
		
		updateButton.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v) {  
				
				// getSelectedItem() is null when the city list is empty, in which case the user is
				// told to set cities instead.
				if (citySpinner.getSelectedItem() != null) {
					showDialog(DIALOG_PROGRESS); 
					setProgressBarIndeterminateVisibility(!mToggleIndeterminate); 
					updateButton.setEnabled(false);
					updateButton.setBackgroundResource(R.drawable.stop); 					
					// The progress dialog reads updateMsg when the Activity creates it, so this
					// text applies to the first creation only.
					updateMsg = "正在更新，请稍候.....";
					
					Thread t = new Thread(new Runnable(){

						public void run() {
							// Runs on the worker thread; location is a shared field also written
							// by the other fetch paths.
							WeatherForecast.this.location = (String)citySpinner.getSelectedItem();
							String cityCode = (String)city_code.get(location);
							
							getWeatherInfo(location, cityCode);
							// Stamps the time after parsing so the saved and shown update time
							// reflects this fetch; nothing is stamped when ws stayed null.
							updateWeatherInfoTime();
							Message message=new Message();     
						    message.what=UPDATEWEATHERINFO; //标志是哪个线程传数据
						    mHandler.sendMessage(message); //发送message信息 	
						}
						
					}); 
					t.start();
				} else {
					showAlertDialog(R.string.dialog_msg3);
				}
			} 
		}); 
		
	}
	
	/**
	 * Builds "yyyy/MM/dd HH:mm" with an ideographic space between date and time, e.g. hour 9 and
	 * minute 5 give "09:05".
	 */
	private void updateWeatherInfoTime() {
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DATE);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		
		if (ws != null) {
			ws.getWeatherCurrentCondition().setUpdateTime(mYear + "/" + 
			format(mMonth + 1) + "/" + format(mDay) + "　" + format(mHour) + ":" + format(mMinute));
		}
		
	}
	
	/**
	 * Thin casts: each target id must be a view of the named custom type or findViewById's result
	 * fails the cast.
	 */
	private void updateWeatherInfoView(int aResourceID, WeatherForecastCondition aWFIS) throws MalformedURLException{
		((SingleWeatherInfoView) findViewById(aResourceID)).addFurtherCondition(aWFIS);
	}
	
	private void updateForecastWeatherInfoView(int aResourceID, WeatherForecastCondition aWFIS) throws MalformedURLException{
		((ForecastWeatherInfoView) findViewById(aResourceID)).addForecastCondition(aWFIS);
	}
	
	private void updateCurrentWeatherInfoView(int aResourceID, WeatherCurrentCondition aWFIS) throws MalformedURLException{
		((CurrentWeatherInfoView) findViewById(aResourceID)).addCurrentCondition(aWFIS);
	}
	
	/**
	 * Builds a three-line summary: wind direction and power, then the cold, dressing and pollution
	 * indexes, then the air-conditioning, exercise and drink indexes, shown at 13sp beside the
	 * current-condition view.
	 */
	private void updateWeatherInfoView(int aResourceID, int aResourceID1, WeatherCurrentCondition aWCIS) throws MalformedURLException{
		
		StringBuilder sb = new StringBuilder();		
		sb.append(aWCIS.getWind_direction() + "    ");
		sb.append(aWCIS.getWind_power() + "\n");   
		sb.append("感冒指数：" + aWCIS.getCold() + "    ");
		sb.append("穿衣指数：" + aWCIS.getDress() + "    ");
		sb.append("污染物扩散条件：" + aWCIS.getPollute() + "\n");
		sb.append("空调指数：" + aWCIS.getAir_condition() + "    ");
		sb.append("运动指数：" + aWCIS.getMove() + "    ");
		sb.append("饮料指数：" + aWCIS.getDrink() + "\n");		
		
		((TextView) findViewById(aResourceID1)).setText(sb.toString());
		((TextView) findViewById(aResourceID1)).setTextSize(13);
		
		((SingleWeatherInfoView) findViewById(aResourceID)).addCurrentCondition(aWCIS);
		((SingleWeatherInfoView) findViewById(aResourceID)).setOrientation(LinearLayout.HORIZONTAL);
	}
	
	/**
	 * Pads single-digit values to two characters: 5 gives "05", 12 stays "12".
	 */
	private String format(int x) {	
		String s = "" + x;
		if (s.length() == 1)
			s = "0" + s;
			return s;
		}	
	
	/**
	 * Managed dialog: the Activity calls this once per id and reuses the result for later
	 * showDialog calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = new ProgressDialog(this);
			dialog.setMessage(updateMsg);			
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		}
		return dialog;
	}
	
	/**
	 * Calls super first so framework items are kept, then adds five icon items; returning true
	 * makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);        
        
        menu.add(Menu.NONE, MENU_CITY_SET, Menu.NONE, R.string.city_set).setIcon(R.drawable.setting);
		menu.add(Menu.NONE, MENU_HELPS, Menu.NONE, R.string.helps).setIcon(R.drawable.helps);
		menu.add(Menu.NONE, MENU_TIPS, Menu.NONE, R.string.tips).setIcon(R.drawable.tips);
		menu.add(Menu.NONE, MENU_NEWS, Menu.NONE, R.string.news).setIcon(R.drawable.news);
		menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, R.string.exit).setIcon(R.drawable.exit);
        
        return true;
	}
	
	/**
	 * Each item returns true except exit and unknown ids, whose result comes from the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_CITY_SET:
			Intent intent0 = new Intent(this,   
                    CitySet. class);   
			this.startActivity(intent0);
			break;
		case MENU_HELPS:
			Intent intent1 = new Intent(this,   
                    Helps. class);   
			this.startActivity(intent1);
			break;
		case MENU_TIPS:
			showWeatherTips();
			break;
		case MENU_NEWS:
			Intent intent2 = new Intent(this,   
                    NewsList. class);   
			this.startActivity(intent2);
			break;
		case MENU_EXIT:
			finish();
			// falls through to the default handling
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Reloads the city list every time the activity returns, so changes made in the city settings
	 * screen take effect.
	 */
	@Override 
	protected void onResume() {
		
		super.onResume();
		// Both lists are stored as colon-joined strings in the same order; onResume splits them
		// back into parallel arrays.
		mSelected = settings.getInt("selected", 0);
		citiesStr = settings.getString("cities", "");
		citiesCodeStr = settings.getString("citiesCode", "");
		
		// Local empty array that shadows the field; its identity is tested below to detect "no
		// cities configured".
		String cities_init[] = new String[] {};
		if (!citiesStr.equals("")) {
			// Each index of citiesCode must exist for every city; pairs are put into city_code by
			// position.
			cities = citiesStr.split(":");
			citiesCode = citiesCodeStr.split(":");
			
			for(int i = 0; i<cities.length; i++) {
				String a = cities[i];
				String b = citiesCode[i];
				city_code.put(a, b);
				
			}
			
		} else {
			cities = cities_init;
		}
		
		// Keeps a saved position from a longer earlier list inside the current range.
		if (mSelected >= cities.length) mSelected = cities.length-1;
		
		ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, cities);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(adapter);
		citySpinner.setSelection(mSelected);
		
		// Reference comparison: true only when the else branch assigned the local array, since
		// split always returns a new one.
		if (cities == cities_init) {
			if(start) {
				splash.setVisibility(View.GONE);
				start = false;
			}
			
			showAlertDialog(R.string.dialog_msg3);
		}
	}
	
	/**
	 * One-button information dialog; the button just closes it.
	 */
	private void showAlertDialog(int msg){
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title)
        .setMessage(msg).setPositiveButton(R.string.dialog_ok, 
	    		new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialoginterface, int i){
                
            }
        }).show();
	}
	
	/**
	 * Asks whether to download weather now; the positive button runs the same fetch-and-stamp
	 * thread as the update button, and the neutral one just closes.
	 */
	private void isUpdateWeatherDialog(int msg){
	    new AlertDialog.Builder(this).setTitle(R.string.dialog_title)
	            .setMessage(msg).setPositiveButton(R.string.is_ok, 
	            		new DialogInterface.OnClickListener(){
                    // Runs on the main thread, so showing the dialog and disabling the button
                    // happen before the worker starts.
                    public void onClick(DialogInterface dialoginterface, int i){
                    	showDialog(DIALOG_PROGRESS); 
    					setProgressBarIndeterminateVisibility(!mToggleIndeterminate); 
    					updateButton.setEnabled(false);
    					updateButton.setBackgroundResource(R.drawable.stop); 					
    					
    					Thread t = new Thread(new Runnable(){
    						public void run() {
    							WeatherForecast.this.location = (String)citySpinner.getSelectedItem();
    							String cityCode = (String)city_code.get(location);
    							
    							getWeatherInfo(location, cityCode);
    							updateWeatherInfoTime();
    							Message message=new Message();     
    						    message.what=UPDATEWEATHERINFO; //标志是哪个线程传数据
    						    mHandler.sendMessage(message); //发送message信息 	
    						}
    					}); 
    					t.start();
                    }
                }).setNeutralButton(R.string.is_no, 
	    		new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialoginterface, int i){
            	
            }
        }).show();
	}
	/**
	 * Asks whether to get the newer version; confirming opens the download address with an
	 * ACTION_VIEW intent, so the system picks the app that handles it.
	 */
	private void isUpdateNewVer(int msg){
	    new AlertDialog.Builder(this).setTitle(R.string.dialog_title)
	            .setMessage(msg).setPositiveButton(R.string.is_ok, 
	            		new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialoginterface, int i){
                		String http = "http://203.0.113.10:8080/cusv/apks/com.garmetro.android.weatherforecast.eeWeather.apk";
                    	Uri uri = Uri.parse(http);
            			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            			startActivity(intent);
                    }
                }).setNeutralButton(R.string.is_no, 
	    		new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialoginterface, int i){
            	
            }
        }).show();
	}
		
	
	/**
	 * Runs on worker threads; the result replaces ws, which the handler then reads.
	 */
	private void getWeatherInfo(String city, String cityCode) {
		
		String queryString = "http://www.google.com/ig/api?hl=zh-cn&weather="+cityCode;
		
		ws = WeatherParser.parse(queryString, city);
	}
	
	/**
	 * Called first for every handler message; with no data it still resets the busy state.
	 */
	private void displayWeatherUI() {
		if (ws != null) {
		try {
			
			// Expects at least four forecast conditions, at indexes 0 to 3.
			updateCurrentWeatherInfoView(R.id.weather_current, ws.getWeatherCurrentCondition());
			updateForecastWeatherInfoView(R.id.forecastweather_1, ws.getWeatherForecastConditions().get(0));
			updateForecastWeatherInfoView(R.id.forecastweather_2, ws.getWeatherForecastConditions().get(1));
			updateForecastWeatherInfoView(R.id.forecastweather_3, ws.getWeatherForecastConditions().get(2));
			updateForecastWeatherInfoView(R.id.forecastweather_4, ws.getWeatherForecastConditions().get(3));
			
			updateTimeText.setText(ws.getWeatherCurrentCondition().getUpdateTime());			
			cityText.setText("    " + ws.getWeatherCurrentCondition().getCity());
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		}
		
		// Restores the refresh icon that the busy paths swapped for the stop icon.
		updateButton.setEnabled(true);
		updateButton.setBackgroundResource(R.drawable.refresh); 
		
		// Only paths taken after startup have shown the progress dialog, so dismissal is limited
		// to those.
		if(!start) {
			dismissDialog(DIALOG_PROGRESS); 
		}						
		setProgressBarIndeterminateVisibility(mToggleIndeterminate); 
		
	}
	
	/**
	 * Fetch with its own progress dialog; the message it posts has code 0, so the handler only
	 * repaints.
	 */
	private void showWeatherInfo() {
		final ProgressDialog dialog = ProgressDialog.show(this, "正在更新天气信息", "请稍候......", true, true);
		Thread t = new Thread(new Runnable(){
			public void run() {
				WeatherForecast.this.location = (String)citySpinner.getSelectedItem();
				String cityCode = (String)city_code.get(location);
				getWeatherInfo(location, cityCode);
				mHandler.sendMessage(mHandler.obtainMessage());
				dialog.dismiss();
			}
			
		}); 
		
		t.start();		
	}
	
	/**
	 * Caches ws in the preferences as '@'-joined "key;value" entries: one "<city>_current" entry
	 * and four "<city>_forecast0" to "_forecast3" entries, written in one commit.
	 */
	private void  saveWeatherInfo() {
		
		if(ws != null) {
			
			SharedPreferences.Editor editor = settings.edit();
			
			WeatherCurrentCondition myCurrentCondition = ws.getWeatherCurrentCondition();
			// updateTime is always the first entry; other base fields are appended only when
			// non-null.
			String currentWeatherInfo = "updateTime;" + myCurrentCondition.getUpdateTime();	
			if (myCurrentCondition.getCity()!= null) {
				currentWeatherInfo += "@city;" + myCurrentCondition.getCity();
			} if (myCurrentCondition.getDay1() != null) {
				currentWeatherInfo += "@day1;" + myCurrentCondition.getDay1();
			} if (myCurrentCondition.getIconURL1() != null) {
				currentWeatherInfo += "@iconURL1;" + myCurrentCondition.getIconURL1();
			} if (myCurrentCondition.getCondition1() != null) {
				currentWeatherInfo += "@condition1;" + myCurrentCondition.getCondition1();
			} if (myCurrentCondition.getTemp1() != null) {
				currentWeatherInfo += "@temp1;" + myCurrentCondition.getTemp1();
			} if (myCurrentCondition.getDay2() != null) {
				currentWeatherInfo += "@day2;" + myCurrentCondition.getDay2();
			} if (myCurrentCondition.getIconURL2() != null) {
				currentWeatherInfo += "@iconURL2;" + myCurrentCondition.getIconURL2();
			} if (myCurrentCondition.getCondition2() != null) {
				currentWeatherInfo += "@condition2;" + myCurrentCondition.getCondition2();
			} if (myCurrentCondition.getTemp2() != null) {
				currentWeatherInfo += "@temp2;" + myCurrentCondition.getTemp2();
			} if (myCurrentCondition.getToday() != null) {
				currentWeatherInfo += "@today;" + myCurrentCondition.getToday();
			} if (myCurrentCondition.getTemp_average() != null) {
				currentWeatherInfo += "@temp_average;" + myCurrentCondition.getTemp_average();
			} if (myCurrentCondition.getWind_direction() != null) {
				currentWeatherInfo += "@wind_direction;" + myCurrentCondition.getWind_direction();
			} if (myCurrentCondition.getWind_power() != null) {
				currentWeatherInfo += "@wind_power;" + myCurrentCondition.getWind_power();
			} 
			
			// Same key as the later put, so the stored value ends up being the longer string that
			// also holds the index fields.
			editor.putString(myCurrentCondition.getCity() + "_current", currentWeatherInfo);
			
			 // The index fields are checked against "" rather than null, so the getters are
			 // expected to return non-null strings.
			 if (!myCurrentCondition.getCold().equals("")) {
					currentWeatherInfo += "@cold;" + myCurrentCondition.getCold();
			} if (!myCurrentCondition.getDress().equals("")) {
				currentWeatherInfo += "@dress;" + myCurrentCondition.getDress();
			} if (!myCurrentCondition.getPollute().equals("")) {
				currentWeatherInfo += "@pollute;" + myCurrentCondition.getPollute();
			} if (!myCurrentCondition.getAir_condition().equals("")) {
				currentWeatherInfo += "@air_condition;" + myCurrentCondition.getAir_condition();
			} if (!myCurrentCondition.getMove().equals("")) {
				currentWeatherInfo += "@move;" + myCurrentCondition.getMove();
			} if (!myCurrentCondition.getDrink().equals("")) {
				currentWeatherInfo += "@drink;" + myCurrentCondition.getDrink();
			} if (!myCurrentCondition.getWashcar().equals("")) {
				currentWeatherInfo += "@washcar;" + myCurrentCondition.getWashcar();
			} if (!myCurrentCondition.getUltraviolet().equals("")) {
				currentWeatherInfo += "@ultraviolet;" + myCurrentCondition.getUltraviolet();
			} if (!myCurrentCondition.getBodyfeel().equals("")) {
				currentWeatherInfo += "@bodyfeel;" + myCurrentCondition.getBodyfeel();
			} if (!myCurrentCondition.getIcecream().equals("")) {
				currentWeatherInfo += "@icecream;" + myCurrentCondition.getIcecream();
			} 
			
			editor.putString(myCurrentCondition.getCity() + "_current", currentWeatherInfo);
			
			// Writes exactly four forecast entries, matching the four views and the four keys
			// restoreWeatherInfo reads.
			for (int i = 0; i < 4; i++) {
				WeatherForecastCondition myForecastCondition = ws.getWeatherForecastConditions().get(i);
				String forecastWeatherInfo = "dayofWeek;" + myForecastCondition.getDayofWeek();
				if (myForecastCondition.getIconURL1() != null) {
					forecastWeatherInfo += "@iconURL1;" + myForecastCondition.getIconURL1();
				} if (myForecastCondition.getIconURL2() != null) {
					forecastWeatherInfo += "@iconURL2;" + myForecastCondition.getIconURL2();
				} if (myForecastCondition.getCondition1() != null) {
					forecastWeatherInfo += "@condition1;" + myForecastCondition.getCondition1();
				} if (myForecastCondition.getCondition2() != null) {
					forecastWeatherInfo += "@condition2;" + myForecastCondition.getCondition2();
				} if (myForecastCondition.getTempMaxC() != null) {
					forecastWeatherInfo += "@tempMaxC;" + myForecastCondition.getTempMaxC();
				} if (myForecastCondition.getTempMinC() != null) {
					forecastWeatherInfo += "@tempMinC;" + myForecastCondition.getTempMinC();
				} 
				editor.putString(myCurrentCondition.getCity() + "_forecast" + String.valueOf(i), forecastWeatherInfo);
			}
			
			editor.commit();
			
		} else {
			showAlertDialog(R.string.dialog_msg5);
		}					
	}
	
	/**
	 * Reverses saveWeatherInfo: splits each entry on '@' into items and each item on ';' into key
	 * and value, so a value containing either character would be cut apart. Unknown keys are
	 * skipped.
	 */
	private void restoreWeatherInfo(String city) {
		WeatherSet weatherSet = null;
		
		String currentWeatherInfo = settings.getString(city + "_current", "");
		
		if (!currentWeatherInfo.equals("")) { 
			weatherSet = new WeatherSet();
			WeatherCurrentCondition myCurrentCondition = new WeatherCurrentCondition();
			// Entries come from saveWeatherInfo, so item 0 is the updateTime item.
			String WeatherCondition[] = currentWeatherInfo.split("@");
			
			String s = WeatherCondition[0];
			String s1 = WeatherCondition[1];
			
			for(String s2:WeatherCondition) {
				String condition[] = s2.split(";");
				
				if (condition[0].equals("updateTime")) {
					myCurrentCondition.setUpdateTime(condition[1]);
				} else if (condition[0].equals("city")) {
					myCurrentCondition.setCity(condition[1]);
				} else if (condition[0].equals("day1")) {
					myCurrentCondition.setDay1(condition[1]);
				} else if (condition[0].equals("iconURL1")) {
					myCurrentCondition.setIconURL1(condition[1]);
				} else if (condition[0].equals("condition1")) {
					myCurrentCondition.setCondition1(condition[1]);
				} else if (condition[0].equals("temp1")) {
					myCurrentCondition.setTemp1(condition[1]);
				} else if (condition[0].equals("day2")) {
					myCurrentCondition.setDay2(condition[1]);
				} else if (condition[0].equals("iconURL2")) {
					myCurrentCondition.setIconURL2(condition[1]);
				} else if (condition[0].equals("condition2")) {
					myCurrentCondition.setCondition2(condition[1]);
				} else if (condition[0].equals("temp2")) {
					myCurrentCondition.setTemp2(condition[1]);
				} else if (condition[0].equals("today")) {
					myCurrentCondition.setToday(condition[1]);
				} else if (condition[0].equals("temp_average")) {
					myCurrentCondition.setTemp_average(condition[1]);
				} else if (condition[0].equals("wind_direction")) {
					myCurrentCondition.setWind_direction(condition[1]);
				} else if (condition[0].equals("wind_power")) {
					myCurrentCondition.setWind_power(condition[1]);
				} else if (condition[0].equals("cold")) {
					myCurrentCondition.setCold(condition[1]);
				} else if (condition[0].equals("dress")) {
					myCurrentCondition.setDress(condition[1]);
				} else if (condition[0].equals("pollute")) {
					myCurrentCondition.setPollute(condition[1]);
				} else if (condition[0].equals("air_condition")) {
					myCurrentCondition.setAir_condition(condition[1]);
				} else if (condition[0].equals("move")) {
					myCurrentCondition.setMove(condition[1]);
				} else if (condition[0].equals("drink")) {
					myCurrentCondition.setDrink(condition[1]);
				} else if (condition[0].equals("washcar")) {
					myCurrentCondition.setWashcar(condition[1]);
				} else if (condition[0].equals("ultraviolet")) {
					myCurrentCondition.setUltraviolet(condition[1]);
				} else if (condition[0].equals("bodyfeel")) {
					myCurrentCondition.setBodyfeel(condition[1]);
				} else if (condition[0].equals("icecream")) {
					myCurrentCondition.setIcecream(condition[1]);
				}
			}
			weatherSet.setWeatherCurrentCondition(myCurrentCondition);
		}	
		// Forecast entries are read for keys 0 to 3 and added in index order, so views
		// forecastweather_1 to _4 receive them in that order.
		for (int i = 0; i < 4; i++) {
			
			String forecastWeatherInfo = settings.getString(city + "_forecast" + String.valueOf(i), "");
			if (!forecastWeatherInfo.equals("")) {
				WeatherForecastCondition forCondition = new WeatherForecastCondition();
				String WeatherCondition[] = forecastWeatherInfo.split("@");
				for (String s : WeatherCondition) {
					String condition[] = s.split(";");
					if (condition[0].equals("dayofWeek")) {
						forCondition.setDayofWeek(condition[1]);
					} else if (condition[0].equals("iconURL1")) {
						forCondition.setIconURL1(condition[1]);
					} else if (condition[0].equals("iconURL2")) {
						forCondition.setIconURL2(condition[1]);
					} else if (condition[0].equals("condition1")) {
						forCondition.setCondition1(condition[1]);
					} else if (condition[0].equals("condition2")) {
						forCondition.setCondition2(condition[1]);
					} else if (condition[0].equals("tempMaxC")) {
						forCondition.setTempMaxC(condition[1]);
					} else if (condition[0].equals("tempMinC")) {
						forCondition.setTempMinC(condition[1]);
					} 
				}
				weatherSet.addWeatherForecastCondition(forCondition);
			}
		}
		// Replaces ws even when nothing was cached, leaving it null; the RESTOREWEATHERINFO
		// handler then offers a download.
		ws = weatherSet;
	}
	
	/**
	 * Shows the ten daily-life indexes as label and red value rows in a dialog; nothing happens
	 * when no data is loaded.
	 */
	private void showWeatherTips() {
		if (ws != null) {
		WeatherCurrentCondition CurrentCondition = ws.getWeatherCurrentCondition();
		
		TableLayout sTLayout = new TableLayout(this);
		
		TableRow sRow1 = new TableRow(this);
		sTLayout.addView(sRow1, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		
		TextView coldTextView = new TextView(this);
		coldTextView.setText("感冒：");
		TextView coldInfoTextView = new TextView(this);
		coldInfoTextView.setTextColor(Color.RED);
		coldInfoTextView.setText(CurrentCondition.getCold());
		
		sRow1.addView(coldTextView);
		sRow1.addView(coldInfoTextView);
		
		TableRow sRow2 = new TableRow(this);
		sTLayout.addView(sRow2, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView dressTextView = new TextView(this);
		dressTextView.setText("穿衣：");
		TextView dressInfoTextView = new TextView(this);
		dressInfoTextView.setTextColor(Color.RED);
		dressInfoTextView.setText(CurrentCondition.getDress());
		
		sRow2.addView(dressTextView);
		sRow2.addView(dressInfoTextView);
		
		TableRow sRow3 = new TableRow(this);
		sTLayout.addView(sRow3, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));		
		TextView polluteTextView = new TextView(this);
		polluteTextView.setText("污染物扩散：");
		TextView polluteInfoTextView = new TextView(this);
		polluteInfoTextView.setTextColor(Color.RED);
		polluteInfoTextView.setText(CurrentCondition.getPollute());
		
		sRow3.addView(polluteTextView);
		sRow3.addView(polluteInfoTextView);
		
		TableRow sRow4 = new TableRow(this);
		sTLayout.addView(sRow4, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView air_conditionTextView = new TextView(this);
		air_conditionTextView.setText("空调：");
		TextView air_conditionInfoTextView = new TextView(this);
		air_conditionInfoTextView.setTextColor(Color.RED);
		air_conditionInfoTextView.setText(CurrentCondition.getAir_condition());
		
		sRow4.addView(air_conditionTextView);
		sRow4.addView(air_conditionInfoTextView);
		
		TableRow sRow5 = new TableRow(this);
		sTLayout.addView(sRow5, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView moveTextView = new TextView(this);
		moveTextView.setText("运动：");
		TextView moveInfoTextView = new TextView(this);
		moveInfoTextView.setTextColor(Color.RED);
		moveInfoTextView.setText(CurrentCondition.getMove());
		
		sRow5.addView(moveTextView);
		sRow5.addView(moveInfoTextView);		
		
		TableRow sRow6 = new TableRow(this);
		sTLayout.addView(sRow6, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView drinkTextView = new TextView(this);
		drinkTextView.setText("饮料：");
		TextView drinkInfoTextView = new TextView(this);
		drinkInfoTextView.setTextColor(Color.RED);
		drinkInfoTextView.setText(CurrentCondition.getDrink());
		
		sRow6.addView(drinkTextView);
		sRow6.addView(drinkInfoTextView);
		
		TableRow sRow7 = new TableRow(this);
		sTLayout.addView(sRow7, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView washcarTextView = new TextView(this);
		washcarTextView.setText("洗车：");
		TextView washcarInfoTextView = new TextView(this);
		washcarInfoTextView.setTextColor(Color.RED);
		washcarInfoTextView.setText(CurrentCondition.getWashcar());
		
		sRow7.addView(washcarTextView);
		sRow7.addView(washcarInfoTextView);	
		
		TableRow sRow8 = new TableRow(this);
		sTLayout.addView(sRow8, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView ultravioletTextView = new TextView(this);
		ultravioletTextView.setText("紫外线：");
		TextView ultravioletInfoTextView = new TextView(this);
		ultravioletInfoTextView.setTextColor(Color.RED);
		ultravioletInfoTextView.setText(CurrentCondition.getUltraviolet());
		
		sRow8.addView(ultravioletTextView);
		sRow8.addView(ultravioletInfoTextView);
		
		TableRow sRow9 = new TableRow(this);
		sTLayout.addView(sRow9, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView bodyfeelTextView = new TextView(this);
		bodyfeelTextView.setText("体感度：");
		TextView bodyfeelInfoTextView = new TextView(this);
		bodyfeelInfoTextView.setTextColor(Color.RED);
		bodyfeelInfoTextView.setText(CurrentCondition.getBodyfeel());
		
		sRow9.addView(bodyfeelTextView);
		sRow9.addView(bodyfeelInfoTextView);	
		
		TableRow sRow10 = new TableRow(this);
		sTLayout.addView(sRow10, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView icecreamTextView = new TextView(this);
		icecreamTextView.setText("冰淇淋：");
		TextView icecreamInfoTextView = new TextView(this);
		icecreamInfoTextView.setTextColor(Color.RED);
		icecreamInfoTextView.setText(CurrentCondition.getIcecream());
		
		sRow10.addView(icecreamTextView);
		sRow10.addView(icecreamInfoTextView);
			
		
		// The table built above is the dialog's whole content; OK only closes it.
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_tips)
	    .setView(sTLayout)
	    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialoginterface, int i){
                
            }
        }).show();
		
		
		}
		
	}

	
	/**
	 * True only when external storage state is MEDIA_MOUNTED; read-only or missing storage counts
	 * as unavailable.
	 */
	private boolean checkSDCard() {
		boolean 	flag	= true;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			flag = false;
		}
		return 		flag;
	}	

	/**
	 * isLong picks LENGTH_LONG, otherwise LENGTH_SHORT.
	 */
	private void mMakeTextToast(String str, boolean isLong){
		if(isLong) {
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Offers an update only when the parser reports a non-empty version name that differs from the
	 * installed versionName; equal names or "" mean no prompt.
	 */
	private boolean checkNewVersion() {
		String newVersionName = WeatherParser.getVersionName();
		if (!newVersionName.equals("") && !newVersionName.equals(versionName)) {
			return true;
		} else {
			return false;
		}
		
	}
	
}
