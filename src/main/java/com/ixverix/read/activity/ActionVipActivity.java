/*
 * Shows a VIP purchase page in an X5 web view and handles the payments that page starts. initUrl
 * builds a signed list-page URL from the current user's name and the server time; the same
 * build-and-load steps are repeated in the JavaScript alert handler, the WeChat send failure path,
 * the Alipay empty-result path, the error panel's retry click and the dialog's problem button, so
 * a change to the URL format has to be made in all six places. The WebViewClient routes each
 * intercepted URL to an external intent, the WeChat SDK, the Alipay SDK or a normal load with a
 * Referer header. After a payment starts, showPayDialog lets the user either finish with RESULT_OK
 * or reload the list page.
 */
package com.ixverix.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.shopping.ui.X5WebView;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.utils.MD5;
import com.ixverix.read.utils.TokenServer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActionVipActivity extends BaseNoSwipActivity {

    private ImageView imgBack;
    private TextView tvActiontTitle;
    private ProgressBar progressBar;
    private X5WebView webAction;
    private LinearLayout detail_webview_error;

    /**
     * Set by showErrorWebview and cleared only by the error panel's retry click; while it is true,
     * reaching 100% progress keeps the web view hidden so the error panel stays in front.
     */
    private boolean isWebError = false;
    /**
     * Refreshed from UserCenter right before each URL build, so the name used is the one current
     * at that moment; null or an empty userName means no page is loaded at all.
     */
    private MissUser missUser = null;
    private MyClickListener listener = new MyClickListener();

    /**
     * Sent as the Referer header on every load made by the fallback branch of
     * shouldOverrideUrlLoading.
     */
    private String realm = "http://api.novelsite.example";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_action;
    }

    @Override
    protected void initHolder() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvActiontTitle = (TextView) findViewById(R.id.tvActiontTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webAction = (X5WebView) findViewById(R.id.webAction);
        detail_webview_error = (LinearLayout) findViewById(R.id.detail_webview_error);
    }

    @Override
    protected void initData() {
        tvActiontTitle.setText("开通VIP");

        // Starts hidden and stays hidden until onProgressChanged reports 100 with no recorded
        // error, so partial loads are not shown.
        webAction.setVisibility(View.INVISIBLE);

        initUrl();
    }

    /**
     * Builds the signed list-page URL and loads it. The message is a small JSON-like string
     * holding the user name; for a user named abc it is {username:"abc"}, which is URL-encoded
     * before going into the query, while sign, time, app name and package name are appended as
     * they are. Does nothing when no user is logged in or the name is empty.
     */
    private void initUrl(){
        missUser = UserCenter.getCurrentUser();

        if (missUser != null && !TextUtils.isEmpty(missUser.userName)){
            try {
                // One server-time value goes into both the signature and the time parameter, so
                // the two always carry the same value.
                String servertime = TokenServer.getInstance().getServerTime();

                String message = "{username:\"" + missUser.userName + "\"}";

                String sign= MD5.getsign(message,servertime,"UTF-8");

                String url;

                // The flag picks which of the two list pages is requested; both take the same
                // parameters.
                if (CommonData.ALIPAY_SUPPORT){
                    url = "http://vip.paysite.example/viplist.action?message="+ URLEncoder.encode(message,"UTF-8")+"&sign="+sign+
                            "&time="+servertime+"&app_name="+CommonData.APP_NAME+"&package_name="+CommonData.PACKAGENAME;
                } else {
                    url = "http://vip.paysite.example/kfviplist.action?message="+ URLEncoder.encode(message,"UTF-8")+"&sign="+sign+
                            "&time="+servertime+"&app_name="+CommonData.APP_NAME+"&package_name="+CommonData.PACKAGENAME;
                }

                webAction.loadUrl(url);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void bindListener() {
        imgBack.setOnClickListener(listener);

        webAction.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                // Only these three error codes switch to the error panel; any other load error
                // leaves the page as it is.
                if(i == -2 || i == -6 || i == -8) {
                    showErrorWebview();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(webView, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // The URL is handed to whatever app answers an ACTION_VIEW intent for it, after
                // the vip_pay preference is set to start.
                if (url.contains("weixin://wap/pay")){
                    String message = "start";
                    SharedPreferencesUtil.getInstance().putString("vip_pay",message);

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);

                    // After 2000 ms the list page is reloaded and the confirmation dialog opened,
                    // whether or not the user has come back from the other app yet.
                    YueMinAppSDK.runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            initUrl();
                            showPayDialog();
                        }
                    },2000);

                    return true;
                } else if (url.contains("kfweixin")){
                    // getPayIWXAPI reads the payment parameters out of the URL itself and opens
                    // the WeChat SDK, so the page never loads this URL.
                    getPayIWXAPI(url);
                    return true;
                } else if (url.contains("alipay")){
                    String message = "start";
                    SharedPreferencesUtil.getInstance().putString("vip_pay",message);

                    // When payInterceptorWithUrl takes the URL it returns true and reports later
                    // through the callback; when it returns false the URL is loaded as an ordinary
                    // link below.
                    PayTask task = new PayTask(ActionVipActivity.this);
                    boolean payState = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(H5PayResultModel res) {

                            final String url =  res.getReturnUrl();

                            // The result is handled on the UI thread because it touches the
                            // WebView, shows a toast and may open a dialog.
                            YueMinAppSDK.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-empty return URL is loaded and the confirmation dialog
                                    // shown; an empty one is treated as failure: a toast, then the
                                    // signed list page is rebuilt exactly as in initUrl.
                                    if(!TextUtils.isEmpty(url)){
                                        view.loadUrl(url);

                                        showPayDialog();
                                    } else {
                                        ToastTool.showToast("支付失败！");

                                        missUser = UserCenter.getCurrentUser();

                                        if (missUser != null && !TextUtils.isEmpty(missUser.userName)){
                                            try {
                                                String servertime = TokenServer.getInstance().getServerTime();

                                                String message = "{username:\"" + missUser.userName + "\"}";

                                                String sign= MD5.getsign(message,servertime,"UTF-8");

                                                // This url is local to run() and hides the
                                                // callback's return URL; it is built only on the
                                                // empty-result branch.
                                                String url;

                                                if (CommonData.ALIPAY_SUPPORT){
                                                    url = "http://vip.paysite.example/viplist.action?message="+ URLEncoder.encode(message,"UTF-8")+"&sign="+sign+
                                                            "&time="+servertime+"&app_name="+CommonData.APP_NAME+"&package_name="+CommonData.PACKAGENAME;
                                                } else {
                                                    url = "http://vip.paysite.example/kfviplist.action?message="+ URLEncoder.encode(message,"UTF-8")+"&sign="+sign+
                                                            "&time="+servertime+"&app_name="+CommonData.APP_NAME+"&package_name="+CommonData.PACKAGENAME;
                                                }

                                                webAction.loadUrl(url);

                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                    // False means the SDK did not take the URL, so the page loads it like any
                    // other link; the method still falls through to return true.
                    if (!payState) {
                        view.loadUrl(url);
                    }

                } else {
                    // Skipped once the activity is finishing; the method then still returns true,
                    // so nothing loads.
                    if (!isFinishing()){
                        try {
                            Map<String, String> header = new HashMap<String, String>();
                            // Each fallback load carries the realm value as Referer; a load that
                            // throws is only logged and the method still returns true.
                            header.put("Referer", realm);
                            view.loadUrl(url, header);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }

                return true;
            }
        });

        webAction.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                progressBar.setProgress(i);
                progressBar.setVisibility(View.VISIBLE);
                webAction.setVisibility(View.INVISIBLE);

                if(i == 100) {
                    if(!isWebError) {
                        webAction.setVisibility(View.VISIBLE);
                        detail_webview_error.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                result.cancel();

                missUser = UserCenter.getCurrentUser();

                if (missUser != null && !TextUtils.isEmpty(missUser.userName)){
                    try {
                        String servertime = TokenServer.getInstance().getServerTime();

                        // Named message2 and url2 because message and url are already this
                        // method's parameters.
                        String message2 = "{username:\"" + missUser.userName + "\"}";

                        String sign= MD5.getsign(message2,servertime,"UTF-8");

                        String url2;

                        if (CommonData.ALIPAY_SUPPORT){
                            url2 = "http://vip.paysite.example/viplist.action?message="+ URLEncoder.encode(message2,"UTF-8")+"&sign="+sign+
                                    "&time="+servertime+"&app_name="+CommonData.APP_NAME+"&package_name="+CommonData.PACKAGENAME;
                        } else {
                            url2 = "http://vip.paysite.example/kfviplist.action?message="+ URLEncoder.encode(message2,"UTF-8")+"&sign="+sign+
                                    "&time="+servertime+"&app_name="+CommonData.APP_NAME+"&package_name="+CommonData.PACKAGENAME;
                        }

                        webAction.loadUrl(url2);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }
        });
    }

    /**
     * Turns an intercepted URL into a WeChat SDK payment request. The URL is decoded, its first 11
     * characters dropped, and the rest parsed as JSON that must hold a payInfo object with appid,
     * partnerid, prepayid, package, noncestr, timestamp and sign. A missing key, bad JSON or a
     * decoded string shorter than 11 characters throws and is only logged, so nothing changes on
     * screen.
     */
    private void getPayIWXAPI(String wxpayStr){
        try{
            String desStr = URLDecoder.decode(wxpayStr, "utf-8");
            // For a decoded string of 50 characters this keeps characters 11 through 49.
            String jsonStr = desStr.substring(11,desStr.length());

            JSONObject json = new JSONObject(jsonStr);

            JSONObject payInfoObject = json.getJSONObject("payInfo");

            PayReq payReq = new PayReq();
            payReq.appId = payInfoObject.getString("appid");
            payReq.partnerId = payInfoObject.getString("partnerid");
            payReq.prepayId = payInfoObject.getString("prepayid");
            payReq.packageValue = payInfoObject.getString("package");
            payReq.nonceStr = payInfoObject.getString("noncestr");
            payReq.timeStamp = payInfoObject.getString("timestamp");
            payReq.sign = payInfoObject.getString("sign");

            // The app id comes from the server's payment data, not a constant, and is registered
            // before the request is sent.
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, payReq.appId, false);
            iwxapi.registerApp(payReq.appId);//微信开放平台申请的appID

            // True means the SDK accepted the request, so the confirmation dialog opens at once;
            // false gets the same failure handling as the Alipay empty result: a toast and a
            // reload of the signed list page.
            if (iwxapi.sendReq(payReq)) {
                showPayDialog();
            } else {
                ToastTool.showToast("支付失败！");

                missUser = UserCenter.getCurrentUser();

                if (missUser != null && !TextUtils.isEmpty(missUser.userName)) {
                    try {
                        String servertime = TokenServer.getInstance().getServerTime();

                        String message2 = "{username:\"" + missUser.userName + "\"}";

                        String sign = MD5.getsign(message2, servertime, "UTF-8");

                        String url2;

                        if (CommonData.ALIPAY_SUPPORT) {
                            url2 = "http://vip.paysite.example/viplist.action?message=" + URLEncoder.encode(message2, "UTF-8") + "&sign=" + sign +
                                    "&time=" + servertime + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME;
                        } else {
                            url2 = "http://vip.paysite.example/kfviplist.action?message=" + URLEncoder.encode(message2, "UTF-8") + "&sign=" + sign +
                                    "&time=" + servertime + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME;
                        }

                        webAction.loadUrl(url2);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Swaps the web view for the error panel and arms a retry. The flag stays true until the panel
     * is tapped, which keeps onProgressChanged from revealing the page even if a later load
     * reaches 100. Each call sets the panel's click listener again, replacing the one before.
     */
    private void showErrorWebview() {
        isWebError = true;
        webAction.setVisibility(View.GONE);
        detail_webview_error.setVisibility(View.VISIBLE);
        detail_webview_error.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Cleared before reloading so the next load that reaches 100 can show the page
                // again.
                isWebError = false;

                missUser = UserCenter.getCurrentUser();

                if (missUser != null && !TextUtils.isEmpty(missUser.userName)){
                    try {
                        String servertime = TokenServer.getInstance().getServerTime();

                        String message = "{username:\"" + missUser.userName + "\"}";

                        String sign= MD5.getsign(message,servertime,"UTF-8");

                        String url;

                        if (CommonData.ALIPAY_SUPPORT){
                            url = "http://vip.paysite.example/viplist.action?message="+ URLEncoder.encode(message,"UTF-8")+"&sign="+sign+
                                    "&time="+servertime+"&app_name="+CommonData.APP_NAME+"&package_name="+CommonData.PACKAGENAME;
                        } else {
                            url = "http://vip.paysite.example/kfviplist.action?message="+ URLEncoder.encode(message,"UTF-8")+"&sign="+sign+
                                    "&time="+servertime+"&app_name="+CommonData.APP_NAME+"&package_name="+CommonData.PACKAGENAME;
                        }

                        webAction.loadUrl(url);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks the user to confirm the payment outcome. The dialog is not cancelable, so one of the
     * two buttons must be pressed: completion returns RESULT_OK to the caller and closes the
     * activity, while the problem button reloads the signed list page and keeps the activity open.
     * Each call builds and shows a new dialog.
     */
    private void showPayDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle("提示");
        alertDialogBuilder.setCancelable(false);


        alertDialogBuilder.setNegativeButton("支付遇到问题", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                missUser = UserCenter.getCurrentUser();

                if (missUser != null && !TextUtils.isEmpty(missUser.userName)){
                    try {
                        String servertime = TokenServer.getInstance().getServerTime();

                        String message = "{username:\"" + missUser.userName + "\"}";

                        String sign= MD5.getsign(message,servertime,"UTF-8");

                        String url;

                        if (CommonData.ALIPAY_SUPPORT){
                            url = "http://vip.paysite.example/viplist.action?message="+ URLEncoder.encode(message,"UTF-8")+"&sign="+sign+
                                    "&time="+servertime+"&app_name="+CommonData.APP_NAME+"&package_name="+CommonData.PACKAGENAME;
                        } else {
                            url = "http://vip.paysite.example/kfviplist.action?message="+ URLEncoder.encode(message,"UTF-8")+"&sign="+sign+
                                    "&time="+servertime+"&app_name="+CommonData.APP_NAME+"&package_name="+CommonData.PACKAGENAME;
                        }

                        webAction.loadUrl(url);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        alertDialogBuilder.setPositiveButton("支付完成",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                // This is the only place in this class that sets a result; leaving by the back
                // image goes through onBackPressed instead.
                setResult(RESULT_OK);
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired: onResume here and onPause below, each called after
        // the super method.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Handles only the back image, routing it through onBackPressed rather than calling finish
     * directly; taps reach it through onNoDoubleClick of the base listener.
     */
    private class MyClickListener extends NoDoubleViewClickListener{
        @Override
        public void onNoDoubleClick(View v) {
            if (v == imgBack){
                onBackPressed();
            }
        }
    }
}
