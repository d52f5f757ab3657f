/*
 * Opens the product or list page named by the intent extra "f_xing_detail_url" in an X5WebView,
 * with a banner ad in layoutAd and a top margin chosen from the URL. shouldOverrideUrlLoading
 * loads a link in place, hands it to another app, or refuses it by reloading detailUrl. The choice
 * depends on whether the "com.taobao.taobao" package is installed and on
 * ADFilterTool.isOpenTaobao. The chrome client hides the view and ad until loading reaches 100%
 * and injects a script that hides the page title. Network errors show a panel whose button reloads
 * detailUrl, with isLoadError and isWebError shared by the callbacks.
 */
package com.quavatra.base.shopping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.R;
import com.quavatra.base.ad.QuavatraBannerAd;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.shopping.ui.X5WebView;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.ADFilterTool;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

public class FXingDetailActivity extends BaseSwipeBackActivity {
    /**
     * Package name passed to the banner ad created in initData.
     */
    private final String COUPONS_PKG_NAME = "com.quavatra.coupon";
    private ImageView imgBack;
    private ImageView imgMenu;
    private TextView tvTitle;
    private ProgressBar progressBar;
    private X5WebView webShop;
    private LinearLayout detail_webview_error;
    private Button detail_error_refresh;
    private Context mContext;
    /**
     * The last accepted URL. Refused navigations, retries and an isOpenTaobao result of 2 all
     * reload it.
     */
    private String detailUrl = "";
    private FrameLayout layoutAd;
    private String content = "更多优惠商品，就在";
    /**
     * Reset to true on each navigation check. It is cleared only for an http(s) link when the
     * package is absent, and it gates the error panel.
     */
    private boolean isLoadError = true;
    /**
     * Set when the error panel is shown and cleared by its refresh button. While it is set, 100%
     * progress reveals neither the page nor the ad.
     */
    private boolean isWebError = false; //标记网络请求错误
    private MyClickListener listener;

