/*
 * Help screen without a title bar. Its button opens a fixed web page through an ACTION_VIEW
 * intent, and the options menu either closes this screen or opens CitySet.
 */
package com.garmetro.android.weatherforecast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class Helps extends Activity  {
	
	
    /**
     * Menu item IDs offset from Menu.FIRST; onOptionsItemSelected switches on these values.
     */
    public static final int MENU_MAIN_BACK = (Menu.FIRST + 1);
    public static final int MENU_CITY_SET = (Menu.FIRST + 2);

	private Button upverButton = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.helps);
        
        upverButton = (Button)findViewById(R.id.upverButton);
        // ACTION_VIEW with an http URI hands the page to whichever installed app handles it, such
        // as a browser.
        upverButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("http://203.0.113.10:8080/cusv/weatherforecast.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				}
			});
        
    }
    

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, MENU_MAIN_BACK, Menu.NONE, R.string.main_back).setIcon(R.drawable.back);
		menu.add(Menu.NONE, MENU_CITY_SET, Menu.NONE, R.string.city_set).setIcon(R.drawable.setting);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_CITY_SET:
				{
					// CitySet opens on top of this screen, which stays on the back stack.
					Intent intent = new Intent(this, CitySet.class);
					startActivity(intent);
				}
				return true;
			
			case MENU_MAIN_BACK:
				{
					finish();
				}
			
		}
		return super.onOptionsItemSelected(item);
	}	
	
    
}
