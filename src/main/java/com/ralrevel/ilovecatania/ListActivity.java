package com.ralrevel.ilovecatania;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrevel.feed.RSSFeed;
import com.ralrevel.feed.UpdateXMLFeed;

/**
 * The app's start: the site feed as a pull-to-refresh list. A tap opens the article in
 * DetailActivity; the menu refreshes the feed and switches between compact and large rows.
 */
public class ListActivity extends Activity {
	private RSSFeed feed = new RSSFeed();
	private PullToRefreshListView listView;
	private CustomListAdapter adapter;
	private Menu menu;
	private boolean refreshing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ListActivity.this, DetailActivity.class);
				intent.putExtra("feed", feed);
				// The list's positions count the pull-to-refresh header first.
				intent.putExtra("pos", position - listView.getRefreshableView().getHeaderViewsCount());
				startActivity(intent);
			}
		});
		refresh();
	}

	private void refresh() {
		setRefreshActionButtonState(true);
		new UpdateXMLFeed(this, listView, feed).execute();
	}

	public void update(RSSFeed feed) {
		this.feed = feed;
		showRows(adapter == null ? 0 : adapter.getType());
	}

	// type 0 gives compact rows, type 1 large ones.
	private void showRows(int type) {
		adapter = new CustomListAdapter(this, feed, type);
		listView.setAdapter(adapter);
	}

	/**
	 * Shows the refresh item busy while the feed downloads; when it ends, also the pull indicator
	 * comes back to rest.
	 */
	public void setRefreshActionButtonState(boolean refreshing) {
		this.refreshing = refreshing;
		if (menu != null) {
			menu.findItem(R.id.refresh).setActionView(refreshing ? new ProgressBar(this) : null);
		}
		if (!refreshing) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list, menu);
		this.menu = menu;
		setRefreshActionButtonState(refreshing);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			refresh();
		} else if (item.getItemId() == R.id.row_type && adapter != null) {
			showRows(1 - adapter.getType());
		}
		return super.onOptionsItemSelected(item);
	}
}
