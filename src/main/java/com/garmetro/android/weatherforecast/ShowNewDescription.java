/*
 * Shows one feed item as text and lets the user step to neighbouring items or open the item's link
 * in an embedded WebView. onCreate reads the item, its position and two parallel lists of item
 * texts and links from a bundle in the starting intent. The options menu and touch handling then
 * share the position in clicked and the current url, and change both together. The back key first
 * steps back through the WebView's history.
 */
package com.garmetro.android.weatherforecast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ShowNewDescription extends Activity {
    private WebView mWebView = null;
   
    private TextView textView = null;
    private String url = null;
    /**
     * Position of the shown item; feed holds display texts and feed_link holds the links at the
     * same indexes, so feed_link needs at least as many entries as feed.
     */
    private int  clicked = 0;
    private ArrayList<String> feed = new ArrayList<String>();
    private ArrayList<String> feed_link = new ArrayList<String>();
    
    public static final int MENU_SHOW_DESCRIPTION = Menu.FIRST + 1;
    public static final int MENU_MAIN_BACK = Menu.FIRST + 2;
    public static final int MENU_PREVIOUS = Menu.FIRST + 3;
    public static final int MENU_NEXT = Menu.FIRST + 4;
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.shownewdescription);
	    String title = null;
    	String message = null;
    	Intent startingIntent = getIntent();
    	if (startingIntent != null) {
    		// When the intent or bundle is missing, an error text is shown and the lists stay
    		// empty, so previous and next then do nothing.
    		Bundle bundle = startingIntent.getBundleExtra("android.intent.extra.rssItem");
    		if(bundle == null) {
				title = message = "不好意思程序出错啦";
			}else {
				title = bundle.getString("title");
				message = title + "\n\n" + bundle.getString("pubdate");
				// Newlines in the description become spaces, so the text reads as three blocks
				// (title, date, description) separated by blank lines.
				message += "\n\n" + bundle.getString("description").replace('\n', ' ');
				title = bundle.getString("pubdate");
				url = bundle.getString("link");
				clicked = bundle.getInt("clicked");
				feed = bundle.getStringArrayList("feed");
				feed_link = bundle.getStringArrayList("feed_link");
			}
		}else{
			title = message = "不好意思程序出错啦";
    	}
	    
	    textView = (TextView) this.findViewById(R.id.content);
	    mWebView = (WebView) this.findViewById(R.id.myWebView);
	    textView.setText(message);
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    // Links followed inside the page load in this same WebView; returning true marks the load
	    // as handled here instead of by the system.
	    mWebView.setWebViewClient(new WebViewClient() {
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
	        }
	      });
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
    	menu.add(Menu.NONE, MENU_SHOW_DESCRIPTION, Menu.NONE, R.string.showdescription)
        .setIcon(R.drawable.description);
    	menu.add(Menu.NONE, MENU_MAIN_BACK, Menu.NONE, R.string.main_back)
        .setIcon(R.drawable.back);
    	menu.add(Menu.NONE, MENU_PREVIOUS, Menu.NONE, R.string.previous)
    	.setIcon(R.drawable.previous);
    	menu.add(Menu.NONE, MENU_NEXT, Menu.NONE, R.string.next)
    	.setIcon(R.drawable.next);
    	return true;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_SHOW_DESCRIPTION:
        	// isNetworkUrl accepts only http and https, so any other or missing link loads nothing
        	// and shows no toast.
        	if(URLUtil.isNetworkUrl(url)){
            mWebView.loadUrl(url);
        	Toast.makeText(this, "正在加载详细信息，请稍候....", Toast.LENGTH_LONG).show();
        	}
        	return true;
        case MENU_MAIN_BACK:
        	finish();
        	return true;
        case MENU_PREVIOUS:
        	// Stepping stops at the ends of the list: at index 0 previous does nothing, and with
        	// five items next stops at index 4.
        	if(clicked > 0){
				clicked--;
				url = feed_link.get(clicked);
				textView.setText(feed.get(clicked));
			}
			return true;
        case MENU_NEXT:
        	if(clicked < feed.size()-1){
				clicked++;
				url = feed_link.get(clicked);
				textView.setText(feed.get(clicked));
			}
			return true;
        }

        return super.onOptionsItemSelected(item);
    }
	private float x_down, x_up;
    // A horizontal swipe steps through the feed; a tap opens the current link.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int eventaction = event.getAction();
    	switch(eventaction) {
    	case MotionEvent.ACTION_DOWN:
    		x_down = event.getX();
    		break;
    	case MotionEvent.ACTION_UP:
    		x_up = event.getX();
    		// More than 30 pixels of horizontal travel counts as a swipe. Down at 100 and up at
    		// 150 moves right and shows the next item, while up at 50 shows the previous one. Down
    		// at 100 and up at 120 is a tap that loads url.
    		if(Math.abs(x_up - x_down) > 30){
    			if(x_down < x_up && clicked < feed.size()-1){
    				clicked++;
    	        	url = feed_link.get(clicked);
    	        	textView.setText(feed.get(clicked));
    			}
    			if(x_down > x_up && clicked > 0){
    				clicked--;
    	        	url = feed_link.get(clicked);
    	        	textView.setText(feed.get(clicked));
    			}
    		}else{
    		 mWebView.loadUrl(url);
    		 Toast.makeText(this, "正在加载详细信息，请稍候....", Toast.LENGTH_LONG).show();	
    		}
     		break;
  		default:
    			break;
    	}
    	return super.onTouchEvent(event);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history while there is any; only after that does the default
        // handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
        	mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
