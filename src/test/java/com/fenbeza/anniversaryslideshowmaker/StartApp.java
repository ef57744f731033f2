package com.fenbeza.anniversaryslideshowmaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the launcher under Robolectric as a user meets it and writes
 * a screenshot of the home screen to target/home.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity home = AppHarness.startHome();
        System.out.println("Home screen shown: " + AppHarness.screenshot(home, "home").getAbsolutePath());
    }
}
