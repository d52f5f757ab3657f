package com.book.novel.activity;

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
import com.book.novel.R;
import com.book.novel.common.UserCenter;
import com.book.novel.model.MissUser;
import com.book.novel.utils.MD5;
import com.book.novel.utils.TokenServer;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.shopping.ui.X5WebView;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Overrides the BaseNoSwipActivity hooks; the view fields are filled in initViews, and initData,
 * initListener and every reload rely on that having run first.
 */
public class ActionActivity extends BaseNoSwipActivity {
    private ImageView imgBack;
    /**
     * 顶部标题
     */
    private TextView tvActiontTitle;
    private X5WebView webAction;
    /**
     * 加载进度条
     */
    private ProgressBar progressBar;
    /**
     * 网络错误情况
     */
    private LinearLayout detail_webview_error;

    /**
     * True once a connection-level load error has shown the error panel; while set,
     * onProgressChanged keeps the page hidden even at 100. Only a tap on the error panel clears
     * it.
     */
    private boolean isWebError = false;
    /**
     * 用户信息
     */
    private MissUser missUser = null;
    /**
     * One shared instance serves the back button; clicks arrive through onNoDoubleClick of
     * NoDoubleViewClickListener rather than onClick.
     */
    private MyClickListener listener = new MyClickListener();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_action;
    }

    @Override
    protected void initViews() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvActiontTitle = (TextView) findViewById(R.id.tvActiontTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webAction = (X5WebView)findViewById(R.id.webAction);
        detail_webview_error = (LinearLayout) findViewById(R.id.detail_webview_error);
    }

    @Override
    protected void initData() {
        tvActiontTitle.setText("火点充值");
        // Stays invisible until onProgressChanged reports 100 with no error, so a half-loaded page
        // is never shown.
        webAction.setVisibility(View.INVISIBLE);

        missUser = UserCenter.getCurrentUser();
        // With no signed-in user or an empty user name nothing is loaded, and the web view stays
        // invisible with only the title showing.
        if (missUser != null && !TextUtils.isEmpty(missUser.userName)) {
            try {
                String time = TokenServer.getInstance().getServerTime();
                // Example: for user name alice the message is {username:"alice"}, which URLEncoder
                // turns into %7Busername%3A%22alice%22%7D in the query string.
                String message = "{username:\"" + this.missUser.userName + "\"}";
                // The sign is computed over the raw message, not the encoded one, together with
                // the same time string that is sent as the time parameter, so the two stay paired
                // in one request.
                String sign = MD5.getsign(message, time, "UTF-8");

                webAction.loadUrl("http://pay.shop.example//coinslist.action" + "?message=" + URLEncoder.encode(message, "UTF-8") + "&sign=" + sign + "&time=" + time + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initListener() {
        imgBack.setOnClickListener(listener);
        webAction.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only host lookup, connect and timeout failures switch to the error panel; other
                // error codes leave the web view as it is.
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                    showErrorWebview();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The platform's default forwards this overload to the String overload below, so
                // the routing there applies whichever callback the web view uses.
                return super.shouldOverrideUrlLoading(view, request);
            }


            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // The payment scheme is handed to whichever installed app takes ACTION_VIEW for
                // that URI, and the pay dialog is queued so the user can report the outcome on
                // returning.
                if (url.contains("weixin://wap/pay")) {
                    // Records under the vip_pay key that a payment was started, before control
                    // leaves the page.
                    SharedPreferencesUtil.getInstance().putString("vip_pay","start");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    showPayDialog();
                    return true;
                } else if (url.contains("alipay")) {
                    SharedPreferencesUtil.getInstance().putString("vip_pay","start");
                    // A false result means PayTask did not take the URL; the web view then loads
                    // it itself further down.
                    PayTask alipay = new PayTask(ActionActivity.this);
                    boolean result = alipay.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // An empty return URL is treated as failure: a toast is shown and the
                            // signed list is rebuilt and reloaded.
                            final String returnUrl = result.getReturnUrl();

                            // The result is applied on the UI thread, since WebView and toast
                            // calls belong there.
                            BaseApplication.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(returnUrl)) {
                                        // On success the web view follows the return URL and the
                                        // pay dialog is queued.
                                        view.loadUrl(returnUrl);
                                        showPayDialog();
                                    } else {
                                        ToastTool.showToast("支付失败！");

                                        missUser = UserCenter.getCurrentUser();
                                        if (missUser != null && !TextUtils.isEmpty(missUser.userName)) {
                                            try {
                                                String time = TokenServer.getInstance().getServerTime();
                                                String message = "{username:\"" + missUser.userName + "\"}";
                                                String sign = MD5.getsign(message, time, "UTF-8");

                                                webAction.loadUrl("http://pay.shop.example//coinslist.action" + "?message=" + URLEncoder.encode(message, "UTF-8") + "&sign=" + sign + "&time=" + time + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME);
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    });

                    // When PayTask declines the URL it loads as an ordinary page; either way the
                    // method ends at the final return true.
                    if (!result) {
                        view.loadUrl(url);
                    }
                } else if (!isFinishing()) {
                    try {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", realm);
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (url.startsWith("http") || url.startsWith("https")) {
                } else {
                }
                // Every path returns true, so the web view never loads a URL on its own; when the
                // activity is finishing or the reload throws, nothing is loaded.
                return true;
            }

        });
        webAction.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling the JsResult and returning true suppresses the native alert; the
                // page's alert only triggers a reload of the signed list, and its text is ignored.
                result.cancel();

                missUser = UserCenter.getCurrentUser();
                if (missUser != null && !TextUtils.isEmpty(missUser.userName)) {
                    try {
                        String time = TokenServer.getInstance().getServerTime();
                        String message1 = "{username:\"" + missUser.userName + "\"}";
                        String sign = MD5.getsign(message1, time, "UTF-8");

                        webAction.loadUrl("http://pay.shop.example//coinslist.action" + "?message=" + URLEncoder.encode(message1, "UTF-8") + "&sign=" + sign + "&time=" + time + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each progress step shows the bar and hides the page, so a reload hides stale
                // content until it completes.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
                webAction.setVisibility(View.INVISIBLE);

                // Example: at 40 the bar shows and the page is hidden; at 100 with isWebError
                // false the page shows and the error panel goes; at 100 with isWebError true only
                // the bar is hidden and the panel stays.
                if (newProgress == 100) {
                    if (!isWebError) {
                        webAction.setVisibility(View.VISIBLE);
                        detail_webview_error.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 显示支付弹窗
     */
    private void showPayDialog() {
        // The dialog is built and shown only after a 2000 delay; each call posts its own runnable,
        // so two calls give two dialogs.
        BaseApplication.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("提示");
                // Reporting a problem keeps the activity open and reloads the signed list so the
                // user can start again.
                builder.setNegativeButton("支付遇到问题", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        missUser = UserCenter.getCurrentUser();
                        if (missUser != null && !TextUtils.isEmpty(missUser.userName)) {
                            try {
                                String time = TokenServer.getInstance().getServerTime();
                                String message = "{username:\"" + missUser.userName + "\"}";
                                String sign = MD5.getsign(message, time, "UTF-8");

                                webAction.loadUrl("http://pay.shop.example//coinslist.action" + "?message=" + URLEncoder.encode(message, "UTF-8") + "&sign=" + sign + "&time=" + time + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                builder.setPositiveButton("支付完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK tells the starting activity that the user reported the payment
                        // done; nothing here checks the payment itself.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                builder.create().show();
            }
        },2000);
    }

    /**
     * 显示失败界面
     */
    private void showErrorWebview() {
        // The flag is set before any further progress callback, so a failed load is not revealed
        // when progress reaches 100.
        isWebError = true;
        webAction.setVisibility(View.GONE);
        detail_webview_error.setVisibility(View.VISIBLE);

        // The click listener is replaced on each error; a tap clears isWebError and reloads the
        // signed list, and a reload that reaches 100 hides the panel again.
        detail_webview_error.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                isWebError = false;
                //刷新
                missUser = UserCenter.getCurrentUser();
                if (missUser != null && !TextUtils.isEmpty(missUser.userName)) {
                    try {
                        String time = TokenServer.getInstance().getServerTime();
                        String message = "{username:\"" + missUser.userName + "\"}";
                        String sign = MD5.getsign(message, time, "UTF-8");

                        webAction.loadUrl("http://pay.shop.example//coinslist.action" + "?message=" + URLEncoder.encode(message, "UTF-8") + "&sign=" + sign + "&time=" + time + "&app_name=" + CommonData.APP_NAME + "&package_name=" + CommonData.PACKAGENAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sent as the Referer header on each link reloaded in the fallback branch of
     * shouldOverrideUrlLoading.
     */
    private String realm = "http://api.shop.example";

    /**
     * Matches by identity against imgBack; clicks on any other view do nothing.
     */
    private class MyClickListener extends NoDoubleViewClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == imgBack) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics agent is paused and resumed in step with the activity lifecycle, so page
        // time is only counted while visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
