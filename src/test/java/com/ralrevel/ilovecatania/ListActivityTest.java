/*
 * Tests the feed list screen against the FeedSite server: the compact rows shown at start, the
 * switch to large rows, refreshing from the menu and by pulling, including a failed refresh, and
 * the intent a row tap sends. The static helpers are shared with the other tests. refreshItem's
 * action view tells when a download has ended, rows gives the inner ListView, row builds a fresh
 * view for a data row, and text reads a TextView.
 */
package com.ralrevel.ilovecatania;

import static com.ralrevel.ilovecatania.FeedSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrevel.feed.RSSFeed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
	@Rule
	public FeedSite site = new FeedSite();

	static MenuItem refreshItem(ListActivity activity) {
		// The item's action view is a ProgressBar while a download runs and null afterwards, which
		// the helpers use as the end signal.
		return FeedSite.menu(activity).findItem(R.id.refresh);
	}

	static ListView rows(ListActivity activity) {
		// getRefreshableView is the inner ListView, whose positions count the pull header first.
		return ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
	}

	/** Starts the app as Android does and waits until the first download has ended. */
	static ListActivity startList() throws Exception {
		ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
		waitFor(() -> refreshItem(activity).getActionView() == null);
		return activity;
	}

	static View row(ListActivity activity, int n) {
		ListView list = rows(activity);
		// Builds a new view for data row n through the wrapping adapter, skipping the header
		// positions. Passing null as the old view means no view is reused.
		return list.getAdapter().getView(n + list.getHeaderViewsCount(), null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsTheFeedInCompactRows() throws Exception {
		ListActivity activity = startList();
		View first = row(activity, 0);
		assertEquals("Harbour festival opens on Saturday", text(first, R.id.title));
		// Compact rows have no author view at all.
		assertNull(first.findViewById(R.id.author));
		ImageView photo = (ImageView) first.findViewById(R.id.preview);
		// The photo loads in the background, so the test waits until a bitmap is shown.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		ImageView icon = (ImageView) row(activity, 1).findViewById(R.id.preview);
		// The second article's preview shows the list_icon resource rather than a downloaded
		// image.
		assertEquals(R.drawable.list_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("New bus line to the airport", text(row(activity, 1), R.id.title));
	}

	@Test
	public void menuSwitchesBetweenCompactAndLargeRows() throws Exception {
		ListActivity activity = startList();
		// row_type rebuilds the adapter with the other row type. Large rows show author and
		// description and hide the preview.
		FeedSite.menu(activity).performIdentifierAction(R.id.row_type, 0);
		View large = row(activity, 1);
		assertEquals("Marco Bianchi", text(large, R.id.author));
		assertTrue(text(large, R.id.description).startsWith("A direct line"));
		assertEquals(View.GONE, large.findViewById(R.id.preview).getVisibility());
		FeedSite.menu(activity).performIdentifierAction(R.id.row_type, 0);
		// A second press brings back compact rows, which have no author view.
		assertNull(row(activity, 1).findViewById(R.id.author));
	}

	@Test
	public void refreshItemAndPullDownloadAgainAndComeToRestAlsoOnFailure() throws Exception {
		ListActivity activity = startList();
		// Changes the served feed, so the new title proves the refresh downloaded it again.
		site.files.put("/feed", new String(site.files.get("/feed")).replace("Harbour", "Port").getBytes());
		FeedSite.menu(activity).performIdentifierAction(R.id.refresh, 0);
		// The progress bar is set right away, before the download starts.
		assertTrue(refreshItem(activity).getActionView() instanceof ProgressBar);
		waitFor(() -> refreshItem(activity).getActionView() == null);
		assertEquals("Port festival opens on Saturday", text(row(activity, 0), R.id.title));

		// With the server stopped, the pull's download fails. The list keeps the earlier rows, and
		// both indicators must still come to rest.
		site.stop();
		// A finger pulls the list down from its top and lets go.
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.list);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Moves from y 30 to 600 in 20-pixel steps, well past the pull threshold.
		for (int y = 30; y <= 600; y += 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, 600, 0));
		assertTrue(pull.isRefreshing());
		assertTrue(refreshItem(activity).getActionView() instanceof ProgressBar);
		waitFor(() -> refreshItem(activity).getActionView() == null);
		assertFalse(pull.isRefreshing());
		assertEquals("Port festival opens on Saturday", text(row(activity, 0), R.id.title));
	}

	@Test
	public void rowTapOpensTheArticleWithFeedAndPosition() throws Exception {
		ListActivity activity = startList();
		ListView list = rows(activity);
		// The clicked position includes the header count. ListActivity subtracts it, so the extra
		// holds data index 2.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Integer.valueOf(2), intent.getExtras().get("pos"));
		// The whole feed travels as a serializable extra, so the third item can be read from the
		// intent itself.
		assertEquals("Market square reopens", ((RSSFeed) intent.getSerializableExtra("feed")).getItem(2).getTitle());
	}
}
