/*
 * Covers phone and SMS-code login from the mine screen, logout from settings, and a second login.
 * It also checks that a guest's stored onboarding choices end up on the phone account. AccountFlow
 * supplies the steps: tapping, reading a view's text, fetching the code sent to a number, running
 * a whole login, and returning to mine. After that return, mine is expected to refresh its user
 * row. AppFlow.waitFor is used wherever the result comes back asynchronously.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.quavatra.base.manager.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by phone and SMS code from the mine screen, logout in settings, another phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MsLoginActivityTest {

    @Test
    public void loginLogoutAndLoginAgain() throws Exception {
        AppFlow.boot();
        UserCenter.logout();
        Activity mine = AccountFlow.mine();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_login).getVisibility());
        AccountFlow.tap(mine.findViewById(R.id.btn_login));
        // Keeps the intent the mine screen started so the login screen can be opened from it.
        Intent toLogin = shadowOf(mine).getNextStartedActivity();

        // Mistakes the screen checks for: a malformed number, no code, a wrong code.
        Activity login = AppFlow.open(toLogin);
        EditText phone = login.findViewById(R.id.etLoginName), code = login.findViewById(R.id.etSmsCode);
        // A seven-digit number is rejected as soon as a code is requested. An eleven-digit number
        // with an empty code field is then rejected by the login button.
        phone.setText("1380000");
        AccountFlow.tap(login.findViewById(R.id.btnSmdcode));
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13800001111");
        AccountFlow.tap(login.findViewById(R.id.btnLogin));
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        AccountFlow.tap(login.findViewById(R.id.btnSmdcode));
        // A code request starts a countdown shown as "60s" on the same button, which stays
        // disabled meanwhile.
        assertTrue(AppFlow.waitFor(() -> "60s".equals(AccountFlow.text(login, R.id.btnSmdcode)), 5000));
        assertFalse(login.findViewById(R.id.btnSmdcode).isEnabled());
        // Picks a code that cannot be the real one: 1111 if the sent code is 0000, otherwise 0000.
        code.setText(AccountFlow.sms("13800001111").equals("0000") ? "1111" : "0000");
        AccountFlow.tap(login.findViewById(R.id.btnLogin));
        assertTrue(AppFlow.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(UserCenter.isLogin());

        code.setText(AccountFlow.sms("13800001111"));
        AccountFlow.tap(login.findViewById(R.id.btnLogin));
        assertTrue(AppFlow.waitFor(login::isFinishing, 5000));
        // Once login finishes, going back to mine must refresh it to show the phone as the ID, the
        // default nickname, and no login button.
        AccountFlow.back(mine, login);
        assertTrue(AppFlow.waitFor(() -> "ID:13800001111".equals(AccountFlow.text(mine, R.id.tvUserId)), 5000));
        assertEquals("请修改昵称", AccountFlow.text(mine, R.id.tvUserName));
        assertEquals(View.GONE, mine.findViewById(R.id.btn_login).getVisibility());
        AppFlow.screenshot(mine, "mine-logged-in");

        // Logout in settings: a guest again.
        Activity settings = AccountFlow.settings(mine);
        AccountFlow.tap(settings.findViewById(R.id.btnExitLogin));
        assertEquals("已经退出登录", ShadowToast.getTextOfLatestToast());
        AccountFlow.back(mine, settings);
        AppFlow.idle(100);
        assertFalse(UserCenter.isLogin());
        // After logout the current user is a guest whose name starts with "yk_".
        assertTrue(UserCenter.getCurrentUser().userName.startsWith("yk_"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_login).getVisibility());

        // A second phone.
        AccountFlow.tap(mine.findViewById(R.id.btn_login));
        // A full login for a second number, started from the intent the mine screen just fired.
        AccountFlow.back(mine, AccountFlow.login(shadowOf(mine).getNextStartedActivity(), "15900003333"));
        assertTrue(AppFlow.waitFor(() -> "ID:15900003333".equals(AccountFlow.text(mine, R.id.tvUserId)), 5000));
        assertTrue(UserCenter.isLogin());
    }

    /** A guest's onboarding choices (sorts, birthday) go with the login to the phone account. */
    @Test
    public void onboardingChoicesGoToTheNewAccount() throws Exception {
        AppFlow.boot();
        UserCenter.logout();
        // Seeds the guest's choices in preferences: sorts "3|5" under SELECT_CATEGORY and a
        // birthday under SELECT_SEX.
        SharedPreferencesUtil.getInstance().putString("SELECT_CATEGORY", "3|5");
        SharedPreferencesUtil.getInstance().putString("SELECT_SEX", "1995-01-01");
        AccountFlow.login(new Intent(RuntimeEnvironment.getApplication(), MsLoginActivity.class), "13600005555");
        assertEquals("3|5", UserCenter.getCurrentUser().like);
        // Swaps in a bare user with only the phone as name, then calls getYkUser. The choices must
        // come back onto the current user, which the test waits for because the update arrives
        // asynchronously.
        MissUser bare = new MissUser();
        bare.userName = "13600005555";
        UserCenter.changeUser(bare);
        UserCenter.getYkUser();
        assertTrue(AppFlow.waitFor(() -> "3|5".equals(UserCenter.getCurrentUser().like), 5000));
        assertEquals("1995-01-01", UserCenter.getCurrentUser().birthday);
    }
}
