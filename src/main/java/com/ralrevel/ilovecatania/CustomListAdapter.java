/*
 * Adapts an RSSFeed to list rows in one of two styles chosen by type. Type 0 gives a compact row
 * with thumbnail, title and date. Type 1 gives a large row with a screen-wide image, author,
 * title, date and a text excerpt. Images go through ImageLoader with a requested size of 64 for
 * compact rows and 256 for large ones.
 */
package com.ralrevel.ilovecatania;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.ilove.image.ImageLoader;

import com.ralrevel.feed.RSSFeed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CustomListAdapter extends BaseAdapter {
	

    public  RSSFeed feed;
	private LayoutInflater layoutInflater  = null;
	public ImageLoader imageLoader;

	private ListActivity activity;

	private TextView tvDescription;
	private int type;
	/**
	 * For compact rows this is shifted right by two, so 256 >> 2 = 64.
	 */
	private static final int IMAGE_SIZE = 256;

	public CustomListAdapter(ListActivity a, RSSFeed f, int t) {
        feed = f;
        type = t;
        activity = a;	
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
        imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return feed.getItemCount();
	}

	/**
	 * This returns the position itself rather than the RSSItem, so callers index into feed.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	int getType(){
		return type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = parent;
		switch(type){
		case 0: vi = getCompactView(position, convertView, parent); break;
		case 1: vi = getLargeView(position, convertView, parent); break;
		}
		return vi;
	}
	
	private View getCompactView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Without braces, only the inflate depends on the null check. The lookups and binding
		// below run for both new and recycled rows, so every field is set again on each call.
		if(convertView==null)
			vi = layoutInflater.inflate(R.layout.custom_list_item, null);
			ImageView iv = (ImageView)vi.findViewById(R.id.preview);
			TextView tvTitle = (TextView)vi.findViewById(R.id.title);
			TextView tvDate = (TextView)vi.findViewById(R.id.date);
            if(!feed.getItem(position).getImage().equals("")){
        		imageLoader.DisplayImage(feed.getItem(position).getImage(), iv, IMAGE_SIZE >> 2);
            }
            else{
            	iv.setImageResource(R.drawable.list_icon);
            }
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			tvTitle.setText(feed.getItem(position).getTitle());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				tvTitle.setEllipsize (TextUtils.TruncateAt.END);
			}
	        tvDate.setText(feed.getItem(position).getDate());
		return vi;
	}
	private View getLargeView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView==null)
			vi = layoutInflater.inflate(R.layout.activity_large_list_item, null);
			ImageView iv = (ImageView)vi.findViewById(R.id.preview);
			TextView tvTitle = (TextView)vi.findViewById(R.id.title);
			TextView tvDate = (TextView)vi.findViewById(R.id.date);
			TextView tvAuthor = (TextView)vi.findViewById(R.id.author);
            if(!feed.getItem(position).getImage().equals("")){
        		imageLoader.DisplayImage(feed.getItem(position).getImage(), iv, IMAGE_SIZE);
	            // VISIBLE is set again because a recycled row may have been GONE.
	            iv.setVisibility(View.VISIBLE);
            }
            else{
	            // A row without an image leaves no empty space.
	            iv.setVisibility(View.GONE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            iv.setBackgroundResource(R.drawable.gradient);
            }
            Display display = activity.getWindowManager().getDefaultDisplay(); 
	    	DisplayMetrics metrics = new DisplayMetrics();
	    	display.getMetrics(metrics);
	    	int screenWidth = metrics.widthPixels;
            // The image view is made at least as wide as the screen.
            iv.setMinimumWidth(screenWidth);
            tvAuthor.setText(feed.getItem(position).getAuthor());
            tvTitle.setText(feed.getItem(position).getTitle());
            tvDate.setText(feed.getItem(position).getDate());
            tvDescription = (TextView)vi.findViewById(R.id.description);
            String text = feed.getItem(position).getDescription();
            Pattern p = Pattern.compile("<img[^>]*>", 0);
            Matcher m = p.matcher(text); // get a matcher object
            text = m.replaceAll(""); // substitute replacement string
            // On API 8 and later, the text is reduced to plain text and then parsed as HTML again,
            // with no length limit. Older versions show the full HTML, but replace it with the
            // first 200 plain characters when the plain text is longer than 200.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        	tvDescription.setText(Html.fromHtml(html2text(text)));
	        }
            else{
            	String plainText = html2text(text);
            	tvDescription.setText(Html.fromHtml(text));
            	if(plainText.length() > 200){
            		tvDescription.setText((plainText.substring(0,200)));
            	}
            }
		return vi;
	}
 
	 /**
	  * Html.fromHtml parses the markup into styled text, and toString keeps only the characters.
	  */
	 public static String html2text(String html) {
		   return Html.fromHtml(html).toString();
		 }

}
