/*
 * Tests the article screen the way a user reaches it: a real row tap on ListActivity produces the
 * intent, so the feed and position extras are the ones the app builds. The FeedSite rule serves
 * the sample feed and photo. The page helper picks the visible pager page, and tap sends a single
 * tap and lets the gesture detector's delayed confirmation run. The tests cover the start page and
 * its fields, the photo markup, the previous and next arrows, sharing, the tracker log entries and
 * taps on the photo.
 */
package com.ralrevel.ilovecatania;

import static com.ralrevel.ilovecatania.ListActivityTest.rows;
import static com.ralrevel.ilovecatania.ListActivityTest.startList;
import static com.ralrevel.ilovecatania.ListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	@Rule
	public FeedSite site = new FeedSite();

	/** Taps row n of the list and starts the activity that the tap asks for. */
	static ActivityController<DetailActivity> open(int n) throws Exception {
		// startList waits until the first download ends, so the rows exist before the tap.
		ListActivity list = startList();
		// Header views come first in the ListView's positions, so data row n sits after them;
		// ListActivity subtracts the same count back out.
		rows(list).performItemClick(null, rows(list).getHeaderViewsCount() + n, 0);
		// Robolectric records the intent ListActivity passed to startActivity instead of launching
		// it, and that intent starts the article screen here.
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(DetailActivity.class, intent).setup();
	}

	/** The page that the pager shows. */
	static View page(DetailActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The pager also keeps neighbouring pages as children; the shown one is the child whose
		// left edge equals the pager's scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Returns null when no child's left edge matches the scroll offset.
		return null;
	}

	static void tap(View view) {
		// A down and an up at the same point 50 ms apart form one tap. A single tap is confirmed
		// only after the double-tap timeout, so the looper is advanced a second of fake time.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void opensAtTheTappedArticleWithItsPhotoOnTop() throws Exception {
		// Puts an img tag pointing at the test server in front of the second article's content.
		site.files.put("/feed", new String(site.files.get("/feed")).replace("<p>A direct line",
				"<p><img src=\"http://localhost:8765/bus.png\" />A direct line").getBytes());
		DetailActivity activity = open(1).get();
		// The position extra 1 becomes the pager's current item.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		View page = page(activity);
		assertEquals("New bus line to the airport", text(page, R.id.title));
		assertEquals("Marco Bianchi", text(page, R.id.author));
		// The shown date depends on the device zone, which FeedSite sets to UTC for each test.
		assertEquals("19.12.2026 17:05", text(page, R.id.date));
		String html = shadowOf((WebView) page.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data;
		// The photo is placed before the text at the screen's pixel width, so the expected tag is
		// built from the same display metrics.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertTrue(html, html.startsWith("<img src=http://localhost:8765/bus.png width=" + width + " />"));
		assertTrue(html.contains("A direct line"));
	}

	/**
	 * An enabled arrow has no colour filter on its icon and a disabled one is greyed by a filter,
	 * so the enabled state and the filter must agree.
	 */
	static void assertArrows(Menu menu, boolean previous, boolean next) {
		MenuItem previousItem = menu.findItem(R.id.previous);
		MenuItem nextItem = menu.findItem(R.id.next);
		assertEquals(previous, previousItem.isEnabled());
		assertEquals(previous, previousItem.getIcon().getColorFilter() == null);
		assertEquals(next, nextItem.isEnabled());
		assertEquals(next, nextItem.getIcon().getColorFilter() == null);
	}

	@Test
	public void previousAndNextStepAndGreyAtBothEnds() throws Exception {
		DetailActivity activity = open(0).get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		Menu menu = FeedSite.menu(activity);
		// On the first of three articles only previous is off.
		assertArrows(menu, false, true);
		menu.performIdentifierAction(R.id.next, 0);
		assertEquals(1, pager.getCurrentItem());
		assertArrows(menu, true, true);
		menu.performIdentifierAction(R.id.next, 0);
		assertEquals(2, pager.getCurrentItem());
		// Index 2 is the last article, so next turns off.
		assertArrows(menu, true, false);
		menu.performIdentifierAction(R.id.previous, 0);
		assertEquals(1, pager.getCurrentItem());
		assertArrows(menu, true, true);
		// A finger swipes back to the first article, which greys previous too.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		// Drags right in 20-pixel steps from x 30 to the pager's width, far past the paging
		// threshold, which brings the previous page in.
		for (int x = 30; x < pager.getWidth(); x += 20) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, pager.getWidth(), 100, 0));
		// Advances fake time so the settling scroll ends before the arrows are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, pager.getCurrentItem());
		assertArrows(menu, false, true);
	}

	@Test
	public void shareSendsTheArticleThroughAChooser() throws Exception {
		DetailActivity activity = open(2).get();
		FeedSite.menu(activity).performIdentifierAction(R.id.share, 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose text holds the third article's title followed
		// by the server's root URL.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Read this - Market square reopens http://localhost:8765/", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void analyticsHearsOfStartAndStop() throws Exception {
		ActivityController<DetailActivity> controller = open(0);
		// The tracker logs its start call on setup and its stop call once the activity pauses and
		// stops, as the first and second entries under its tag.
		assertEquals("activityStart DetailActivity", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
		controller.pause().stop();
		assertEquals("activityStop DetailActivity", ShadowLog.getLogsForTag("EasyTracker").get(1).msg);
	}

	@Test
	public void tapOnThePhotoOpensItAndOtherTapsGoThrough() throws Exception {
		DetailActivity activity = open(0).get();
		WebView article = (WebView) page(activity).findViewById(R.id.description);
		// With no hit-test result set, the tap is not on an image, so no activity starts and the
		// tap goes through.
		tap(article);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// This hit-test result makes the next tap land on an image, and its URL becomes the data
		// of the VIEW intent.
		shadowOf(article).setHitTestResult(ShadowWebView.createHitTestResult(
				WebView.HitTestResult.IMAGE_TYPE, "http://localhost:8765/sample-photo.png"));
		tap(article);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8765/sample-photo.png", view.getDataString());
	}
}
