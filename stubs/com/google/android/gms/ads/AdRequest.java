// Stand-in for Google Mobile Ads (not served here): no ad ever loads, so the failure callbacks run.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
