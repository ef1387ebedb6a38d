/*
 * SAX callbacks turn item elements into RSSItem objects and append them to a growing RSSFeed,
 * which getFeed returns after parsing.
 */
package com.garmetro.android.rss_reader.sax;

import com.garmetro.android.rss_reader.data.RSSFeed;
import com.garmetro.android.rss_reader.data.RSSItem;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds an RSSFeed from an RSS 2.0 feed's items: their title, link, description and pubDate.
 */
public class RSSHandler extends DefaultHandler {

	private RSSFeed feed = new RSSFeed();
	/**
	 * Non-null only between an item's start and end tags, so a title or link at channel level is
	 * skipped.
	 */
	private RSSItem item = null;
	private StringBuilder text = new StringBuilder();

	public RSSFeed getFeed() {
		return feed;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = name(localName, qName);
		if (name.equals("item")) {
			item = new RSSItem();
		}
		// Clearing at every start tag leaves only the innermost element's text; for example, only
		// the title's characters are held when title ends.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser can split one text node over several calls, so the pieces are appended.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = name(localName, qName);
		if (item == null) {
			return;
		}
		String value = text.toString().trim();
		if (name.equals("item")) {
			feed.addItem(item);
			item = null;
		} else if (name.equals("title")) {
			item.setTitle(value);
		} else if (name.equals("link")) {
			item.setLink(value);
		} else if (name.equals("description")) {
			item.setDescription(value);
		} else if (name.equals("pubDate")) {
			item.setPubDate(value);
		}
	}

	/** The element's name, whether or not the parser is aware of namespaces. */
	private static String name(String localName, String qName) {
		// A namespace-aware parser fills localName; other parsers leave it empty and give the name
		// in qName.
		return localName.length() > 0 ? localName : qName;
	}
}
