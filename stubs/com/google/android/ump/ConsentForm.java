// Stand-in for the User Messaging Platform (not served here): the consent update succeeds, no form
// is required and ad requests are allowed.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
