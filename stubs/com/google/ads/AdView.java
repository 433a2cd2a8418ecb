// Stand-in for the ad network's banner view, which no registry serves: it shows a plain "Ad"
// placeholder and logs each ad request it is given. No ad is fetched.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "ad requested: " + request);
    }
}
