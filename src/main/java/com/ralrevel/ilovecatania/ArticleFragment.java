/*
 * Shows one feed item, chosen by the index in its arguments, as title, author, date and an HTML
 * body in a WebView. onCreateView reads the feed and index from the Bundle built by
 * ArticleCollectionPagerAdapter and calls setContent. setContent rewrites the HTML before loading
 * it and sends touches on the WebView to a GestureDetector backed by PhotoGestureDetector.
 */
package com.ralrevel.ilovecatania;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrevel.feed.RSSFeed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleFragment extends Fragment {
  	private RSSFeed feed;
	public View mv;
    public static final String ARG_OBJECT = "object";
	private View rootView;
	private WebView tvDescription;
	private TextView tvAuthor;
	private TextView tvDate;
	private TextView tvTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_detail, container, false);
		Bundle args = getArguments();
        int pos = args.getInt(ARG_OBJECT);
        feed = (RSSFeed) args.getSerializable("feed");
        setContent(pos);
		return rootView;
	}

	public void setContent(int pos) {
        tvAuthor = (TextView) rootView.findViewById(R.id.author);
        tvDate = (TextView) rootView.findViewById(R.id.date);
        tvTitle = (TextView) rootView.findViewById(R.id.title);
		tvDescription = (WebView) rootView.findViewById(R.id.description);
		tvDescription.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		String text = feed.getItem(pos).getDescription();
        // Only literal <p> tags become justified paragraphs. A tag with attributes, such as <p
        // class=x>, stays as it is.
        Pattern p = Pattern.compile("<p>");
        Matcher m = p.matcher(text); // get a matcher object
        text = m.replaceAll("<p align=justify >");
        p = Pattern.compile("src\\s*=\\s*([\\\"'])?([^ \\\"']*)");
        m = p.matcher(text); // get a matcher object
        // The width stays 0 while the fragment has no activity, and that 0 is then written into
        // the image tag.
        int width = 0;
        if(getActivity() != null){
        	Display display = getActivity().getWindowManager().getDefaultDisplay(); 
        		DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
            	width = metrics.widthPixels;
        }
        if(m.find()){
        	String image = m.group(2);
        	// Every img tag is removed and the first src image is put back at the top at screen
        	// width. For example, <p>a</p><img src='x.jpg'> becomes <img src=x.jpg width=1080 /><p
        	// align=justify >a</p>.
        	p = Pattern.compile("<img[^>]*>", 0);
        	m = p.matcher(text); // get a matcher object
        	text = m.replaceAll(""); // substitute replacement string
        	text = "<img src=" + image +
        	        " width=" + width + " />" + text;
        }
        tvDescription.getSettings().setDefaultTextEncodingName("utf-8") ;
        tvDescription.scrollTo(0, 0);
		tvDescription.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        tvAuthor.setText(feed.getItem(pos).getAuthor());
        tvDate.setText(feed.getItem(pos).getDate());
        tvTitle.setText(feed.getItem(pos).getTitle());
        tvTitle.setMinLines(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        tvTitle.setEllipsize (TextUtils.TruncateAt.END);
        }
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new PhotoGestureDetector(this));
        tvDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mv = v;
                // When the detector returns true, the event is consumed and the WebView does not
                // handle it itself.
                return gestureDetector.onTouchEvent(event);
            }
        });
	}
}
