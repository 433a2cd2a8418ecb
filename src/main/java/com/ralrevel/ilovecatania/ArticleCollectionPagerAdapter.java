/*
 * Gives the DetailActivity's ViewPager one ArticleFragment per feed item. Each page receives the
 * whole feed and its own index in a Bundle. The adapter also reports scrolling back to the
 * activity.
 */
package com.ralrevel.ilovecatania;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralrevel.feed.RSSFeed;

public class ArticleCollectionPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener  {
    private ArticleFragment fragment;
	private DetailActivity detailActivity;
	private RSSFeed feed;
	
    public ArticleCollectionPagerAdapter(DetailActivity detailActivity, FragmentManager fm, RSSFeed f, int pos) {
        super(fm);
        this.detailActivity = detailActivity;
        feed = f;
    }

    @Override
    public Fragment getItem(int i) {
        fragment = new ArticleFragment();
        Bundle bundle = new Bundle();
		bundle.putSerializable("feed",  feed);
        bundle.putInt(ArticleFragment.ARG_OBJECT, i);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return feed.getItemCount();
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            // This runs repeatedly while a page is dragged. It stores the first visible page as
            // the current position and refreshes the previous and next menu items for it.
            detailActivity.setCurrentPos(position);
            detailActivity.setIcon();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {}


}
