/*
 * Shows an ad's target page in a web view, using the URL passed in the "web_luomi_url" extra.
 * initHolder finds the views and initData loads the URL with the page hidden. bindListener's
 * clients keep the page hidden until progress reaches 100, or show an error panel on network
 * errors; tapping the panel reloads the URL. Analytics are resumed and paused along with the
 * activity.
 */
package com.ixverix.read.luomi;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.shopping.ui.X5WebView;
import com.quavatra.base.util.CommonData;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;

public class LuoMiSerActivity extends BaseNoSwipActivity {
    private TextView tvActiontTitle;
    private ProgressBar progressBar;
    private X5WebView webAction;
    private LinearLayout detail_webview_error;
    /**
     * Set by showErrorWebview and cleared only by a tap on the error panel; while it is set,
     * reaching 100 leaves the page hidden.
     */
    private boolean isWebError = false;
    /**
     * Kept for the retry tap. It is null if the extra is absent, which TextUtils.isEmpty treats as
     * empty.
     */
    private String url="";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_action;
    }

    @Override
    protected void initHolder() {

        findViewById(R.id.imgBack).setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        tvActiontTitle = (TextView) findViewById(R.id.tvActiontTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webAction = (X5WebView) findViewById(R.id.webAction);
        detail_webview_error = (LinearLayout) findViewById(R.id.detail_webview_error);
    }

    @Override
    protected void initData() {
        tvActiontTitle.setText(CommonData.APP_NAME);
        // Kept hidden until onProgressChanged reports 100, so partly loaded pages are not shown.
        webAction.setVisibility(View.INVISIBLE);
        url=getIntent().getStringExtra("web_luomi_url");

        webAction.loadUrl(url);

    }

    @Override
    protected void bindListener() {
        webAction.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only host lookup, connect and timeout errors show the error panel; other codes
                // leave the normal progress handling in place.
                if (errorCode == ERROR_HOST_LOOKUP
                        || errorCode == ERROR_CONNECT
                        || errorCode == ERROR_TIMEOUT) {
                    showErrorWebview();
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webAction.loadUrl(url);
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
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
                // Every progress step hides the page and shows the bar again, so a reload after an
                // error keeps the content hidden until it finishes.
                webAction.setVisibility(View.INVISIBLE);
                if (newProgress == 100) {
                    // After an error, reaching 100 only hides the bar; the error panel stays until
                    // the user taps it.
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
     * 显示请求失败的提示
     */
    private void showErrorWebview() {
        isWebError = true;
        webAction.setVisibility(View.GONE);
        detail_webview_error.setVisibility(View.VISIBLE);
        detail_webview_error.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {//重新加载
                // Clearing isWebError before the reload lets the next 100 show the page and hide
                // the panel.
                isWebError = false;
                if (!TextUtils.isEmpty(url))
                    webAction.loadUrl(url);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
