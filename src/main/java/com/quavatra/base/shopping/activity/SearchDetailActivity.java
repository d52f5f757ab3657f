/*
 * Shows shop search results in an X5WebView under a native title bar, progress bar and ad
 * container. onCreate finds the views, sets the web view's top margin from the passed URL and
 * starts loading it, then installs the web and chrome clients. Links with the search-results
 * prefix stay in this view, and any other link opens FXingDetailActivity. The error handler and
 * the progress handler share the isWebError flag, so a failed load keeps the page hidden until the
 * refresh button clears the flag.
 */
package com.quavatra.base.shopping.activity;

import android.content.Context;
import android.content.Intent;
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
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.shopping.ui.X5WebView;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

public class SearchDetailActivity extends BaseSwipeBackActivity {

    private Context mContext;
    private ImageView imgBack;
    private TextView tvTitle;
    private ProgressBar progressBar;
    private X5WebView webShop;
    /**
     * Read from the "search_detail_url" intent extra in initData, and reused by the refresh button
     * to reload the same page.
     */
    private String detailUrl = "";
    private LinearLayout detail_webview_error;
    private Button detail_error_refresh;
    private boolean isLoadError = true;
    /**
     * Set while the error panel is shown; as long as it is true, reaching 100% progress leaves the
     * web view and ad container hidden.
     */
    private boolean isWebError = false;
    private FrameLayout layoutAd;
    private MyClickListener listener = new MyClickListener();

    private void bindListener() {
        webShop.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only these three error codes switch to the error panel; any other code leaves
                // the page as the web view renders it.
                if (errorCode == -2 || errorCode == -6 || errorCode == -8) {
                    showErrorWebview();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                // Answers HTTP authentication with the credentials the WebView has already stored
                // for this host and realm.
                handler.useHttpAuthUsernamePassword();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load further search-result pages itself, so
                // paging and new queries stay on this screen.
                if (url.startsWith("http://www.5xing.shop/index.php?r=index/search")) {
                    return false;
                }
                // Every other link is handed to FXingDetailActivity under the "f_xing_detail_url"
                // extra and is not loaded here, because true is returned.
                Intent intent = new Intent(mContext, FXingDetailActivity.class);
                intent.putExtra("f_xing_detail_url", url);
                mContext.startActivity(intent);
                return true;
            }
        });
        webShop.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The web view is hidden on every progress step and shown again only at 100, so
                // the progress bar stands in for the page while it loads.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                webShop.setVisibility(View.GONE);
                // This runs on every callback at or above 50, so the script can be injected
                // several times; each run hides the first element with class main-title.
                if (newProgress >= 50) {
                    // hide the page's own title bar
                    view.loadUrl("javascript:(function(){" + "document.getElementsByClassName(\"main-title\")[0].style.display = 'none'"
                            + "})()");
                }
                if (newProgress == 100) {
                    if (!isWebError) {
                        webShop.setVisibility(View.VISIBLE);
                        layoutAd.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Keeps the text before the first hyphen, e.g. "Shoes - Shop" becomes "Shoes ".
                if (title.contains("-")) {
                    tvTitle.setText(title.substring(0, title.indexOf("-")));
                } else if (title.contains("--")) {
                    tvTitle.setText(title.substring(0, title.indexOf("--")));
                } else {
                    tvTitle.setText(title);
                }
            }
        });
        imgBack.setOnClickListener(listener);
    }

    private void initData() {
        MobclickAgent.onEvent(mContext, "shopping_search_detail");
        detailUrl = getIntent().getStringExtra("search_detail_url");
        RelativeLayout.LayoutParams pl = null;
        // A URL that is empty, has no "id=", or has "cid=" gets a 25dp top margin, and any other
        // URL gets 55dp; "?id=7" gives 55dp, while "?cid=3" contains "id=" but also "cid=", so it
        // gives 25dp.
        if (TextUtils.isEmpty(detailUrl)
                || !(detailUrl.contains("id="))
                || detailUrl.contains("cid=")) {
            // The existing params object is changed in place; setLayoutParams is not called.
            pl = (RelativeLayout.LayoutParams) webShop.getLayoutParams();
            pl.topMargin = DisplayUtil.dip2px(25);
        } else {
            pl = (RelativeLayout.LayoutParams) webShop.getLayoutParams();
            pl.topMargin = DisplayUtil.dip2px(55);
        }
        webShop.loadUrl(detailUrl);
    }

    private class MyClickListener extends NoDoubleViewClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == imgBack) {
                onBackPressed();
            }
        }
    }


    private void initHolder() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webShop = (X5WebView) findViewById(R.id.webShop);
        detail_webview_error = (LinearLayout) findViewById(R.id.detail_webview_error);
        detail_error_refresh = (Button) findViewById(R.id.detail_error_refresh);
        layoutAd = (FrameLayout) findViewById(R.id.layoutAd);
    }

    /**
     * 显示错误页面
     */
    private void showErrorWebview() {
        // Only http or https URLs with isLoadError set show the panel, and a fresh refresh
        // listener is attached each time an error arrives.
        if ((detailUrl.startsWith("http:") || detailUrl.startsWith("https:")) && isLoadError) {
            isWebError = true;
            webShop.setVisibility(View.GONE);
            detail_webview_error.setVisibility(View.VISIBLE);
            detail_error_refresh.setVisibility(View.VISIBLE);
            detail_error_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared before the reload so that the next 100% progress reveals
                    // the page again.
                    isWebError = false;
                    detail_webview_error.setVisibility(View.GONE);
                    webShop.loadUrl(detailUrl);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        // The order matters: initData needs the views found by initHolder, and the clients are
        // installed only after the first loadUrl call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_5xing_shop);
        initHolder();
        initData();
        bindListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key first walks back through the web view's history, and the activity
            // handles it only when no history remains.
            if (webShop != null && webShop.canGoBack()) {
                webShop.goBack();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's resume to the analytics agent, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
