/*
 * Holds the parsed feed items in the order addItem receives them; getItem indexes that list, so a
 * position outside zero to getItemCount minus one throws.
 */
package com.ralrevel.feed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of the site feed in feed order.
 */
public class RSSFeed implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<RSSItem> items = new ArrayList<RSSItem>();

	public void addItem(RSSItem item) {
		items.add(item);
	}

	public RSSItem getItem(int position) {
		return items.get(position);
	}

	public int getItemCount() {
		return items.size();
	}
}
