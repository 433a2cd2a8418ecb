/*
 * Hosts a ViewPager of article pages for the feed and start index passed as the "feed" and "pos"
 * intent extras. current_pos follows the pager through setCurrentPos, called from the adapter's
 * scroll callback, and through the menu handler. setIcon uses it to enable, disable or grey the
 * previous and next items. Share sends the current item's title, and EasyTracker tracks the
 * activity between onStart and onStop.
 */
package com.ralrevel.ilovecatania;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralrevel.feed.RSSFeed;

public class DetailActivity extends FragmentActivity {

    ArticleCollectionPagerAdapter mArticleCollectionPagerAdapter;
    ViewPager mViewPager;
    private int current_pos;
	private RSSFeed feed;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_article);
		// The tracker context is set here because onCreate runs before the activityStart call in
		// onStart.
		EasyTracker.getInstance().setContext(this);

        // ViewPager and its adapters use support library
        // fragments, so use getSupportFragmentManager.
        feed = (RSSFeed)getIntent().getExtras().get("feed");
        int pos = getIntent().getExtras().getInt("pos");
        mArticleCollectionPagerAdapter =
                new ArticleCollectionPagerAdapter(
                		this,
                		getSupportFragmentManager(),
                		feed,
                		pos);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mArticleCollectionPagerAdapter);
        // The jump to the start page happens before the listener is registered, so it does not
        // pass through onPageScrolled, and current_pos is set directly below.
        mViewPager.setCurrentItem(pos);
        mViewPager.setOnPageChangeListener(mArticleCollectionPagerAdapter);
        current_pos = pos;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detail, menu);
        // The menu is kept so setIcon can change items later. Until this runs, setIcon does
        // nothing.
        this.menu = menu;  
  		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Items 0, 1 and 2 are taken by their position in the detail menu, and these icons are
            // used below API 11.
            menu.getItem(0).setIcon(R.drawable.b_social_share);
            menu.getItem(1).setIcon(R.drawable.b_navigation_previous_item);
            menu.getItem(2).setIcon(R.drawable.b_navigation_next_item);
  		}
        setIcon();
		return true;
	}
    private Menu menu;
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	current_pos = mViewPager.getCurrentItem();
		int itemId = item.getItemId();
		if (itemId == R.id.previous) {
			// ViewPager keeps the index within its page range, but current_pos is stepped without
			// that limit.
			mViewPager.setCurrentItem(current_pos - 1);
			current_pos--;
		}
		else if (itemId == R.id.next) {
			mViewPager.setCurrentItem(current_pos + 1 );
			current_pos++;	
		} else if (itemId == R.id.share) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            // The shared text is share_intro, " - ", the current title and then share_url, joined
            // in that order.
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_intro) + " - " + feed.getItem(current_pos).getTitle() + getResources().getString(R.string.share_url));
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        }
        setIcon();

        
    	return super.onOptionsItemSelected(item);
    }
    
    
    /**
     * Disables and greys previous on the first item and next on the last item, re-enabling the
     * other one there (two items go straight from one end to the other). Both are re-enabled at
     * positions 1 and count-2, one step from an end. With one item the first branch wins, so only
     * previous is disabled.
     */
    public void setIcon(){
    	if(menu != null){
    		if(current_pos == 0){
		    	menu.findItem(R.id.previous).setEnabled(false);
		    	menu.findItem(R.id.next).setEnabled(true);
		    	menu.findItem(R.id.next).setIcon(getResources().getDrawable(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? R.drawable.b_navigation_next_item : R.drawable.navigation_next_item));
		  		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		    		Drawable d = getResources().getDrawable(R.drawable.b_navigation_previous_item);
		        	// mutate() makes the grey filter apply only to this drawable instance and not
		        	// to other drawables loaded from the same resource.
		        	d.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		        	menu.findItem(R.id.previous).setIcon(d);
		  		}
		  		else{
		    		Drawable d = getResources().getDrawable(R.drawable.navigation_previous_item);
		        	d.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		        	menu.findItem(R.id.previous).setIcon(d);
		  		}
    		}
			else if(current_pos == feed.getItemCount()-1){
		    	menu.findItem(R.id.next).setEnabled(false);
		    	menu.findItem(R.id.previous).setEnabled(true);
		    	menu.findItem(R.id.previous).setIcon(getResources().getDrawable(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? R.drawable.b_navigation_previous_item : R.drawable.navigation_previous_item));
		  		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		    		Drawable d = getResources().getDrawable(R.drawable.b_navigation_next_item);
		        	d.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		        	menu.findItem(R.id.next).setIcon(d);
		  		}
		  		else{
		    		Drawable d = getResources().getDrawable(R.drawable.navigation_next_item);
		        	d.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		        	menu.findItem(R.id.next).setIcon(d);
		  		}
			}
			else if(current_pos == feed.getItemCount()-2 || current_pos == 1){
		    	menu.findItem(R.id.next).setEnabled(true);
		    	menu.findItem(R.id.previous).setEnabled(true);
		  		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                	menu.findItem(R.id.next).setIcon(getResources().getDrawable(R.drawable.b_navigation_next_item));
                	menu.findItem(R.id.previous).setIcon(getResources().getDrawable(R.drawable.b_navigation_previous_item));
		  		}
		  		else{
                	menu.findItem(R.id.next).setIcon(getResources().getDrawable(R.drawable.navigation_next_item));
                	menu.findItem(R.id.previous).setIcon(getResources().getDrawable(R.drawable.navigation_previous_item));
		  		}
			}	
    	}
    }

    
    @Override
    public void onStart(){
    	super.onStart();
    	EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop(){
    	super.onStop();
 	   	// Pairs with activityStart() in onStart for the analytics session.
 	   	EasyTracker.getInstance().activityStop(this);
    }

	/**
	 * Called from ArticleCollectionPagerAdapter.onPageScrolled, which calls setIcon right after
	 * it.
	 */
	public void setCurrentPos(int position) {
		current_pos = position;
	}
}
