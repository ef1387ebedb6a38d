/*
 * Holds the four text fields that RSSHandler reads from one item element, through plain getters
 * and setters.
 */
package com.garmetro.android.rss_reader.data;

/**
 * One item of an RSS feed.
 */
public class RSSItem {

	/**
	 * Each field stays null unless the item had that child element.
	 */
	private String title = null;
	private String description = null;
	private String link = null;
	private String pubDate = null;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
	public String getPubDate() { return pubDate; }
	public void setPubDate(String pubDate) { this.pubDate = pubDate; }
}
