/*
 * Tests the welfare screen's daily sign-in and task rows through its UI under Robolectric. Each
 * test boots the app and signs a user in (or logs out). It may record earlier sign-ins over HTTP
 * with signedDaysAgo, then opens the screen with openWelfare and reads the streak text, the sign
 * button and the task buttons. The assertions pin the reward for each streak day: days one and two
 * give 1 ticket, day three 4, day four 2, and a streak held at seven gives 6. Opening the screen a
 * second time checks that the state comes back on reload and is not just held by the first
 * activity.
 */
package com.ixverix.read.welfare;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.activity.MsLoginActivity;
import com.ixverix.read.common.UserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelfActivityTest {

    /**
     * Counts the screen as loaded only when the normal-task list has four rows and the streak text
     * is non-empty; asserting any earlier could read the views before they are filled.
     */
    private static Activity openWelfare() throws Exception {
        Activity a = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), WelfActivity.class));
        AppFlow.waitFor(() -> ((ListView) a.findViewById(R.id.list_norm_task)).getChildCount() == 4
                && text(a, R.id.txt_sgin).length() > 0, 5000);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Row i of the new-user tasks: its button. */
    private static TextView newTask(Activity a, int i) {
        // getChildAt counts from the first visible row, so i works as an adapter position only
        // while the list is unscrolled.
        return ((ListView) a.findViewById(R.id.list_new_task)).getChildAt(i).findViewById(R.id.btn_new_user);
    }

    /** Sign-ins the user made on earlier days (the server stand-in keeps them for the test). */
    private static void signedDaysAgo(String user, int... days) throws Exception {
        // Each d becomes the date d days before today in yyyyMMdd form, sent as a URL-encoded JSON
        // message in the query string, one request per day.
        for (int d : days) {
            String day = LocalDate.now().minusDays(d).format(DateTimeFormatter.BASIC_ISO_DATE);
            String msg = URLEncoder.encode("{\"username\":\"" + user + "\",\"signdate\":\"" + day + "\"}", "UTF-8");
            try (InputStream in = new URL("http://api.reader.example/testSignIn.action?message=" + msg).openStream()) {
                // Reading one byte waits for the server's answer before the next day is sent or
                // the screen is opened; the content itself is not used.
                in.read();
            }
        }
    }

    /** A new phone user signs in for day one and claims the bind-phone tickets once; a reload shows both. */
    @Test
    public void signInAndClaimTickets() throws Exception {
        AppFlow.boot();
        AppFlow.signIn("13900000001");
        Activity a = openWelfare();
        // A fresh user has no streak, and day one's reward is 1.
        assertEquals("已经连续签到0天\n今天签到可领取1书券", text(a, R.id.txt_sgin));
        a.findViewById(R.id.btn_sign).performClick();
        // The sign click is answered asynchronously, so the test waits for the streak text to move
        // to 1 before reading the button.
        AppFlow.waitFor(() -> text(a, R.id.txt_sgin).startsWith("已经连续签到1天"), 5000);
        assertEquals("已签", text(a, R.id.btn_sign));
        assertEquals("已经连续签到1天\n明天签到可领取1书券", text(a, R.id.txt_sgin));

        TextView bindPhone = newTask(a, 0);
        assertEquals("可领取", bindPhone.getText().toString());
        bindPhone.performClick();
        AppFlow.waitFor(() -> "已领取".equals(bindPhone.getText().toString()), 5000);
        assertFalse(bindPhone.isEnabled());
        AppFlow.screenshot(a, "welfare");

        // A new activity instance, so the signed state and the claimed task must come from the
        // reload.
        Activity again = openWelfare();
        assertEquals("已签", text(again, R.id.btn_sign));
        assertEquals("已领取", newTask(again, 0).getText().toString());
        assertFalse(newTask(again, 0).isEnabled());
        // The first sign-in made the "first sign-in" task (3005) claimable.
        assertEquals("可领取", newTask(again, 4).getText().toString());
    }

    /** The streak counts back from yesterday until a missed day; the reward follows its length. */
    @Test
    public void streakCountsBackToTheFirstMissedDay() throws Exception {
        AppFlow.boot();
        AppFlow.signIn("13900000002");
        // Days 1 and 2 ago are consecutive and day 3 is missing, so the streak counts 2 and day 4
        // ago is ignored; signing today makes it 3.
        signedDaysAgo("13900000002", 1, 2, 4);
        Activity a = openWelfare();
        assertEquals("已经连续签到2天\n今天签到可领取4书券", text(a, R.id.txt_sgin));
        a.findViewById(R.id.btn_sign).performClick();
        AppFlow.waitFor(() -> text(a, R.id.txt_sgin).startsWith("已经连续签到3天"), 5000);
        assertEquals("已经连续签到3天\n明天签到可领取2书券", text(a, R.id.txt_sgin));
        // The sign-in result pop-up is found as the application's latest popup window.
        TextView pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_sign_txt1);
        assertEquals("恭喜您，今日签到获得4书券", pop.getText().toString());
    }

    /** From the seventh day on the streak stays at seven and the reward at its last value. */
    @Test
    public void streakStopsAtSevenDays() throws Exception {
        AppFlow.boot();
        AppFlow.signIn("13900000003");
        // Nine straight days back would count 9, but the streak is capped at seven, with a reward
        // of 6 before and after signing.
        signedDaysAgo("13900000003", 1, 2, 3, 4, 5, 6, 7, 8, 9);
        Activity a = openWelfare();
        assertEquals("已经连续签到7天\n今天签到可领取6书券", text(a, R.id.txt_sgin));
        a.findViewById(R.id.btn_sign).performClick();
        AppFlow.waitFor(() -> "已签".equals(text(a, R.id.btn_sign)), 5000);
        assertEquals("已经连续签到7天\n明天签到可领取6书券", text(a, R.id.txt_sgin));
        // Reopening checks that a reload shows the same capped count.
        assertEquals("已经连续签到7天\n明天签到可领取6书券", text(openWelfare(), R.id.txt_sgin));
    }

    /** A guest sees the tasks but is sent to log in to sign or to do a task. */
    @Test
    public void guestIsSentToLogIn() throws Exception {
        AppFlow.boot();
        UserCenter.logout();
        // After logout the screen still loads, since openWelfare waits for four task rows and the
        // streak text, so a guest sees the tasks.
        Activity a = openWelfare();
        a.findViewById(R.id.btn_sign).performClick();
        // Both the sign button and task row 1 must start the login activity rather than act.
        assertEquals(MsLoginActivity.class.getName(), AppFlow.nextStarted(500).getComponent().getClassName());
        newTask(a, 1).performClick();
        assertEquals(MsLoginActivity.class.getName(), AppFlow.nextStarted(500).getComponent().getClassName());
        // The click did not sign in: the streak is still at 0 days.
        assertTrue(text(a, R.id.txt_sgin).startsWith("已经连续签到0天"));
    }

    /** A guest sent to log in from the sign button signs in as the new user on coming back. */
    @Test
    public void guestSignsInAfterLoggingIn() throws Exception {
        AppFlow.boot();
        AppFlow.signIn("13900000004");
        signedDaysAgo("13900000004", 1);
        UserCenter.logout();
        // Built with an ActivityController so the test can pause and resume this same instance
        // around the login, as when the login screen covers it.
        ActivityController<WelfActivity> screen = Robolectric.buildActivity(WelfActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelfActivity.class)).setup();
        Activity a = screen.get();
        a.findViewById(R.id.btn_sign).performClick();
        assertEquals(MsLoginActivity.class.getName(), AppFlow.nextStarted(500).getComponent().getClassName());
        screen.pause();
        AppFlow.signIn("13900000004");
        // Resuming with the user logged in must reload the screen for that user, showing
        // yesterday's sign-in as a one-day streak.
        screen.resume();
        assertTrue(AppFlow.waitFor(() -> text(a, R.id.txt_sgin).startsWith("已经连续签到1天"), 5000));
        AppFlow.idle(900);
        a.findViewById(R.id.btn_sign).performClick();
        assertTrue(AppFlow.waitFor(() -> "已签".equals(text(a, R.id.btn_sign)), 5000));
        // Yesterday plus today makes two days, and day three's reward is 4, matching
        // streakCountsBackToTheFirstMissedDay.
        assertEquals("已经连续签到2天\n明天签到可领取4书券", text(a, R.id.txt_sgin));
    }
}
