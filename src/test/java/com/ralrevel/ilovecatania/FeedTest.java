/*
 * Checks that the feed is downloaded and parsed correctly in three ways: the whole served sample
 * feed as the list shows it, a single item element parsed alone through Parser.readEntry, and a
 * refresh whose channel has no items. shownFeed reads the feed the adapter actually displays.
 */
package com.ralrevel.ilovecatania;

import static com.ralrevel.ilovecatania.FeedSite.waitFor;
import static com.ralrevel.ilovecatania.ListActivityTest.refreshItem;
import static com.ralrevel.ilovecatania.ListActivityTest.rows;
import static com.ralrevel.ilovecatania.ListActivityTest.startList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.Xml;
import android.widget.HeaderViewListAdapter;

import com.ralrevel.feed.Parser;
import com.ralrevel.feed.RSSFeed;
import com.ralrevel.feed.RSSItem;

import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	@Rule
	public FeedSite site = new FeedSite();

	static RSSFeed shownFeed(ListActivity activity) {
		// The ListView wraps CustomListAdapter in a HeaderViewListAdapter to add the pull header,
		// so the inner adapter is unwrapped before its feed field is read.
		return ((CustomListAdapter) ((HeaderViewListAdapter) rows(activity).getAdapter()).getWrappedAdapter()).feed;
	}

	static RSSItem readItem(String children) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// Wraps the given children in an item element. With namespace processing off,
		// content:encoded stays a plain tag name.
		parser.setInput(new StringReader("<item>" + children + "</item>"));
		// Moves the parser onto the item start tag before readEntry reads from it.
		parser.nextTag();
		return new Parser(null).readEntry(parser);
	}

	@Test
	public void downloadsAndParsesTheSiteFeedInOrder() throws Exception {
		RSSFeed feed = shownFeed(startList());
		assertEquals(3, feed.getItemCount());
		RSSItem first = feed.getItem(0);
		assertEquals("Anna Rossi", first.getAuthor());
		assertEquals("Harbour festival opens on Saturday", first.getTitle());
		assertEquals("20.12.2026 09:30", first.getDate());
		assertEquals("http://localhost:8765/sample-photo.png", first.getImage());
		assertEquals("Market square reopens", feed.getItem(2).getTitle());
	}

	@Test
	public void contentWithoutSrcGivesNoImageAndAnotherDateLayoutLeavesTheDateUnset() throws Exception {
		// This pubDate uses a different layout from the sample feed, which the test expects to
		// leave the date null. The content has no src attribute, which should give an empty image
		// string.
		RSSItem item = readItem("<title>T</title><pubDate>Sat, 20 Dec 2026 09:30:00 +0000</pubDate>"
				+ "<content:encoded>&lt;p&gt;No photo&lt;/p&gt;</content:encoded><link>x</link>");
		assertEquals("", item.getImage());
		assertNull(item.getDate());
		assertEquals("T", item.getTitle());
	}

	@Test
	public void emptyFeedLeavesTheList() throws Exception {
		// The unreachable site is the failed refresh in ListActivityTest.
		ListActivity activity = startList();
		RSSFeed shown = shownFeed(activity);
		site.files.put("/feed", "<rss><channel><title>none</title></channel></rss>".getBytes());
		FeedSite.menu(activity).performIdentifierAction(R.id.refresh, 0);
		// The refresh item loses its progress bar when the download ends, whether or not it
		// succeeded.
		waitFor(() -> refreshItem(activity).getActionView() == null);
		// The second request shows that the refresh did reach the server.
		assertEquals(2, (int) site.requests.get("/feed"));
		// The adapter still shows the same feed object, so the empty channel replaced nothing.
		assertSame(shown, shownFeed(activity));
	}
}
