/*
 * Starts QQ and WeChat sign-in and stores the QQ results through BookUtil under the keys declared
 * here. loginAsQQ creates one shared Tencent instance, logs in, saves the token, expiry and
 * openid, and then calls getQQUserInfo. getQQUserInfo fetches the profile, retries once through
 * reAuth on code 100030, and reports the result to the WxEventListener. It relies on the Tencent
 * instance that loginAsQQ created. loginAsWechat only sends an authorisation request and keeps the
 * listener in wxListener.
 */
package com.quavatra.Tool.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.ToastTool;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartLogin {

    /**
     * Created lazily on the first QQ login and reused afterwards, including by getQQUserInfo.
     */
    private static Tencent mTencent;

    // QQ
    public static final String QQ = "qq";
    public static final String LOGIN_THIRD_PART = "login_third_part";
    /**
     * These are storage keys for BookUtil.saveValue; QQ_JSON_RESULT later holds the full profile
     * JSON from the last successful QQ fetch.
     */
    public static final String QQ_TOKEN = "qq_token";
    public static final String QQ_OPENID = "qq_openid";

    public static final String QQ_EXPIRES = "qq_expires";

    public static final String QQ_JSON_RESULT = "qq_json_result";


    // Weixin
    public static final String WEIXIN = "weixin";

    public static final String WEIXIN_TOKEN = "wexin_token";
    public static final String WEIXIN_OPENID = "wexin_openid";
    public static final String WEIXIN_JSON_RESULT = "weixin_json_result";
    public static final String WEIXIN_EXPIRES= "wexin_expires";




    /**
     * Set by loginAsWechat before the install check, so it is replaced even when no request is
     * sent.
     */
    public static WxEventListener wxListener;
    public static String WX_LOGIN_STATE = "quavatra_wechat_login";


    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, and that exception
     * is taken to mean the package is not installed.
     */
    public static final boolean isApkInstalled(Context ctx, String pname) {

        try {
            ctx.getPackageManager().getApplicationInfo(pname,
                    PackageManager.GET_UNINSTALLED_PACKAGES);

            return true;

        } catch (PackageManager.NameNotFoundException ex) {

            return false;

        }

    }

    public static void loginAsWechat(WxEventListener listener) {
        wxListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests access to the profile. The state string is returned with
        // WeChat's response so the response can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = WX_LOGIN_STATE;
        if (BaseApplication.weixinApi.isWXAppInstalled() == false) {
            ToastTool.showToast("请先安装微信！", Toast.LENGTH_SHORT);
            return;
        }
        BaseApplication.weixinApi.sendReq(req);
    }

    public static void loginAsQQ(final WxEventListener listener, final Activity activity) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", BaseApplication.applicationContext);
        }
        // An already valid session is ended, so the login below always starts without one.
        if (mTencent.isSessionValid()){
            mTencent.logout(activity);
        }
        mTencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object obj) {//登陆后返回信息

                try {

                    JSONObject jsonObject = (JSONObject) obj;//将obj转换为jsonObject对象

                    String access_token = jsonObject.getString("access_token");
                    String expires_in = jsonObject.getString("expires_in");
                    String openId = jsonObject.getString("openid");

                    // All three values are read before any save, so a missing key skips every
                    // save. Empty values are still saved, but they are applied to the SDK only
                    // when all three are non-empty.
                    BookUtil.saveValue(QQ_TOKEN, access_token);
                    BookUtil.saveValue(QQ_EXPIRES, expires_in);
                    BookUtil.saveValue(QQ_OPENID, openId);

                    if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in)
                            && !TextUtils.isEmpty(openId)) {
                        mTencent.setAccessToken(access_token, expires_in);
                        mTencent.setOpenId(openId);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // This runs whether or not the token fields parsed. onError and onCancel below do
                // nothing, so the listener is never called on those paths.
                getQQUserInfo(activity, true, listener);
            }
            @Override
            public void onError(UiError uiError) {
            }
            @Override
            public void onCancel() {
            }
        });
    }
    //拿到用户信息
    public static void getQQUserInfo(final Activity activity, final boolean canReAuth,
                                     final WxEventListener listener) {
        QQToken qqToken = mTencent.getQQToken();
        UserInfo info = new UserInfo(BaseApplication.applicationContext, qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object obj) {
                JSONObject json = (JSONObject) obj;
                try {
                    // If the "ret" key is missing, the read throws into the catch at the end and
                    // the listener is not called.
                    int ret = json.getInt("ret");
                    if (ret == 100030) {
                        // Only one reauthorisation is tried: the retry passes canReAuth as false,
                        // so a second 100030 reports failure instead of looping.
                        if (canReAuth) {
                            BaseApplication.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTencent.reAuth(activity, "all", new IUiListener() {
                                        @Override
                                        public void onComplete(Object obj) {
                                            getQQUserInfo(activity, false, listener);
                                        }

                                        @Override
                                        public void onError(UiError uiError) {

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });

                                }
                            });
                        }else {
                            listener.loginResponse(ret, "授权失败,请尝试重新登录");
                        }

                        return;
                    }


                    // Any other nonzero code goes to the listener with the server's "msg", or with
                    // an empty string when "msg" is absent.
                    if (ret != 0) {
                        if (listener != null) {
                            listener.loginResponse(ret, json.optString("msg"));
                        }
                        return;
                    }

                    // On success the profile JSON is saved and code 0 is reported with that JSON
                    // as the message; with a null listener, neither happens.
                    if (listener != null) {
                        BookUtil.saveValue(QQ_JSON_RESULT, json.toString());
                        listener.loginResponse(0, json.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (listener != null) {
                    listener.loginResponse(uiError.errorCode, uiError.errorMessage);
                }
            }

            @Override
            public void onCancel() {

            }
        });

    }


}