    public FXingDetailActivity() {
        super();
        // Built in the constructor, so it exists before bindListener attaches it.
        listener = new MyClickListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_5xing_shop);
        // Views are looked up first because initData and bindListener use those fields.
        initHolder();
        initData();
        bindListener();
    }

    private void initHolder() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webShop = (X5WebView) findViewById(R.id.webShop);
        detail_webview_error = (LinearLayout) findViewById(R.id.detail_webview_error);
        detail_error_refresh = (Button) findViewById(R.id.detail_error_refresh);
        layoutAd = (FrameLayout) findViewById(R.id.layoutAd);
    }

    private void initData() {
        MobclickAgent.onEvent(mContext, "shopping_open_detail");
        // The ad object is not kept in a field. It is given the container and the package name.
        new QuavatraBannerAd(this, layoutAd, COUPONS_PKG_NAME);
        imgMenu.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = null;
        // A missing extra makes this null. TextUtils.isEmpty then picks the 25dp margin branch,
        // and the null URL is passed to loadUrl.
        detailUrl = getIntent().getStringExtra("f_xing_detail_url");
        // A URL with "id=" but no "cid=" gets a 55dp top margin. For example "...?id=7" gets 55dp,
        // while "...?cid=7" gets 25dp because it contains both "id=" and "cid=".
        if (!TextUtils.isEmpty(detailUrl) && detailUrl.contains("id=") && !detailUrl.contains("cid=")) {
            params = (RelativeLayout.LayoutParams) webShop.getLayoutParams();
            params.topMargin = DisplayUtil.dip2px(55);
        } else {
            params = (RelativeLayout.LayoutParams) webShop.getLayoutParams();
            params.topMargin = DisplayUtil.dip2px(25);
        }
        // The layout params are changed in place on the existing params object.
        webShop.loadUrl(detailUrl);
    }

    private void bindListener() {
        webShop.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Assumes an error is reportable until the non-installed http(s) branch clears it.
                isLoadError = true;
                System.out.println("url = " + url);
                if (BookUtil.isApkInstalled(FXingDetailActivity.this, "com.taobao.taobao")) {
                    // Returning false loads the shop's index page in place, and detailUrl now
                    // falls back to it.
                    if (url.contains("5xing.shop/index.php")) {
                        detailUrl = url; //不拦截5xing 主页 的地址
                        return false;
                    }
                    // -1 means no hand-off. 2 also reloads detailUrl after starting the other app.
                    int isOpenTaobao = ADFilterTool.isOpenTaobao(url);
                    if (isOpenTaobao != -1 && (url.startsWith("http:") || url.startsWith("https:"))) {
                        String newUrl = url.substring(url.indexOf("//"), url.length());
                        newUrl = "taobao:" + newUrl;
                        MobclickAgent.onEvent(mContext, "shopping_open_coupons");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        if (isOpenTaobao == 2) {//为2时重新加载上一个页面所在url
                            webShop.loadUrl(detailUrl);
                        }
                        return true;
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        //其他http链接不跳转，重新加载上一个页面所在url
                        webShop.loadUrl(detailUrl);
                        return true;
                    }
                    // Non-web schemes go to the system. CATEGORY_BROWSABLE with a null component
                    // and selector lets only browsable activities that match the URI receive it.
                    try {
                        MobclickAgent.onEvent(mContext, "shopping_open_coupons");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        return true;
                    } catch (Exception e) {
                        // If starting the activity fails, control falls through to reload
                        // detailUrl, and the link is not loaded in the view.
                        e.printStackTrace();
                    }
                    //此处是拦截掉返回的上一个url，
                    webShop.loadUrl(detailUrl);
                    return true;
                } else {
                    // Without the package, an http(s) link clears isLoadError, so later network
                    // errors show no panel until the next navigation check.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        isLoadError = false;
                    }
                    detailUrl = url;
                    // The default handling loads the link in the view, and detailUrl records it.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // These match WebViewClient.ERROR_HOST_LOOKUP, ERROR_CONNECT and ERROR_TIMEOUT.
                // Other errors are ignored.
                if (errorCode == -2 || errorCode == -6 || errorCode == -8) {
                    //此时显示无网络
                    showErrorWebview();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Uses HTTP auth credentials the WebView has stored for the host.
                handler.useHttpAuthUsernamePassword();
            }
        });

        webShop.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, final String s) {
                super.onReceivedTitle(webView, s);
                // Shows only the title text before the first hyphen.
                if (s.contains("-")) {
                    tvTitle.setText(s.substring(0, s.indexOf("-")));
                } else if (s.contains("--")) {
                    tvTitle.setText(s.substring(0, s.indexOf("--")));
                } else {
                    tvTitle.setText(s);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each progress event hides the page again, so it stays hidden until the 100%
                // branch.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                webShop.setVisibility(View.GONE);
                // From 50% on, every callback injects the script, which sets display to none on
                // the first element with class "main-title".
                if (newProgress >= 50) {
                    //隐藏页面的标题布局
                    view.loadUrl("javascript:(function(){document.getElementsByClassName(\"main-title\")[0].style.display = '" +
                            "none" + "'})()");
                }
                // The page and the ad appear together, and only if no network error was flagged
                // during the load.
                if (newProgress == 100) {
                    if (!isWebError) {
                        webShop.setVisibility(View.VISIBLE);
                        layoutAd.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        imgBack.setOnClickListener(listener);
        imgMenu.setOnClickListener(listener);
    }

    private class MyClickListener extends NoDoubleViewClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // Compares by identity with the header views registered in bindListener.
            if (v == imgBack) {
                onBackPressed();
            } else if (v == imgMenu) {
                share();
            }

        }
    }

    private void showErrorWebview() {
        // The panel requires an http(s) detailUrl and isLoadError. Otherwise the error is left
        // unhandled.
        if (detailUrl.startsWith("http:") || detailUrl.startsWith("https:")) {
            if (isLoadError) {
                isWebError = true;
                webShop.setVisibility(View.GONE);
                detail_webview_error.setVisibility(View.VISIBLE);
                detail_error_refresh.setVisibility(View.VISIBLE);
                // The handler is set again on each error. Clearing isWebError lets the reload's
                // 100% progress reveal the page and ad.
                detail_error_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isWebError = false;
                        detail_webview_error.setVisibility(View.GONE);
                        webShop.loadUrl(detailUrl);
                    }
                });
            }
        }
    }

    private void share() {
        // A content longer than 100 characters becomes its first 99.
        if (!TextUtils.isEmpty(content) && content.length() > 100) {//字数限制
            content = content.substring(0, 99);
        }
        String img = CommonData.ALBUM_PATH + "icon_img/anquanqi_icon_img.png";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics library times this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back first walks the web history. Returning false then bypasses the superclass, so
            // the activity closes only when no history is left.
            if(webShop != null && webShop.canGoBack()) {
                webShop.goBack(); // goBack()表示返回webView的上一页面
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
