/*
 * Lets the user keep a list of saved cities, stored in SharedPreferences as two parallel
 * colon-separated strings, "cities" and "citiesCode". onResume loads them into the city and
 * cityCode arrays and shows city in a single-choice list. The options menu adds the name typed
 * into the autocomplete box, but only if it appears in the bundled string arrays, or deletes the
 * checked row. Each add or delete rewrites both stored strings, splits them again and installs a
 * fresh adapter. That keeps the arrays, the stored strings and the list rows aligned by index.
 */
package com.garmetro.android.weatherforecast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CitySet extends Activity 
{	
	/**
	 * Assigned in onResume; addCity and deleteCity read it, relying on the activity lifecycle to
	 * run onResume before the options menu can be used.
	 */
	private SharedPreferences settings;

	public static final String SETTING_INFOS = "SETTING_Infos";
	
	private ListView listView;
	/**
	 * Index stored under "selected"; loaded in onResume with default 0 and written back by
	 * deleteCity, so it keeps following the same city when rows shift.
	 */
	private int mSelected;
	private AutoCompleteTextView myAutoCompleteTextView;
	
	public static final int
    MENU_CITY_ADD = Menu.FIRST+1,
	MENU_CITY_DELETE = Menu.FIRST+2,
	MENU_MAIN_BACK = Menu.FIRST+3;
	
	/**
	 * Every name from the seven bundled arrays, in array order; it backs the autocomplete
	 * dropdown.
	 */
	private ArrayList<String> cities_list = new ArrayList<String>();
	private String[] cities;
	/**
	 * city and cityCode are parallel, so the same index means the same entry; both start empty, so
	 * the list has no rows when nothing is stored.
	 */
	private String[] city = {};
	private String[] cityCode = {};
	private String citiesStr;
	private String citiesCodeStr;
	/**
	 * Accepted names mapped to the code saved with them; every entry gets "a", so each accepted
	 * add stores "a" as its code.
	 */
	private Map city_code = new HashMap();
	/**
	 * Row index of the checked city, or -1 when nothing has been checked since the screen was
	 * created or the last delete.
	 */
	private int cselected = -1;
	/**
	 * Row view checked last; it is unchecked when another row is picked, so only one check mark
	 * shows.
	 */
	private View selected_view = null;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
		setContentView(R.layout.city_set);
		
		listView=(ListView)findViewById(R.id.city_list);
		listView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				if(selected_view != null)
				{
					((CheckedTextView)selected_view).setChecked(false);
				}
				cselected = position;
				selected_view = view;
				((CheckedTextView)view).setChecked(true);
			}
		});
		// Keyboard or trackball selection takes the same path as a click, so cselected reflects
		// whichever happened last.
		listView.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(selected_view != null)
				{
					((CheckedTextView)selected_view).setChecked(false);
				}
				cselected = position;
				selected_view = view;
				((CheckedTextView)view).setChecked(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
        });
		
		myAutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.cityAutoCompleteTextView);
		// Arrays are loaded in turn; a name present in two arrays appears twice in the dropdown
		// but has one map entry.
		cities = getResources().getStringArray(R.array.cities);
		for(int i=0; i<cities.length; i++)
		{
			String citystr = cities[i];
			city_code.put(citystr, "a");
			cities_list.add(citystr);
		}
		cities = getResources().getStringArray(R.array.cities1);
		for(int i=0; i<cities.length; i++)
		{
			String citystr = cities[i];
			city_code.put(citystr, "a");
			cities_list.add(citystr);
		}
		cities = getResources().getStringArray(R.array.cities2);
		for(int i=0; i<cities.length; i++)
		{
			String citystr = cities[i];
			city_code.put(citystr, "a");
			cities_list.add(citystr);
		}
		cities = getResources().getStringArray(R.array.cities3);
		for(int i=0; i<cities.length; i++)
		{
			String citystr = cities[i];
			city_code.put(citystr, "a");
			cities_list.add(citystr);
		}
		cities = getResources().getStringArray(R.array.cities4);
		for(int i=0; i<cities.length; i++)
		{
			String citystr = cities[i];
			city_code.put(citystr, "a");
			cities_list.add(citystr);
		}
		cities = getResources().getStringArray(R.array.cities5);
		for(int i=0; i<cities.length; i++)
		{
			String citystr = cities[i];
			city_code.put(citystr, "a");
			cities_list.add(citystr);
		}
		cities = getResources().getStringArray(R.array.cities6);
		for(int i=0; i<cities.length; i++)
		{
			String citystr = cities[i];
			city_code.put(citystr, "a");
			cities_list.add(citystr);
		}
		// Suggestions come from cities_list as the user types.
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, cities_list);
		myAutoCompleteTextView.setAdapter(adapter1);		
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	super.onCreateOptionsMenu(menu);
    	menu.add(Menu.NONE, MENU_CITY_ADD, Menu.NONE, R.string.city_add).setIcon(R.drawable.city_add);
    	menu.add(Menu.NONE, MENU_CITY_DELETE, Menu.NONE, R.string.city_delete).setIcon(R.drawable.city_delete);
    	menu.add(Menu.NONE, MENU_MAIN_BACK, Menu.NONE, R.string.main_back).setIcon(R.drawable.back);
    	return true;
    	
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch(item.getItemId())
    	{
    		case MENU_CITY_ADD:
    			String city_add = myAutoCompleteTextView.getText().toString();
    			// The typed text must match a known name exactly; a name typed with a trailing
    			// space gets null here and shows dialog_msg1.
    			if(city_code.get(city_add) != null)
    			{
    				addCity(city_add, (String) city_code.get(city_add));
    			}
    			else
    			{
    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    				builder.setTitle(R.string.dialog_title);
    				builder.setMessage(R.string.dialog_msg1);
    				builder.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) 
						{
						}});
    				builder.show();
    			}
    			break;
    		case MENU_CITY_DELETE:
    			// Delete needs a checked row; without one only dialog_msg2 appears.
    			if(cselected == -1)
    			{
    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    				builder.setTitle(R.string.dialog_title);
    				builder.setMessage(R.string.dialog_msg2);
    				builder.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) 
						{
							
						}});
    				builder.show();
    			}
    			else
    			{
    				deleteCity(cselected);
    				// Reset because the rebuilt list shows nothing checked and later rows have
    				// shifted down.
    				cselected = -1;
    			}
    			break;
    		case MENU_MAIN_BACK:
    			finish();
    	default:
			result = super.onOptionsItemSelected(item);
    	}
    	return result;
	}
	
	/**
	 * Appends the name and its code to both stored strings, keeping them the same length. With
	 * "A"/"a" stored, adding "B" gives "A:B" and "a:a".
	 */
	private void addCity(String city_add, String cityCode)
	{
		String cities ;
		String citiesCode;
		cities = settings.getString("cities", "");
		citiesCode = settings.getString("citiesCode", "");
		
		// The duplicate test matches whole names between the ':' separators, so adding "AB" when
		// only "XABY" is stored is accepted, and adding a stored name shows dialog_msg4.
		if((":" + cities + ":").indexOf(":" + city_add + ":") == -1)
		{
			// The first entry gets no leading separator.
			if(cities.equals(""))
			{
				cities = city_add;
				citiesCode = cityCode;
			}
			else
			{
				cities = cities + ":"+city_add;
				citiesCode = citiesCode + ":" + cityCode;
			}
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("cities", cities);
			editor.putString("citiesCode", citiesCode);
			editor.commit();
			// The arrays are split from the committed strings so they match storage; the new
			// adapter also clears any check mark.
			city = cities.split(":");
			this.cityCode = citiesCode.split(":");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, city);
			listView.setAdapter(adapter);
		}
		else
		{
			showAlertDialog(R.string.dialog_msg4);
		}		
	}
	
	/**
	 * Rebuilds both strings by skipping index selectedcity in city and cityCode, so these arrays
	 * must be the ones behind the shown list. With city {A,B,C}, deleting 1 stores "A:C".
	 */
	private void deleteCity(int selectedcity)
	{
		String cities ="";
		String citiesCode="";
		
		for(int i=0; i<city.length; i++)
		{
			if(i != selectedcity)
			{
				if(!cities.equals(""))
				{
					cities = cities + ":" + city[i];
					citiesCode = citiesCode + ":" + cityCode[i];
				}
				else
				{
					cities = city[i];
					citiesCode = cityCode[i];
				}
			}			
		}
		// Keeps "selected" pointing at the same city once earlier entries shift down. Deleting
		// index 1 while 3 was selected stores 2, and deleting the selected index itself moves it
		// to the entry before. Deleting index 0 while 0 is selected keeps 0, the next city.
		if(mSelected >= selectedcity && mSelected > 0)
		{
			mSelected--;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cities", cities);
		editor.putString("citiesCode", citiesCode);
		editor.putInt("selected", mSelected);
		editor.commit();
		
		// Splitting "" would yield one empty element, so an empty string maps to an empty array
		// and the list shows no rows.
		String[] init = {};
		if(!cities.equals(""))
		{
			city = cities.split(":");
		}
		else
		{
			city = init;
		}
		if(!citiesCode.equals(""))
		{
			cityCode = citiesCode.split(":");
		}
		else
		{
			cityCode = init;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, city);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Opens the preferences and refreshes the list each time the screen comes to the front,
	 * including right after onCreate.
	 */
	protected void onResume()
	{
   	 	super.onResume();
   	 	
   	 	settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		citiesStr = settings.getString("cities", "");	
		citiesCodeStr = settings.getString("citiesCode", "");
		mSelected = settings.getInt("selected", 0);
		if(!citiesStr.equals(""))
		{
			city = citiesStr.split(":");
		}
		if(!citiesCodeStr.equals(""))
		{
			cityCode = citiesCodeStr.split(":");
		}		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, city);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Shows a titled message whose one OK button only dismisses it; used for the duplicate-name
	 * case.
	 */
	private void showAlertDialog(int msgid)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title);
		builder.setMessage(msgid);
		builder.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) 
		{}});
		builder.show();
	}
}
