/*
 * Runs ImageLoader against the test server. The first display decodes a scaled-down bitmap, and a
 * second display from a new loader gets the same bitmap from the shared memory cache with no new
 * request. A view moved on to a failing URL shows no image.
 */
package com.ralrevel.ilovecatania;

import static com.ralrevel.ilovecatania.FeedSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import co.ilove.image.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private static final String PHOTO = "http://localhost:8765/sample-photo.png";
	@Rule
	public FeedSite site = new FeedSite();
	private Context context = RuntimeEnvironment.getApplication();

	@Test
	public void decodesScaledDownAndShowsAgainFromMemory() throws Exception {
		ImageView view = new ImageView(context);
		new ImageLoader(context).DisplayImage(PHOTO, view, 70);
		// The download and decode run on the executor and the result is posted to the main looper,
		// so the test polls until the view has a drawable.
		waitFor(() -> view.getDrawable() != null);
		// 320x200 halves to 160x100; one more halving would fall below 70. The size 70 is asked
		// for nowhere else, so the shared memory cache does not hold it yet.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(160, bitmap.getWidth());
		assertEquals(100, bitmap.getHeight());

		ImageView again = new ImageView(context);
		new ImageLoader(context).DisplayImage(PHOTO, again, 70);
		assertEquals(bitmap, ((BitmapDrawable) again.getDrawable()).getBitmap());
		// A single request proves the second display came from the cache entry keyed by size and
		// URL.
		assertEquals(1, (int) site.requests.get("/sample-photo.png"));
	}

	@Test
	public void recycledViewAndFailedDownloadLeaveTheView() throws Exception {
		ImageView view = new ImageView(context);
		ImageLoader loader = new ImageLoader(context);
		loader.DisplayImage(PHOTO, view, 32);
		// This call replaces the view's URL in the loader's map, so the photo is dropped when it
		// arrives, and the missing file's 404 makes the load return null.
		loader.DisplayImage("http://localhost:8765/missing.png", view, 32);
		waitFor(() -> site.requests.containsKey("/missing.png") && site.requests.containsKey("/sample-photo.png"));
		// Gives the photo's decode time to post to the main looper before idling it, so a bitmap
		// posted for the old URL would have reached the view.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(view.getDrawable());
	}
}
