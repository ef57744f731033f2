// Stand-in for Google Mobile Ads (not served here): no ad ever loads, so the failure callbacks run.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that stays empty: loadAd finds no ad. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    /** No ad ever fills it, so it takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
