/*
 * An RSS news screen whose spinner picks one of eight feed categories. The chosen index is saved
 * in shared preferences under "newsselected". Each selection or menu refresh shows a progress
 * dialog and starts a thread that stores the parsed RSSFeed in the field feed, then posts
 * UPDATENEWS to mHandler. On the main thread the handler fills the list with titles and dates and
 * dismisses the dialog. Tapping a row sends that item, plus all titles and links, to
 * ShowNewDescription in a Bundle.
 */
package com.garmetro.android.weatherforecast;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.garmetro.android.rss_reader.data.RSSFeed;
import com.garmetro.android.rss_reader.sax.RSSHandler;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NewsList extends Activity implements OnItemClickListener {

	public static final int MENU_REFRESH = (Menu.FIRST + 1);
	public static final int MENU_BACK = (Menu.FIRST + 2);
	private Spinner newsSpinner = null;
	
	private SharedPreferences settings = null;
	/**
	 * Overwritten from news_http before every fetch, so this initial value is never fetched.
	 */
	private String RSS_URL = "http://news.ifeng.com/pubres/rss/world/feed.xml";
	final public String tag = "RSSReader";
	private static final String SETTING_INFOS = "SETTING_Infos";
	private RSSFeed feed = null;
	/**
	 * Parallel to news_name: the spinner position indexes both arrays, so they must keep the same
	 * length and order.
	 */
	String[] news_http={"http://rss.news.sohu.com/rss/guonei.xml",
			"http://rss.news.sohu.com/rss/guoji.xml",
			"http://rss.news.sohu.com/rss/shehui.xml",
			"http://rss.news.sohu.com/rss/sports.xml",
			"http://mil.news.sohu.com/rss/junshi.xml",
			"http://rss.news.sohu.com/rss/business.xml",
			"http://rss.news.sohu.com/rss/it.xml",
			"http://rss.news.sohu.com/rss/yule.xml"};
	String[] news_name={"国内新闻",
			"国际新闻",
			"社会新闻",
			"体育新闻",
			"军事新闻",
			"产经新闻",
			"IT新闻",
			"娱乐新闻"};
	private int nSelected=0;
	
	private Handler mHandler;
    private static final int UPDATENEWS = 0x101;
    private static final int DIALOG_PROGRESS = 0;

	
    public NewsList(){
    	super();
    	// Created in the constructor, which runs on the main thread, so handleMessage runs there.
    	// This lets it touch views and dialogs after a background fetch.
    	mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case UPDATENEWS:
				{
					showListView();
					dismissDialog(DIALOG_PROGRESS);
				}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
    }
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_list);
        newsSpinner = (Spinner)findViewById(R.id.newsSpinner);
        ArrayAdapter<String> newsAdapter=new ArrayAdapter<String>(this,
			     android.R.layout.simple_spinner_item,news_name);  
        newsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newsSpinner.setAdapter(newsAdapter);
        settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
        // Restores the last chosen category, or 0 on first run, so the spinner opens on it.
        nSelected = settings.getInt("newsselected", 0);
        newsSpinner.setSelection(nSelected);
        newsSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				// The dialog is shown before the thread starts; the handler dismisses it once
				// UPDATENEWS arrives.
				showDialog(DIALOG_PROGRESS);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("newsselected", position);
				// The index is saved first, because the menu refresh reads it back from
				// preferences rather than from the spinner.
				editor.commit();
				RSS_URL = news_http[position];
				Thread t = new Thread(new Runnable()
				{public void run(){
					  // feed is written on the background thread and read by showListView only
					  // after the message posted below is handled.
					  feed = getFeed(RSS_URL);
					  Message m = new Message();
					  m.what = UPDATENEWS;
					  mHandler.sendMessage(m); 
					}});
				t.start();
			}
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });
}  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.refresh).setIcon(R.drawable.refresh);
		menu.add(Menu.NONE, MENU_BACK, Menu.NONE, R.string.main_back).setIcon(R.drawable.back);
		return true;
	}   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
			case MENU_REFRESH:
				{
				showDialog(DIALOG_PROGRESS);
				// Refresh refetches the category last saved by the spinner listener.
				int selected = settings.getInt("newsselected", 0);
				RSS_URL = news_http[selected];
				Thread t = new Thread(new Runnable()
				{public void run(){
					  feed = getFeed(RSS_URL);
					  Message m = new Message();
					  m.what = UPDATENEWS;
					  mHandler.sendMessage(m); 
					}});
				t.start();
				}
				return true;
			case MENU_BACK:
			{
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Builds the indeterminate, cancellable loading dialog for DIALOG_PROGRESS; any other id gets
     * null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_PROGRESS:
            ProgressDialog pProgDialog = new ProgressDialog(this);
            pProgDialog.setMessage("正在加载新闻，请稍候.....");
            pProgDialog.setIndeterminate(true);
            pProgDialog.setCancelable(true);
            dialog = pProgDialog;
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
    
    /**
     * Downloads and SAX-parses the feed at urlToRssFeed into an RSSFeed. Any exception, whether
     * network, parser or a bad URL, makes it return null, which showListView reports as an invalid
     * feed.
     */
    private RSSFeed getFeed(String urlToRssFeed) {
        try
        {
            URL url = new URL(urlToRssFeed);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader = parser.getXMLReader();
            try {
                // External general and parameter entities are turned off so the parser does not
                // fetch resources named in the document. A parser that rejects these features is
                // used as it is.
                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException unsupported) {
                // parser does not recognize these features
            }
            RSSHandler rssHandler = new RSSHandler();   
            xmlreader.setContentHandler(rssHandler);
            // The stream is closed in the finally block even when parsing throws.
            InputStream in = url.openStream();
            try {
                xmlreader.parse(new InputSource(in));
            } finally {
                in.close();
            }
            return rssHandler.getFeed();
        } 
        catch (Exception e) 
        {
        }
        return null;
    }
    
    
    
    private void showListView() {
        /** Building simple list view from the feed's titles
         * and publication dates */
    	ListView itemlist = (ListView) findViewById(R.id.itemlist);
        // A null feed comes from a failed getFeed; the title shows an error message instead of a
        // list.
        if(feed == null){
        	this.setTitle("访问的RSS无效");
        	// The rows of an earlier feed go too, as feed no longer holds their items.
        	itemlist.setAdapter(null);
		} else {
			// Each map from getAllItemsForListView supplies its "title" and "pubdate" values to
			// the two text lines of a row.
			SimpleAdapter adapter = new SimpleAdapter(this, 
					feed.getAllItemsForListView(),
	                android.R.layout.simple_list_item_2, 
	                new String[] { "title", "pubdate"}, 
	                new int[] { android.R.id.text1, android.R.id.text2 });
	
			itemlist.setAdapter(adapter);
	        itemlist.setOnItemClickListener (this);
	        itemlist.setSelection(0);

		}

    }
    
    /**
     * The row position indexes feed directly, so the list rows follow the feed's item order.
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {

         Bundle b = new Bundle();
         b.putString("title", feed.getItem(position).getTitle());
         b.putString("description", feed.getItem(position).getDescription());
         b.putString("link", feed.getItem(position).getLink());
         b.putString("pubdate", feed.getItem(position).getPubDate()); 
         b.putInt("clicked", position);
         // The whole feed's titles and links go along too, presumably so the detail screen can
         // move between items without refetching.
         b.putStringArrayList("feed", feed.getAllItemsForListString());
         b.putStringArrayList("feed_link", feed.getAllItemsForListLink());
         
         
         Intent itemintent = new Intent(this, ShowNewDescription.class);             
         itemintent.putExtra("android.intent.extra.rssItem", b);
         // The result uses request code 0; no onActivityResult in this class handles it.
         startActivityForResult(itemintent, 0);

}     
}
