package com.ixverix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.quavatra.base.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionVipActivityTest {

    /**
     * Prefix of the VIP list address. The message query holds the URL-encoded user JSON and is
     * followed by a signature.
     */
    static final String VIP = "http://vip.paysite.example/kfviplist.action?message=";

    /**
     * Boots and signs in again on every call, so each test works with the server record of its own
     * phone number.
     */
    private static WebView vipPage(String phone) throws Exception {
        AppFlow.boot();
        AppFlow.signIn(phone);
        Activity a = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), ActionVipActivity.class));
        return a.findViewById(R.id.webAction);
    }

    /** The VIP list opens; its WeChat pay goes through the WeChat SDK, which finds no WeChat, so the user stays no VIP. */
    @Test
    public void wechatPayWithoutWeChatEndsUnpaid() throws Exception {
        WebView web = vipPage("13900000041");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(VIP + "%7Busername%3A%2213900000041%22%7D&sign="));

        String payInfo = "{\"payInfo\":{\"appid\":\"wx0\",\"partnerid\":\"1\",\"prepayid\":\"2\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"3\",\"timestamp\":\"4\",\"sign\":\"5\"}}";
        web.loadUrl("about:blank");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "kfweixin://" + URLEncoder.encode(payInfo, "UTF-8")));
        AppFlow.idle(200);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(VIP));
        MissUser user = (MissUser) AppFlow.reply(cb -> MyHuoUrlUtils.getLogin("13900000041", CommonData.channelId, "mobile", cb));
        assertEquals("0", user.isVip);
    }

    /** Only when the Alipay SDK answers paid (a test's own setting) does the page load the return URL and ask for the result. */
    @Test
    public void alipayPaidAnswerLoadsTheReturnUrl() throws Exception {
        WebView web = vipPage("13900000042");
        // setResult is called on the class, so its value is shared beyond this test. The finally
        // block puts back the empty result even if a step fails.
        PayTask.setResult("http://vip.paysite.example/return.action?order=7");
        try {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mclient.alipay.com/cashier/mobilepay.htm?order=7");
            AppFlow.idle(200);
        } finally {
            PayTask.setResult("");
        }
        // The loaded URL is exactly the result PayTask returned, not the VIP list.
        assertEquals("http://vip.paysite.example/return.action?order=7", shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The four-tier recharge screen's first tier pays through the Alipay manager with no pay URL: nothing is paid. */
    @Test
    public void rechargeTierOneStaysUnpaid() throws Exception {
        AppFlow.boot();
        Activity a = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class));
        a.findViewById(R.id.tvVip1Open).performClick();
        AppFlow.idle(200);
        assertFalse(a.isFinishing());
        // A null here means the click recorded no activity start.
        assertNull(AppFlow.nextStarted(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
