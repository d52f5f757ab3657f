/*
 * Hosts a coin top-up page in an X5 web view and turns its payment links into native WeChat or
 * Alipay payments. On start it builds a signed list URL from the current user's name and the
 * server time. The same build-and-load step runs again after a failed payment, a JS alert, a tap
 * on the error view or the payment-problem button. The web client routes each navigation by the
 * shape of its URL, and the chrome client drives the progress bar and reveals the page.
 * showPayDialog lets the user either reload the list or close the screen with RESULT_OK, while
 * isWebError is shared between the error view and the progress handler so a failed page stays
 * hidden.
 */
package com.ixverix.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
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

/**
 * initData and bindListener use the views looked up in initHolder, so initHolder must have run
 * before either of them.
 */
public class ActionActivity extends BaseNoSwipActivity {

    private ImageView imgBack;
    private TextView tvActiontTitle;
    private ProgressBar progressBar;
    private X5WebView webAction;
    //webview加载失败界面
    private LinearLayout detail_webview_error;
    /**
     * Set when a host-lookup, connect or timeout error arrives and cleared only by the retry tap;
     * while it is true, reaching 100% progress leaves the page hidden and the error view showing.
     */
    private boolean isWebError = false;
    /**
     * Re-read from UserCenter before each reload, so a user who is gone by then stops the reload
     * instead of a stale name being signed.
     */
    private MissUser missUser = null;
    /**
     * Sent as the Referer header on ordinary in-page navigations in shouldOverrideUrlLoading.
     */
    private String realm = "http://api.book-portal.example";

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
        tvActiontTitle.setText("书币充值");
        // Kept hidden until the chrome client reports 100% progress; if there is no user or the
        // name is empty, nothing is loaded and the page stays hidden.
        webAction.setVisibility(View.INVISIBLE);
        missUser = UserCenter.getCurrentUser();
        if (missUser != null && !TextUtils.isEmpty(missUser.userName)) {
            try {
                // The signature covers both the message and this time, and the same time is sent
                // as the time parameter, so both must come from this one call.
                String time = TokenServer.getInstance().getServerTime();
                // For a user named reader1 the message is {username:"reader1"}; it is URL-encoded
                // in the query, while the sign is computed over the raw text.
                String message = "{username:\"" + missUser.userName + "\"}";
                String sign = MD5.getsign(message, time, "UTF-8");
                webAction.loadUrl("http://coins.pay-portal.example/coinslist.action?message=" + URLEncoder.encode(message, "UTF-8")
                        + "&sign=" + sign + "&time=" + time + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void bindListener() {
        imgBack.setOnClickListener(listener);
        webAction.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only these three network failures switch to the error view; any other error code
                // leaves the page as it is.
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                    showErrorWebview();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://wap/pay")) {
                    // 微信
                    SharedPreferencesUtil.getInstance().putString("vip_pay", "start");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    showPayDialog();
                    return true;
                } else if (url.contains("kfweixin")) {
                    //微信sdk支付
                    getPayIWXAPI(url);
                    return true;
                } else if (url.contains("alipay")) {
                    // 支付宝
                    SharedPreferencesUtil.getInstance().putString("vip_pay", "start");
                    // payInterceptorWithUrl reports whether the SDK took over the URL; when it
                    // did, the outcome comes back later through onPayResult.
                    PayTask alipay = new PayTask(ActionActivity.this);
                    boolean isIntercepted = alipay.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel model) {
                            final String url = model.getReturnUrl();
                            // Moves the handling onto the UI thread before touching the web view,
                            // toast or dialog, since WebView calls must run there.
                            YueMinAppSDK.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-empty return URL is loaded and the confirm dialog is
                                    // queued; an empty one shows a failure toast and reloads the
                                    // signed list.
                                    if (!TextUtils.isEmpty(url)) {
                                        view.loadUrl(url);
                                        showPayDialog();
                                    } else {
                                        ToastTool.showToast("支付失败！");
                                        missUser = UserCenter.getCurrentUser();
                                        if (missUser != null && !TextUtils.isEmpty(missUser.userName)) {
                                            try {
                                                String time = TokenServer.getInstance().getServerTime();
                                                String message = "{username:\"" + missUser.userName + "\"}";
                                                String sign = MD5.getsign(message, time, "UTF-8");
                                                webAction.loadUrl("http://coins.pay-portal.example/coinslist.action?message=" + URLEncoder.encode(message, "UTF-8")
                                                        + "&sign=" + sign + "&time=" + time + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME);
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }
                            });
                        }
                    });
                    // When the SDK did not intercept, the URL is loaded in place so the page still
                    // navigates.
                    if (!isIntercepted) {
                        view.loadUrl(url);
                    }
                } else {
                    // Other URLs load in place with the Referer header; if the activity is
                    // finishing or loadUrl throws, control falls through to the final return.
                    if (!isFinishing()) {
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("Referer", "" + realm);
                            view.loadUrl(url, map);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Every path through this method returns true, so the WebView never runs its own
                // default navigation for any URL.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webAction.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each progress tick shows the bar and hides the page, so a partly loaded page is
                // never visible.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
                webAction.setVisibility(View.INVISIBLE);
                // At 100 the page is revealed and the error view hidden only if no network error
                // was flagged; the bar is hidden in either case.
                if (newProgress == 100) {
                    if (!isWebError) {
                        webAction.setVisibility(View.VISIBLE);
                        detail_webview_error.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancels the alert without showing any dialog, then reloads the signed list page;
                // returning true tells the WebView the alert was handled.
                result.cancel();
                missUser = UserCenter.getCurrentUser();
                if (missUser != null && !TextUtils.isEmpty(missUser.userName)) {
                    try {
                        String time = TokenServer.getInstance().getServerTime();
                        String message2 = "{username:\"" + missUser.userName + "\"}";
                        String sign = MD5.getsign(message2, time, "UTF-8");
                        webAction.loadUrl("http://coins.pay-portal.example/coinslist.action?message=" + URLEncoder.encode(message2, "UTF-8")
                                + "&sign=" + sign + "&time=" + time + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }

        });
    }

    private MyClickListener listener = new MyClickListener();

    private class MyClickListener extends NoDoubleViewClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // Only the back button is given this listener, and the identity check ignores any
            // other view.
            if (v == imgBack) {
                onBackPressed();
            }
        }
    }

    private void getPayIWXAPI(String paramer) {
        try {
            // The whole URL is decoded before slicing, so the JSON after the prefix may arrive
            // percent-encoded.
            String str = URLDecoder.decode(paramer, "utf-8");
            // Drops the first 11 characters and parses the rest as JSON; a 40-character URL leaves
            // 29, and one shorter than 11 throws, which the outer catch absorbs without a toast.
            String strJson = str.substring(11, str.length());
            Log.e("actionlog---", strJson);
            JSONObject object = new JSONObject(strJson);
            // All seven order fields are read from payInfo; getString throws if any is missing,
            // which also ends in the outer catch with no message to the user.
            JSONObject object2 = object.getJSONObject("payInfo");
            PayReq request = new PayReq();
            request.appId = object2.getString("appid");
            request.partnerId = object2.getString("partnerid");
            request.prepayId = object2.getString("prepayid");
            request.packageValue = object2.getString("package");
            request.nonceStr = object2.getString("noncestr");
            request.timeStamp = object2.getString("timestamp");
            request.sign = object2.getString("sign");
            // The API is created and registered with the appid taken from the order, so each
            // payment uses whatever app id the page sent.
            IWXAPI msgApi = WXAPIFactory.createWXAPI(ActionActivity.this, request.appId, false);
            msgApi.registerApp(request.appId);
            // A true result queues the confirm dialog; false shows a failure toast and reloads the
            // signed list.
            boolean isPaySuccess = msgApi.sendReq(request);
            if (isPaySuccess) {
                showPayDialog();
            } else {
                ToastTool.showToast("支付失败！");
                missUser = UserCenter.getCurrentUser();
                if (missUser != null && !TextUtils.isEmpty(missUser.userName)) {
                    try {
                        String time = TokenServer.getInstance().getServerTime();
                        String message2 = "{username:\"" + missUser.userName + "\"}";
                        String sign = MD5.getsign(message2, time, "UTF-8");
                        webAction.loadUrl("http://coins.pay-portal.example/coinslist.action?message=" + URLEncoder.encode(message2, "UTF-8")
                                + "&sign=" + sign + "&time=" + time + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showErrorWebview() {
        // Flagging the error before hiding the page keeps the next 100% progress tick from showing
        // the page again.
        isWebError = true;
        webAction.setVisibility(View.GONE);
        detail_webview_error.setVisibility(View.VISIBLE);
        // A new listener replaces the previous one on each error, so repeated errors still leave a
        // single retry action.
        detail_webview_error.setOnClickListener(new NoDoubleViewClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                //重试
                isWebError = false;
                // Clearing the flag first lets the reload reveal the page at 100%; if there is no
                // user, nothing loads and the error view stays up.
                missUser = UserCenter.getCurrentUser();
                if (missUser != null && !TextUtils.isEmpty(missUser.userName)) {
                    try {
                        String time = TokenServer.getInstance().getServerTime();
                        String message2 = "{username:\"" + missUser.userName + "\"}";
                        String sign = MD5.getsign(message2, time, "UTF-8");
                        webAction.loadUrl("http://coins.pay-portal.example/coinslist.action?message=" + URLEncoder.encode(message2, "UTF-8")
                                + "&sign=" + sign + "&time=" + time + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showPayDialog() {
        // Posted with a delay argument of 2000 rather than shown at once; every caller reaches
        // here right after a payment step was started or returned.
        YueMinAppSDK.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                // Uses mContext from the base class; the dialog sets no cancel handler, so
                // dismissing it without a button leaves the screen unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("提示");
                builder.setNegativeButton("支付遇到问题", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button reloads the signed list instead of closing, so the
                        // user stays on the page and can pay again.
                        missUser = UserCenter.getCurrentUser();
                        if (missUser != null && !TextUtils.isEmpty(missUser.userName)) {
                            try {
                                String time = TokenServer.getInstance().getServerTime();
                                String message2 = "{username:\"" + missUser.userName + "\"}";
                                String sign = MD5.getsign(message2, time, "UTF-8");
                                webAction.loadUrl("http://coins.pay-portal.example/coinslist.action?message=" + URLEncoder.encode(message2, "UTF-8")
                                        + "&sign=" + sign + "&time=" + time + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                builder.setPositiveButton("支付完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK only reflects the user's own report that payment is done;
                        // nothing here checks the order status.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                builder.create().show();
            }
        }, 2000);
    }

    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics session covers the time this screen
        // is in front.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
