package com.ralrevel.ilovecatania;

import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Opens the article's photo on its own when it is tapped in the WebView that ArticleFragment keeps
 * in mv. Every other gesture goes on to the WebView and the pager.
 */
public class PhotoGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private ArticleFragment fragment;

	public PhotoGestureDetector(ArticleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (!(fragment.mv instanceof WebView)) {
			return false;
		}
		WebView.HitTestResult hit = ((WebView) fragment.mv).getHitTestResult();
		if (hit == null || (hit.getType() != WebView.HitTestResult.IMAGE_TYPE
				&& hit.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
			return false;
		}
		fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(hit.getExtra())));
		return true;
	}
}
