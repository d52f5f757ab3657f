/*
 * Handles WeChat SDK callbacks: onCreate hands its launching intent to the shared API with itself
 * as handler, then closes. On a successful share, a logged-in user's share is reported to the
 * server at most once per calendar day, tracked by a stored date string, and a toast confirms it.
 */
package com.ixverix.read.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.ToastTool;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.ixverix.read.RhythmApp;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.utils.MyHuoUrlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";  // 微信开放平台上申请的AppId

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK routes the intent's request or response to this activity's onReq or onResp.
        RhythmApp.weixinApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (baseResp instanceof SendMessageToWX.Resp) {//分享結果
                if (UserCenter.isLogin()) {
                   // The yyyyMMdd day key is compared with the stored "Share_Data" value, whose
                   // default "0" never matches, so the first share is reported.
                   final String shareTime=new SimpleDateFormat("yyyyMMdd").format(new Date());
                    //每天只上报一次分享
                    if(!shareTime.equals(SharedPreferencesUtil.getInstance().getString("Share_Data","0")))
                        MyHuoUrlUtils.normalShare(UserCenter.getCurrentUser().userName, new IHttpCallback() {
                            @Override
                            public void onResponse(Object json) {
                                // The day is stored only when the server replies with empty text,
                                // so any other reply leaves the old date and the next share
                                // retries.
                                if(json.toString().equals(""))
                                    SharedPreferencesUtil.getInstance().putString("Share_Data",shareTime);
                            }
                        });
                }
                // This runs for every successful share response, logged in or not; failed
                // responses show nothing.
                ToastTool.showToast("分享成功");
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
