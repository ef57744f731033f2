/*
 * Drives the splash launcher through AppHarness in three permission cases: granted when asked,
 * denied, and already granted before launch. After each launch, AppHarness.nextStarted reads the
 * next started intent, and null means none is left. CountingSplash wraps loadForm so that a test
 * can count how many consent flows one launch runs. Looper time is advanced explicitly so that
 * delayed steps get their chance to run before anything is asserted.
 */
package com.fenbeza.anniversaryslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashactivityTest {

    @Test
    public void reachesHomeWithPermissionsGranted() {
        MainActivity home = AppHarness.startHome();
        assertNotNull(home.findViewById(R.id.create_slideshow));
    }

    @Test
    public void deniedPermissionsShowSettingsDialogAndStop() {
        Splashactivity splash = AppHarness.startSplash(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(splash.getString(R.string.msg_need_write_setting_permission), message.getText().toString());
        // Five seconds of main-looper time lets any delayed start run, so a null next intent shows
        // that the flow really stopped at the dialog.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(AppHarness.nextStarted());
    }

    /** The launcher, counting the consent flows it starts. */
    public static class CountingSplash extends Splashactivity {
        /**
         * Starts at zero for each activity instance and is raised before delegating, so every
         * loadForm call is counted.
         */
        int consentFlows;

        @Override
        public void loadForm() {
            consentFlows++;
            super.loadForm();
        }
    }

    @Test
    public void permissionsGrantedEarlierRunTheConsentFlowOnceWithoutAsking() {
        // Permissions are granted on the application's shadow before the activity is built, so the
        // splash already holds them when it starts.
        shadowOf(AppHarness.app()).grantPermissions(AppHarness.MEDIA);
        CountingSplash splash = Robolectric.buildActivity(CountingSplash.class).setup().get();
        // Three seconds of looper time lets the splash's delayed steps finish before the count is
        // checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, splash.consentFlows);
        assertEquals(MainActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        // A second null read proves that MainActivity was started only once.
        assertNull(AppHarness.nextStarted());
    }
}
