/*
 * Runs QQ and WeChat sign-in from static state and reports results to a WxEventListener. For QQ,
 * loginAsQQ creates the shared Tencent client on first use, ends any valid session and starts
 * login. The completion handler is either the one passed to login or the one onActivityResult
 * builds. It stores token, expiry and openid through BookUtil, sets them on the client, then calls
 * getQQUserInfo, which fetches the profile and may reauthorize once. onActivityResult relies on
 * loginAsQQ having already stored the activity and listener. loginAsWechat only stores its
 * listener in the public wxListener field and sends an authorization request; nothing in this
 * class reads that field.
 */
package com.quavatra.base.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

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
   * Activity from the latest loginAsQQ call, kept so onActivityResult, which receives no activity,
   * can continue the profile fetch.
   */
  private static Activity mActivity;
  public static final String WEIXIN = "weixin";
  public static final String QQ = "qq";
  public static final String QQ_OPENID = "qq_openid";
  public static final String QQ_EXPIRES = "qq_expires";
  public static final String QQ_TOKEN = "qq_token";
  public static final String QQ_JSON_RESULT = "qq_json_result";
  public static final String WEIXIN_OPENID = "wexin_openid";
  public static final String WEIXIN_EXPIRES = "wexin_expires";
  public static final String WEIXIN_TOKEN = "wexin_token";
  public static final String WEIXIN_JSON_RESULT = "weixin_json_result";
  /**
   * Set by loginAsWechat and exposed publicly; no method in this class reads it.
   */
  public static WxEventListener wxListener;
  /**
   * Listener from the latest loginAsQQ call; onActivityResult reports through it.
   */
  private static WxEventListener mListener;
  /**
   * Created lazily by loginAsQQ, so loginAsQQ must run before getQQUserInfo or onActivityResult,
   * which dereference it.
   */
  private static Tencent mTencent;
  /**
   * Sent as the state value of every WeChat authorization request.
   */
  public static String WX_LOGIN_STATE  = "anquanqi_wechat_login";


  public static final String LOGIN_THIRD_PART = "";
  public static final String josn_test = "{\"ret\":0,"
      + "\"msg\":\"\","
      + "\"is_lost\":0,"
      + "\"nickname\":\"测试用户\","
      + "\"gender\":\"男\","
      + "\"province\":\"湖北\","
      + "\"city\":\"武汉\","
      + "\"figureurl\":\"http://qzapp.qlogo.cn/qzapp/TEST_APP_ID/TEST_OPENID/30\","
      + "\"figureurl_1\":\"http://qzapp.qlogo.cn/qzapp/TEST_APP_ID/TEST_OPENID/50\","
      + "\"figureurl_2\":\"http://qzapp.qlogo.cn/qzapp/TEST_APP_ID/TEST_OPENID/100\","
      + "\"figureurl_qq_1\":\"http://q.qlogo.cn/qqapp/TEST_APP_ID/TEST_OPENID/40\","
      + "\"figureurl_qq_2\":\"http://q.qlogo.cn/qqapp/TEST_APP_ID/TEST_OPENID/100\","
      + "\"is_yellow_vip\":\"0\","
      + "\"vip\":\"0\","
      + "\"yellow_vip_level\":\"0\","
      + "\"level\":\"0\","
      + "\"is_yellow_year_vip\":\"0\"}";

  /**
   * 获取qq用户信息
   * @param autoReAuth
   * @param listener
   */
  public static void getQQUserInfo(final Activity activity, final boolean autoReAuth,  final WxEventListener listener) {

    // Uses the token and openid that a login completion handler set on the shared client.
    QQToken qqToken = mTencent.getQQToken();
    UserInfo info = new UserInfo(BaseApplication.applicationContext, qqToken);
    info.getUserInfo(new IUiListener() {
      @Override
      public void onCancel() {
      }

      @Override
      public void onError(UiError e) {
        if (listener != null) {
          listener.loginResponse(e.errorCode, e.errorMessage);
        }
      }

      @Override
      public void onComplete(final Object response) {
        try {
          JSONObject jsonObj = (JSONObject) response;
          // For ret 100030 with autoReAuth set, reauthorization runs on the UI thread and its
          // completion retries with autoReAuth false. A second 100030 therefore reports the
          // failure instead of looping. Without autoReAuth, the failure goes straight to the
          // listener.
          if (jsonObj.getInt("ret") == 100030) {
            if (autoReAuth == true) {
              BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  mTencent.reAuth(activity, "all", new IUiListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete(Object response) {

                      getQQUserInfo(activity, false, listener);
                    }

                    @Override
                    public void onError(UiError e) {

                    }
                  });
                }
              });
            } else if (listener != null) {
              listener.loginResponse(100030, "授权失败,请尝试重新登录");
            }
          } else if (jsonObj.getInt("ret") != 0) {
            if (listener != null) {
              listener.loginResponse(jsonObj.getInt("ret"), jsonObj.optString("msg"));
            }
          } else {
            // The profile JSON is stored under QQ_JSON_RESULT only when a listener exists; the
            // listener then gets code 0 and the same JSON text.
            if (listener != null) {
              BookUtil.saveValue(QQ_JSON_RESULT, jsonObj.toString());
              listener.loginResponse(0, jsonObj.toString());
            }
          }
        } catch (JSONException e) {
          // A parse failure is only logged, so the listener is never called for that response.
          e.printStackTrace();
        }
      }
    });
  }


  /**
   * Returns true when the package manager knows the package. The GET_UNINSTALLED_PACKAGES flag
   * also counts apps uninstalled with their data kept.
   */
  public static final boolean isApkInstalled(Context context, String packageName) {
    try {
      context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return true;
  }

  /**
   * Any exception while getting or starting the launch intent shows the not-installed toast
   * instead of crashing.
   */
  public static void startAPP(final Activity context, String appPackageName) {
    try {
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
      context.startActivity(intent);
    } catch (Exception e) {
      ToastTool.showToast("应用未安装");
    }
  }


  public static void loginAsQQ(final WxEventListener listener, final Activity activity) {
    mActivity = activity;
    mListener = listener;

    // Created once and reused on every later QQ login.
    if (mTencent == null) {
      mTencent = Tencent.createInstance("QQ_APP_ID", BaseApplication.applicationContext);
    }


    if (!isApkInstalled(activity, "com.tencent.mobileqq")) {
      ToastTool.showToast("请先安装QQ！", 0);
      return;
    }
    // Logging out first makes each call start a fresh authorization instead of reusing the old
    // session.
    if (mTencent.isSessionValid()) {
      mTencent.logout(activity);
    }
    mTencent.login(activity, "all", new IUiListener() {

      @Override
      public void onError(UiError arg0) {
      }

      @Override
      public void onComplete(Object response) {
        JSONObject jsonObj = (JSONObject) response;
        try {
          // The values are saved before the emptiness check, so empty strings are stored too. If a
          // key is missing, getString throws, nothing is set on the client, and getQQUserInfo
          // still runs afterwards.
          String qq_token = jsonObj.getString("access_token");
          String qq_expires = jsonObj.getString("expires_in");
          String qq_openid = jsonObj.getString("openid");
          BookUtil.saveValue(QQ_TOKEN, qq_token);
          BookUtil.saveValue(QQ_EXPIRES, qq_expires);
          BookUtil.saveValue(QQ_OPENID, qq_openid);
          if (!TextUtils.isEmpty(qq_token) && !TextUtils.isEmpty(qq_expires) && !TextUtils.isEmpty(qq_openid)) {
            mTencent.setAccessToken(qq_token, qq_expires);
            mTencent.setOpenId(qq_openid);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        getQQUserInfo(activity, true, listener);
      }

      // Cancel reports code -1 with "cancel"; errors from login report nothing.
      @Override
      public void onCancel() {
        if (listener != null) {
          listener.loginResponse(-1, "cancel");
        }
      }
    });
  }

  public static void loginAsWechat(final WxEventListener wxListener) {
    // The parameter hides the static field, so the class name is needed to assign it. The listener
    // is stored even when the install check below fails.
    ThirdPartLogin.wxListener = wxListener;
    SendAuth.Req req = new SendAuth.Req();
    //授权读取用户信息
    req.scope = "snsapi_userinfo";
    //自定义信息
    req.state = WX_LOGIN_STATE;
    if (!BaseApplication.weixinApi.isWXAppInstalled()) {
      ToastTool.showToast("请先安装微信！", 0);
      return;
    }
    BaseApplication.weixinApi.sendReq(req); //发送到微信
  }

  /**
   * Must be forwarded from the hosting activity's result callback. Its handler mirrors
   * loginAsQQ's, but takes the activity and listener from the fields that loginAsQQ stored.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    IUiListener listener = new IUiListener() {
      @Override
      public void onCancel() {
        if (mListener != null) {
          mListener.loginResponse(-1, "cancel");
        }
      }

      @Override
      public void onError(UiError arg0) {
      }

      @Override
      public void onComplete(Object response) {
        JSONObject jsonObj = (JSONObject) response;
        try {
          String qq_token = jsonObj.getString("access_token");
          String qq_expires = jsonObj.getString("expires_in");
          String qq_openid = jsonObj.getString("openid");
          BookUtil.saveValue(QQ_TOKEN, qq_token);
          BookUtil.saveValue(QQ_EXPIRES, qq_expires);
          BookUtil.saveValue(QQ_OPENID, qq_openid);
          if (!TextUtils.isEmpty(qq_token) && !TextUtils.isEmpty(qq_expires) && !TextUtils.isEmpty(qq_openid)) {
            mTencent.setAccessToken(qq_token, qq_expires);
            mTencent.setOpenId(qq_openid);
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
        getQQUserInfo(mActivity, true, mListener);
      }
    };
    Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    // Only for request code 10100 with result code 11101, the same data is also handed to
    // handleResultData with the same listener.
    if (requestCode == 10100) {
      if (resultCode == 11101) {
        Tencent.handleResultData(data, listener);
      }
    }

  }

}
