package com.ixverix.read.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.BrowseFlow;
import com.ixverix.read.R;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the account screens: taps, the user's SMS, the server's files, results. */
public final class AccountFlow {

    private AccountFlow() {
    }

    static Activity open(Class<? extends Activity> screen) {
        return AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The account page as the user reaches it: home's 我的 entry. */
    static Activity mine() {
        Activity home = BrowseFlow.home();
        home.findViewById(R.id.tab_mine).performClick();
        return AppFlow.open(AppFlow.nextStarted(500));
    }

    /** The settings screen the account page opens. */
    static Activity settings(Activity mine) {
        tap(mine.findViewById(R.id.mine_setting));
        return AppFlow.open(shadowOf(mine).getNextStartedActivity());
    }

    /** A tap; the screens drop taps that come within 800 ms of the last one. */
    static void tap(View v) {
        AppFlow.idle(900);
        v.performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The verify code the stand-in last sent to the mobile (its SMS). */
    public static String sms(String mobile) throws Exception {
        try (InputStream in = new URL("http://api.reader.example/sms?mobile=" + mobile).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Makes the stand-in serve body as www.reader.example/android/<pkg>/name ("" restores the file). */
    static void serve(String name, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.reader.example/android/com.ixverix.read/" + name).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(c.getResponseCode() == 200);
    }

    /** Logs in on the login screen the intent opens: asks for a code, types the SMS, logs in. */
    static Activity login(Intent intent, String phone) throws Exception {
        Activity a = AppFlow.open(intent);
        ((EditText) a.findViewById(R.id.etLoginName)).setText(phone);
        tap(a.findViewById(R.id.btnSmdcode));
        assertTrue(AppFlow.waitFor(() -> text(a, R.id.btnSmdcode).endsWith("s"), 5000));
        ((EditText) a.findViewById(R.id.etSmsCode)).setText(sms(phone));
        tap(a.findViewById(R.id.btnLogin));
        assertTrue(AppFlow.waitFor(a::isFinishing, 5000));
        return a;
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void back(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
