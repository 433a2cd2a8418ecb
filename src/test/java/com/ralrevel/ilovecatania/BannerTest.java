/*
 * Starts the Banner and BannerList activities through their full lifecycle and checks that each
 * shows its own layout plus an ad view reading "Ad" that has received exactly one ad request.
 */
package com.ralrevel.ilovecatania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	/**
	 * The AdView tag's single log entry is the one loadAd writes, so a second request would make
	 * the count two and fail the test.
	 */
	static void assertAdRequested(Activity activity) {
		AdView ad = (AdView) activity.findViewById(R.id.adView);
		assertEquals("Ad", ad.getText().toString());
		assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
	}

	@Test
	public void bannerLoadsAnAdIntoTheArticleLayout() {
		Activity activity = Robolectric.buildActivity(Banner.class).setup().get();
		assertNotNull(activity.findViewById(R.id.description));
		assertAdRequested(activity);
	}

	@Test
	public void bannerListLoadsAnAdIntoTheListLayout() {
		Activity activity = Robolectric.buildActivity(BannerList.class).setup().get();
		assertNotNull(activity.findViewById(R.id.list));
		assertAdRequested(activity);
	}
}
