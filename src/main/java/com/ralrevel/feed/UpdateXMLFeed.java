/*
 * Downloads the RSS feed named by the site_url string resource on a background thread and hands
 * the parsed items to the ListActivity. doInBackground calls parseXml, which opens the connection
 * and a pull parser and calls readFeed. readFeed passes each item of the channel to
 * Parser.readEntry and adds it to the feed field. onPostExecute then reads that field on the UI
 * thread.
 */
package com.ralrevel.feed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrevel.ilovecatania.ListActivity;
import com.ralrevel.ilovecatania.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateXMLFeed extends AsyncTask<Object, Integer, Object> {
    
    
    private RSSFeed feed;
    private String RSSFEEDURL;
    ListActivity la;
    PullToRefreshListView lv;


    public UpdateXMLFeed(ListActivity la, PullToRefreshListView lv, RSSFeed feed) {
    	// Each task fills a new empty RSSFeed instead of the one passed in. If the download fails,
    	// the feed stays empty and onPostExecute does not call la.update.
    	this.feed = new RSSFeed();
    	this.la = la;
    	this.lv = lv;
    	RSSFEEDURL = la.getResources().getString(R.string.site_url);
        Log.d("ILOVEAPP", "Aggiornamento");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected RSSFeed doInBackground(Object... params) {
        feed = parseXml(RSSFEEDURL);
        return null;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if(feed.getItemCount() != 0){
        	la.update(feed);
        }
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	la.setRefreshActionButtonState(false);
        }
       	else{
		   	Context context = la.getApplicationContext();
		  	CharSequence text = la.getResources().getString(R.string.news_updated);
			int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
       	}	
    }

   public RSSFeed parseXml(String feedUrl) {
	   URL url = null;
	try {
		// A malformed address leaves url null, so openConnection throws below. The broad catch
		// logs that and an empty feed is returned.
		url = new URL(feedUrl);
	} catch (MalformedURLException e1) {
		e1.printStackTrace();
	}
	   try {
		    URLConnection urlConnection = url.openConnection();
		    urlConnection.setConnectTimeout(60000);
		    urlConnection.setReadTimeout(60000);
		    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		   try {
	           XmlPullParser parser = Xml.newPullParser();
	           // With namespace processing off, prefixed names such as dc:creator and
	           // content:encoded arrive as plain tag names, which is what Parser compares against.
	           parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	           parser.setInput(in, null);
	           parser.nextTag();
	           feed = readFeed(parser);
	       } finally {
	           in.close();
	       }
	   }
	   catch(Exception e){
		   System.out.println(e);
		   Log.d("ILOVEAPP", "Eccezione in UpdateXmlFeed");
	   }
       return feed;
   }
   private RSSFeed readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
	    Parser p = new Parser(la);
	   String ns = null;
	   int i = 0;
	   parser.require(XmlPullParser.START_TAG, ns, "rss");
	   while (parser.next() != XmlPullParser.END_DOCUMENT) {
		   if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("channel")) {
			   parser.require(XmlPullParser.START_TAG, ns, "channel");
		        while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						// Starts by looking for the entry tag
						if(parser.getName().equals("item")){
							feed.addItem(p.readEntry(parser));
							// The progress value is ++i*100/30+1, so the first item publishes 4
							// and the thirtieth publishes 101.
							publishProgress(++i*100/30+1);
						}
						else{
							p.skip(parser);
						}
			        }
				}
		   }
	    }  
	   return feed;
   }
   
}
