/*
 * Base activity that blocks touch input while the screen is paused or touch is switched off, and
 * lets only one activity launch through between resumes. On any configuration change it relaunches
 * the app at Splashactivity and ends the process. onPause sets the paused flag that
 * dispatchTouchEvent reads. onResume clears that flag and re-arms the launch gate that
 * startActivity and startActivityForResult close. restartApp uses getRestartIntent to find this
 * package's DEFAULT main activity and hands that intent to the splash screen.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbeza.anniversaryslideshowmaker.Splashactivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseActivity extends AppCompatActivity
{
    private static int sessionDepth = 0;

    private boolean paused = false;
    private boolean startingActivityEnabled = true;


    private boolean touchEnabled = true;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        if (sessionDepth > 0)
        {
            sessionDepth--;
        }

        super.onStop();
    }

    @Override
    public void startActivity(Intent intent)
    {
        // Only the first launch after onResume goes through. Later calls are dropped without error
        // until the next onResume, so a second tap before this screen leaves opens nothing.
        if (startingActivityEnabled)
        {
            super.startActivity(intent);
            startingActivityEnabled = false;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Uses the same flag as startActivity, so a result launch also blocks a plain launch until
        // the next resume, and the other way round.
        if (startingActivityEnabled)
        {
            super.startActivityForResult(intent, requestCode);
            startingActivityEnabled = false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reopens the launch gate each time this screen returns to the foreground. Clearing paused
        // here lets touches reach the views again.
        startingActivityEnabled = true;
        paused = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        paused = true;
    }

    public void setTouchEnabled(boolean touchEnabled)
    {
        this.touchEnabled = touchEnabled;
    }

    public boolean isTouchEnabled()
    {
        return this.touchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning true reports the event as consumed, so no view receives it while paused or
        // after setTouchEnabled(false).
        if (paused || (!touchEnabled))
        {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        restartApp();
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Starts Splashactivity in a new task with the launcher intent in the "restart_intents" list
     * extra, then closes this screen and the ones under it in the task before exiting the process.
     */
    private void restartApp () {
        Intent restartIntent = new Intent(this, Splashactivity.class);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartIntent.putParcelableArrayListExtra("restart_intents", new ArrayList<Intent>(Arrays.asList(getRestartIntent())));
        // Re-arms the one-launch-per-resume gate, so the relaunch is not dropped when this screen
        // already launched another one.
        startingActivityEnabled = true;
        startActivity(restartIntent);
        finish();
        finishAffinity();
        System.exit(0);
    }

    /**
     * Builds an ACTION_MAIN intent in the DEFAULT category and binds it to the first activity of
     * this package that resolves it. NEW_TASK together with CLEAR_TASK makes it start in a fresh
     * task that replaces any existing one. Throws IllegalStateException if no activity of this
     * package matches.
     */
    private Intent getRestartIntent() {
        Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN, null);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainActivityIntent.addCategory(Intent.CATEGORY_DEFAULT);

        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> activities = pm.queryIntentActivities(mainActivityIntent, 0);
        for (ResolveInfo info : activities) {
            final ActivityInfo activityInfo = info.activityInfo;
            // queryIntentActivities can also return activities from other apps, so only a match
            // from this package is used.
            if (activityInfo.packageName.equals(getPackageName())) {
                mainActivityIntent.setComponent(new ComponentName(getPackageName(), activityInfo.name));
                break;
            }
        }

        if (mainActivityIntent.getComponent() == null) {
            throw new IllegalStateException("Unable to determine default activity.. Does an activity specify the DEFAULT category in its intent filter?");
        }

        return mainActivityIntent;
    }

}
