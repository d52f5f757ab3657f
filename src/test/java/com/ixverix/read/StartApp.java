package com.ixverix.read;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the launcher in its host, Robolectric, follows the screens
 * it starts, prints each and saves a picture of it in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppFlow.boot();
        Intent intent = AppFlow.launcherIntent();
        for (int step = 1; intent != null && step <= 8; step++) {
            Activity screen = AppFlow.open(intent);
            AppFlow.idle(3000);
            String name = screen.getClass().getSimpleName();
            System.out.println("screen " + step + ": " + screen.getClass().getName()
                    + (screen.isFinishing() ? " (finished)" : "") + " -> "
                    + AppFlow.screenshot(screen, step + "-" + name));
            intent = AppFlow.nextStarted(10000);
        }
    }
}
