package com.garmetro.android.rss_reader.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of an RSS feed, in feed order, and the lists the news screens show of them.
 */
public class RSSFeed {

	/**
	 * Kept in feed order, so one index picks the same item in every list below.
	 */
	private List<RSSItem> itemlist = new ArrayList<RSSItem>();

	public void addItem(RSSItem item) {
		itemlist.add(item);
	}

	public RSSItem getItem(int location) {
		return itemlist.get(location);
	}

	/** A row an item, with its "title" and "pubdate". */
	public List<Map<String, Object>> getAllItemsForListView() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (RSSItem item : itemlist) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("title", item.getTitle());
			row.put("pubdate", item.getPubDate());
			data.add(row);
		}
		return data;
	}

	/** For each item, its title, date and description as the news item screen shows them. */
	public ArrayList<String> getAllItemsForListString() {
		ArrayList<String> data = new ArrayList<String>();
		for (RSSItem item : itemlist) {
			// Newlines in the description become spaces, so only the blank lines split title, date
			// and description.
			data.add(item.getTitle() + "\n\n" + item.getPubDate() + "\n\n"
					+ item.getDescription().replace('\n', ' '));
		}
		return data;
	}

	/**
	 * The links, in the same order as the other lists, so a row's index finds its link.
	 */
	public ArrayList<String> getAllItemsForListLink() {
		ArrayList<String> data = new ArrayList<String>();
		for (RSSItem item : itemlist) {
			data.add(item.getLink());
		}
		return data;
	}
}
