package com.fenbeza.anniversaryslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(AppHarness.nextStarted());
    }
}
