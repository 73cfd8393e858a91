// Stand-in for the Google Mobile Ads SDK, which no registry here serves: ad services are not rebuilt.
// A plain view that layouts can hold; it loads and shows no banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
