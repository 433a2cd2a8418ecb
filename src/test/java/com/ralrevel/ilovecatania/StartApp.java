package com.ralrevel.ilovecatania;

import static com.ralrevel.ilovecatania.ListActivityTest.refreshItem;
import static com.ralrevel.ilovecatania.ListActivityTest.rows;
import static com.ralrevel.ilovecatania.ListActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric, against the news site's stand-in
 * (stubs/feed-server.sh): mvn -q test -Dtest=StartApp [-Drow=N]. It prints the list row by row
 * and, given a row number, taps that row and prints the article screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		FeedSite.waitFor(() -> refreshItem(list).getActionView() == null);
		ListView rows = rows(list);
		if (rows.getAdapter() == null) {
			System.out.println("The list is empty: is stubs/feed-server.sh running?");
			return;
		}
		// The rows' images arrive in the background; shown again, they come from memory.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = rows.getHeaderViewsCount(); i < rows.getCount() - rows.getFooterViewsCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			Drawable image = ((ImageView) row.findViewById(R.id.preview)).getDrawable();
			String shown = "no image";
			if (image != null && shadowOf(image).getCreatedFromResId() == R.drawable.list_icon) {
				shown = "list icon";
			} else if (image instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
				shown = "image " + bitmap.getWidth() + "x" + bitmap.getHeight();
			}
			System.out.println((i - rows.getHeaderViewsCount()) + ": " + text(row, R.id.title) + " | "
					+ text(row, R.id.date) + " | " + shown);
		}
		if (System.getProperty("row") != null) {
			rows.performItemClick(null, rows.getHeaderViewsCount() + Integer.parseInt(System.getProperty("row")), 0);
			Intent intent = shadowOf(list).getNextStartedActivity();
			DetailActivity article = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
			View page = DetailActivityTest.page(article);
			System.out.println("Article: " + text(page, R.id.title) + " | " + text(page, R.id.author) + " | "
					+ text(page, R.id.date));
		}
	}
}
