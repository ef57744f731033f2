// Stand-in for Google Mobile Ads (not served here): no ad ever loads, so the failure callbacks run.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
