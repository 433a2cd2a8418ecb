package com.ralrevel.feed;

import java.io.Serializable;

/**
 * One article of the feed, as Parser reads it from an item element. It travels inside RSSFeed in
 * intent extras and fragment bundles.
 */
public class RSSItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String author;
	private String title;
	private String description;
	private String date;
	private String image;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
