package com.ixverix.read.common;

import com.ixverix.read.AppFlow;
import com.ixverix.read.model.MissUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The login state the account screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /** The start-up refresh keeps the stored user when the server does not know it. */
    @Test
    public void refreshKeepsTheUserTheServerRefuses() throws Exception {
        AppFlow.boot();
        MissUser user = new MissUser();
        user.userName = "13000000000";
        user.nickName = "本地";
        UserCenter.setLoginSucess("phone");
        UserCenter.changeUser(user);
        UserCenter.getYkUser();
        AppFlow.waitFor(() -> false, 1500);
        assertTrue(UserCenter.isLogin());
        assertEquals("本地", UserCenter.getCurrentUser().nickName);
    }
}
