/*
 * Starts the app to its home screen with the media permissions granted, taps the share icon, and
 * checks the intent that was started.
 */
package com.fenbeza.anniversaryslideshowmaker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void shareSendsTheShareTextWithTheStoreLink() {
        MainActivity home = AppHarness.startHome();
        home.findViewById(R.id.ic_share_app).performClick();
        Intent chooser = AppHarness.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT. Its text is the share string
        // and the package name, on two lines.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(GeneralValues.share_string + "\n" + GeneralValues.package_name, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
