package com.ixverix.read;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixverix.read.activity.AccountFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the launcher in its host, Robolectric, follows the screens
 * it starts, prints each and saves a picture of it in target/screens/. -Dstart.tap=id,id,... are
 * the user's taps: where a screen starts nothing by itself, the next id found on it is tapped;
 * id=text types the text into that field (id=@sms: the code the stand-in last texted to the
 * number typed before). A screen that closes hands its result back to the one below it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        String[] taps = System.getProperty("start.tap", "").split(",");
        int tap = 0;
        String typed = "";
        Deque<Activity> screens = new ArrayDeque<>();
        Map<Activity, Integer> requestCodes = new HashMap<>();
        AppFlow.boot();
        Intent intent = AppFlow.launcherIntent();
        Integer requestCode = null;
        for (int step = 1; step <= 16; step++) {
            Activity screen;
            if (intent != null) {
                screen = AppFlow.open(intent);
                if (requestCode != null) requestCodes.put(screen, requestCode);
                screens.push(screen);
                AppFlow.idle(3000);
            } else {
                Activity done = screens.pop();
                while (!screens.isEmpty() && screens.peek().isFinishing()) screens.pop();
                if (screens.isEmpty()) break;
                screen = screens.peek();
                if (requestCodes.containsKey(done)) {
                    shadowOf(screen).callOnActivityResult(requestCodes.get(done),
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                AppFlow.idle(1000);
            }
            String name = screen.getClass().getSimpleName();
            System.out.println("screen " + step + ": " + screen.getClass().getName()
                    + (screen.isFinishing() ? " (finished)" : "") + " -> "
                    + AppFlow.screenshot(screen, step + "-" + name));
            intent = AppFlow.nextStarted(10000);
            View view;
            while (intent == null && tap < taps.length && !screen.isFinishing() && (view = screen.findViewById(
                    screen.getResources().getIdentifier(taps[tap].split("=")[0], "id", screen.getPackageName()))) != null) {
                String[] entry = taps[tap++].split("=", 2);
                if (entry.length == 2) {
                    String text = entry[1].equals("@sms") ? AccountFlow.sms(typed) : (typed = entry[1]);
                    System.out.println("type " + entry[0] + ": " + text);
                    ((TextView) view).setText(text);
                    continue;
                }
                System.out.println("tap " + entry[0]);
                AppFlow.idle(900); // screens drop a second tap within 800 ms
                view.performClick();
                intent = AppFlow.nextStarted(10000);
            }
            ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
            requestCode = intent != null && asked != null && asked.intent.filterEquals(intent) ? asked.requestCode : null;
            if (intent == null && !screen.isFinishing()) break;
        }
    }
}
