/*
 * Turns one RSS item element from an XmlPullParser into an RSSItem. readEntry walks the item's
 * children, hands creator, title, pubDate and content:encoded to small read methods built on
 * readText, and passes any other child to skip. The caller must leave the parser on the item's
 * start tag, and readEntry returns with it on the item's end tag.
 */
package com.ralrevel.feed;

import android.app.Activity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Parser {

    private Activity activity; 
    public Parser(Activity a){
    	activity = a;
    }
	
	/**
	 * Consumes the current element and everything inside it by counting depth, stopping on the
	 * matching end tag: for <a><b/></a> depth goes 1, then 2 at b, 1 at its end and 0 at the end
	 * of a. It throws if not called on a start tag.
	 */
	public void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    int depth = 1;
	    while (depth != 0) {
	        switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }
	}
    // Parses the contents of an item. If it encounters an author, title, date or content tag, hands them off
	// to their respective "read" methods for processing. Otherwise, skips the tag. 
	public RSSItem readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		String ns = null;
		String title = null;
		String description = null;
		String date = null;
		String author = null;
	    parser.require(XmlPullParser.START_TAG, ns, "item"); 
	    String image = null;
	    // The first end tag at this level is the item's own, because every child's start tag is
	    // carried through to its end tag by a read method or by skip.
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        if (name.equals("dc:creator")) {
	            author = readAuthor(parser);
	        } else if (name.equals("title")) {
	            title = readTitle(parser);
	        } else if (name.equals("pubDate")) {
	            date = readDate(parser);
	        } else if (name.equals("content:encoded")) {
	            description = readContent(parser);
	            // Group 2 is the first src value, up to a space or quote, so src="x.jpg" gives
	            // x.jpg. No match stores an empty string, while an item without content:encoded
	            // keeps a null image.
	            Pattern p = Pattern.compile("src\\s*=\\s*([\\\"'])?([^ \\\"']*)");
	            Matcher m = p.matcher(description); // get a matcher object
	            if(m.find()){
	            	image = m.group(2);
	            }else{
	            	image = "";
	            }
	        } else {
	            skip(parser);
	        }
	    }
	    RSSItem item = new RSSItem();
	    item.setAuthor(author);
	    item.setTitle(title);
	    item.setDescription(description);
        try {
        	// The pubDate text must match yyyy-MM-dd HH:mm:ss Z. Its offset fixes the instant,
        	// which is rewritten as dd.MM.yyyy HH:mm in the device's zone, so 10:30:00 +0000 shows
        	// as 11:30 at UTC+1. On ParseException the item gets no date.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date dt = sdf.parse(date);
			TimeZone z = Calendar.getInstance().getTimeZone();
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			sdf2.setTimeZone(z);
			String result = sdf2.format(dt);
			item.setDate(result);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    item.setImage(image);
	    return item;
	}
	
	// Processes author tags in the feed.
	private String readAuthor(XmlPullParser parser) throws IOException, XmlPullParserException {
	    String ns = null;
		// The require calls on both sides of readText make a tag holding nested elements fail with
		// an exception rather than return part of it. The other read methods work the same way.
		parser.require(XmlPullParser.START_TAG, ns, "dc:creator");
	    String author = readText(parser);
	    parser.require(XmlPullParser.END_TAG, ns, "dc:creator");
	    return author;
	}
    private String readDate(XmlPullParser parser) throws IOException, XmlPullParserException {
        String ns = null;
    	parser.require(XmlPullParser.START_TAG, ns, "pubDate");
		String date = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, "pubDate");
    	return date;
    }
	// Processes content tags in the feed.
	private String readContent(XmlPullParser parser) throws IOException, XmlPullParserException {
	    String ns = null;
		parser.require(XmlPullParser.START_TAG, ns, "content:encoded");
	    String content = readText(parser);
	    parser.require(XmlPullParser.END_TAG, ns, "content:encoded");
	    return content;
	}
    
	// Processes title tags in the feed.
	private String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
	    String ns = null;
		parser.require(XmlPullParser.START_TAG, ns, "title");
	    String title = readText(parser);
	    parser.require(XmlPullParser.END_TAG, ns, "title");
	    return title;
	}
	// Extracts the text value of the current tag.
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
	    String result = "";
	    // With text present, it reads the text and nextTag moves to the end tag. An empty element
	    // gives "", and next() has already reached the end tag, so the caller's end-tag require
	    // holds either way.
	    if (parser.next() == XmlPullParser.TEXT) {
	        result = parser.getText();
	        parser.nextTag();
	    }
	    return result;
	}
	
}
