package com.ixverix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

    /**
     * Prefix of the coin list address. The message query carries the signed-in user as URL-encoded
     * JSON, followed by a signature that the tests only check begins with &sign=.
     */
    static final String COINS = "http://coins.pay-portal.example/coinslist.action?message=";

    /** The coin list opens for the user; its Alipay link goes to the Alipay SDK, which answers unpaid. */
    @Test
    public void alipayAnswersUnpaid() throws Exception {
        AppFlow.boot();
        AppFlow.signIn("13900000031");
        Activity a = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), ActionActivity.class));
        WebView web = a.findViewById(R.id.webAction);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(COINS + "%7Busername%3A%2213900000031%22%7D&sign="));

        // Moves the page off the coin list first, so the later check that the last loaded URL
        // starts with COINS proves the screen loaded the list again after the failed payment.
        web.loadUrl("about:blank");
        WebViewClient page = shadowOf(web).getWebViewClient();
        // A true return means the client handled the link itself instead of letting the WebView
        // load it.
        assertTrue(page.shouldOverrideUrlLoading(web, "https://mclient.alipay.com/cashier/mobilepay.htm?order=1"));
        AppFlow.idle(200);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(COINS));
        assertFalse(a.isFinishing());
        // Reads the user record from the server through the login call and its callback, so the
        // coin count comes from the server and not from the screen.
        MissUser user = (MissUser) AppFlow.reply(cb -> MyHuoUrlUtils.getLogin("13900000031", CommonData.channelId, "mobile", cb));
        assertEquals("0", user.coins);
    }

    /** A weixin:// pay link goes to the WeChat app; after 2 s the page asks, and "支付完成" hands RESULT_OK back. */
    @Test
    public void weixinLinkAsksForTheResult() throws Exception {
        AppFlow.boot();
        AppFlow.signIn("13900000032");
        Activity a = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), ActionActivity.class));
        WebView web = a.findViewById(R.id.webAction);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), wechat.getData());
        // Before it leaves for the WeChat app, the screen records the payment as started under the
        // vip_pay preference.
        assertEquals("start", SharedPreferencesUtil.getInstance().getString("vip_pay"));

        // 2100 ms covers the 2 s delay with 100 ms to spare before the latest dialog is looked up.
        AppFlow.idle(2100);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
