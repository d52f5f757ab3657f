/*
 * Shows one of two static pages in an X5WebView, chosen by the "NoticeType" intent extra. A value
 * of 0, or a missing extra, shows the user agreement, and any other value shows the privacy
 * policy. The page stays hidden while loading, and the chrome client reveals it at 100 percent
 * progress unless the error flag was raised. Connection, host-lookup and timeout errors switch to
 * an error panel; tapping that panel clears the flag and loads the same URL again.
 */
package com.ixverix.read.activity;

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

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.shopping.ui.X5WebView;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;

/**
 * 用户协议等
 */
public class NoticeActivity extends BaseNoSwipActivity{

    private X5WebView webAction;
    private ProgressBar progressBar;
    private ImageView imgBack;
    private TextView tvActiontTitle;
    /**
     * Kept as a field so the retry in showErrorWebview reloads the page chosen in initData.
     */
    private String url="";
    /**
     * Set by a load error and cleared on retry. It decides whether the page is revealed once
     * progress reaches 100.
     */
    private boolean isWebError = false;//是否发生错误
    private LinearLayout detail_webview_error;
    private MyClickListener listener = new MyClickListener();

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
        int position = getIntent().getIntExtra("NoticeType",0);
        if(position==0){
            tvActiontTitle.setText("用户协议");
            url = "http://docs.example/Agreement.html";
        }else{
            tvActiontTitle.setText("隐私保护政策");
            url = "http://docs.example/notice.html";
        }
        // Hidden until onProgressChanged reports a finished load with no error.
        webAction.setVisibility(View.INVISIBLE);
        webAction.loadUrl(url);
    }

    @Override
    protected void bindListener() {
        imgBack.setOnClickListener(listener);
        webAction.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //连接失败时显示错误页
                if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) {
                    showErrorWebview();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return super.shouldOverrideUrlLoading(view, request);
            }


            // Returning true for every string URL stops the WebView from loading the link itself,
            // so the shown page stays in place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return true;
            }

        });
        webAction.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
                // Every progress update hides the page again, so it becomes visible only after the
                // final update at 100.
                webAction.setVisibility(View.INVISIBLE);
                if (newProgress == 100) {
                    if(!isWebError){
                        webAction.setVisibility(View.VISIBLE);
                        detail_webview_error.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }

            }

            // Returning true marks the alert as handled, so no dialog is shown.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return true;
            }
        });
    }

    private void showErrorWebview() {
        isWebError = true;
        webAction.setVisibility(View.GONE);
        detail_webview_error.setVisibility(View.VISIBLE);
        // A new listener replaces the previous one on each error.
        detail_webview_error.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                isWebError = false;
                webAction.loadUrl(url);
            }
        });
    }

    private class MyClickListener extends NoDoubleViewClickListener{

        @Override
        public void onNoDoubleClick(View v) {
            if(v==imgBack){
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
