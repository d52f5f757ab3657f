package com.ixverix.read;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the launcher in its host, Robolectric, follows the screens
 * it starts, prints each and saves a picture of it in target/screens/. -Dstart.tap=id,id,... are
 * the user's taps: where a screen starts nothing by itself, the next id found on it is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        String[] taps = System.getProperty("start.tap", "").split(",");
        int tap = 0;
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
            View view;
            while (intent == null && tap < taps.length && (view = screen.findViewById(
                    screen.getResources().getIdentifier(taps[tap], "id", screen.getPackageName()))) != null) {
                System.out.println("tap " + taps[tap++]);
                view.performClick();
                intent = AppFlow.nextStarted(10000);
            }
        }
    }
}
