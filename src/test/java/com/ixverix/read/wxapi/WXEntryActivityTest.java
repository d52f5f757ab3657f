/*
 * Tests how WXEntryActivity handles WeChat's reply to a share. wechatAnswer builds the intent
 * WeChat would deliver through the open SDK, and AppFlow.open starts the entry activity with it.
 * The effects are read from the toast, from the Share_Data preference and from the daily task list
 * fetched with shareTaskState. A successful reply stores today and moves the first normal task's
 * isreceived from "-1" to "0", while a cancelled one leaves all three unchanged.
 */
package com.ixverix.read.wxapi;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.ixverix.read.AppFlow;
import com.ixverix.read.utils.DateUtils;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.ixverix.read.welfare.TaskModel;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat's answer to a share, sent as WeChat (package com.tencent.mm) sends it through the SDK's channel. */
    private static Intent wechatAnswer(Application app, int errCode) {
        // The response carries the caller's errCode and is serialized into the bundle that the
        // SDK's channel sends.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.content = "weixin://sendresp?appid=" + WXEntryActivity.WEIXIN_APP_ID;
        // A context wrapper that reports WeChat's package name, so the SDK builds the message as
        // if WeChat were the sender while still using the application underneath.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.send(wechat, args);
        // The SDK starts the activity through the application, so the Robolectric shadow holds the
        // intent; the token extra that WeChat's intents carry is added to it.
        return shadowOf(app).getNextStartedActivity().putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    }

    private static String shareTaskState(String user) throws Exception {
        List<Object> tasks = new ArrayList<>();
        // The task list arrives through onResponselist; the callback's other methods keep their
        // defaults.
        MyHuoUrlUtils.getNormalTask(user, new MyHttpCallback() {
            @Override
            public void onResponselist(List<Object> list) {
                tasks.addAll(list);
            }
        });
        // If the list does not come within 5000 ms, tasks stays empty and get(0) throws.
        AppFlow.waitFor(() -> !tasks.isEmpty(), 5000);
        // Only the first normal task is read; these tests treat it as the daily share task.
        return ((TaskModel) tasks.get(0)).isreceived;
    }

    /** A completed WeChat share is reported once that day: the daily share task becomes claimable. */
    @Test
    public void completedShareIsReported() throws Exception {
        Application app = AppFlow.boot();
        AppFlow.signIn("13900000071");
        assertEquals("-1", shareTaskState("13900000071"));
        AppFlow.open(wechatAnswer(app, BaseResp.ErrCode.ERR_OK));
        // The share report is asynchronous; Share_Data holding today's date is the sign that it
        // has finished.
        AppFlow.waitFor(() -> DateUtils.getToday().equals(SharedPreferencesUtil.getInstance().getString("Share_Data")), 5000);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(DateUtils.getToday(), SharedPreferencesUtil.getInstance().getString("Share_Data"));
        assertEquals("0", shareTaskState("13900000071"));
    }

    /** A share the user cancelled in WeChat reports nothing. */
    @Test
    public void cancelledShareIsNotReported() throws Exception {
        Application app = AppFlow.boot();
        AppFlow.signIn("13900000072");
        AppFlow.open(wechatAnswer(app, BaseResp.ErrCode.ERR_USER_CANCEL));
        // A cancelled share gives nothing to wait for, so a fixed idle gives any started work time
        // to show before the null checks.
        AppFlow.idle(500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(SharedPreferencesUtil.getInstance().getString("Share_Data"));
        assertEquals("-1", shareTaskState("13900000072"));
    }
}
