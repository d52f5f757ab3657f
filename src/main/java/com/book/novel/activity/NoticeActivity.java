/*
 * Shows one of two fixed web pages in an X5WebView, chosen by the "NoticeType" intent extra: 0
 * gives the user agreement, and any other value gives the privacy policy. While a page loads, the
 * web view stays hidden behind a progress bar; at 100 percent it is revealed unless a connection
 * error was flagged. Host lookup, connect and timeout errors swap in an error panel, and tapping
 * that panel clears the flag and reloads the same url.
 */
package com.book.novel.activity;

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

import com.book.novel.R;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.shopping.ui.X5WebView;
import com.umeng.analytics.MobclickAgent;

public class NoticeActivity extends BaseNoSwipActivity {
    private ImageView imgBack;
    private TextView tvActiontTitle;
    private X5WebView webAction;
    private ProgressBar progressBar;
    /**
     * Set in initData; the error panel's retry reloads whatever this holds.
     */
    private String url = "";
    private LinearLayout detail_webview_error;
    /**
     * Shared by the error callback, the retry tap and the progress callback. While it is true,
     * reaching 100 percent keeps the page hidden and the error panel showing.
     */
    private boolean isWebError = false;
    private MyClickListener listener = new MyClickListener();

    /**
     * 加载出错时展示的view
     */
    private void showErrorWebview() {
        isWebError = true;
        webAction.setVisibility(View.GONE);
        detail_webview_error.setVisibility(View.VISIBLE);
        // setOnClickListener replaces any earlier listener, so repeated errors leave only one
        // retry handler on the panel.
        detail_webview_error.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The flag is cleared before reloading. The web view is GONE at this point and
                // becomes visible again only through the progress callback.
                isWebError = false;
                webAction.loadUrl(url);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_action;
    }

    @Override
    protected void initViews() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvActiontTitle = (TextView) findViewById(R.id.tvActiontTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webAction = (X5WebView) findViewById(R.id.webAction);
        detail_webview_error = (LinearLayout) findViewById(R.id.detail_webview_error);
    }

    @Override
    protected void initData() {
        // 0 is the default when the extra is absent, so a missing extra also lands on the user
        // agreement.
        int noticeType = getIntent().getIntExtra("NoticeType", 0);
        if (noticeType == 0) {
            tvActiontTitle.setText("用户协议");
            url = "http://book.example/Agreement.html";
        } else {
            tvActiontTitle.setText("隐私保护政策");
            url = "http://book.example/notice.html";
        }
        // INVISIBLE hides the page but keeps its place in the layout until loading finishes.
        webAction.setVisibility(View.INVISIBLE);
        webAction.loadUrl(url);
    }

    @Override
    protected void setListeners() {
        imgBack.setOnClickListener(listener);

        webAction.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only these three codes switch to the error panel. Other errors leave the flag
                // false, so the page is still shown once progress reaches 100.
                switch (errorCode) {
                    case WebViewClient.ERROR_HOST_LOOKUP:
                    case WebViewClient.ERROR_CONNECT:
                    case WebViewClient.ERROR_TIMEOUT:
                        showErrorWebview();
                        break;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the view from loading the tapped URL, and nothing here
                // loads it either, so link taps leave the current page in place.
                return true;
            }


        });
        webAction.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true marks the alert as handled by the app, so the view shows no
                // dialog of its own.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
                // Every progress step hides the page and shows the bar. For example, 40 keeps the
                // page hidden. At 100 with no error, the page shows and the error panel hides. At
                // 100 after an error, only the bar hides.
                webAction.setVisibility(View.INVISIBLE);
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

    private class MyClickListener extends NoDoubleViewClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == imgBack) {
                onBackPressed();
            }
        }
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
