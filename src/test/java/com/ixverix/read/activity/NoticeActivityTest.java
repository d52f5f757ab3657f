/*
 * Checks the legal pages that NoticeActivity shows in a WebView. The first test clicks both links
 * in home's consent popup, opens each started intent, and checks the page title, the loaded URL
 * and the served page body. The second test feeds a network error straight to the WebView's client
 * callbacks to check how a retry panel and the web view trade visibility. Both tests drive
 * progress by calling the chrome client's onProgressChanged with 100.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent popup's links open the user agreement and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeActivityTest {

    @Test
    public void consentLinksOpenTheLegalPages() throws Exception {
        AppFlow.boot();
        Activity home = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // The consent popup appears only after a delay, so 2100 ms passes before it is read.
        AppFlow.idle(2100);
        TextView notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.txt_info_notice);
        ClickableSpan[] links = ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class);
        // Expected title and URL for each link, in the order of the spans: index 0 is the
        // agreement and index 1 the privacy policy.
        String[][] pages = {{"用户协议", "http://docs.example/Agreement.html"}, {"隐私保护政策", "http://docs.example/notice.html"}};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(notice);
            Activity page = AppFlow.open(shadowOf(home).getNextStartedActivity());
            WebView web = page.findViewById(R.id.webAction);
            ShadowWebView shadow = shadowOf(web);
            assertEquals(pages[i][0], AccountFlow.text(page, R.id.tvActiontTitle));
            assertEquals(pages[i][1], shadow.getLastLoadedUrl());
            // Opens the URL directly and checks that the served page contains the title shown on
            // the screen.
            try (InputStream in = new URL(pages[i][1]).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(pages[i][0]));
            }
            // Reporting 100% progress with no error makes the web view visible.
            shadow.getWebChromeClient().onProgressChanged(web, 100);
            assertEquals(View.VISIBLE, web.getVisibility());
            AppFlow.screenshot(page, "notice-" + i);
        }
    }

    @Test
    public void networkErrorShowsARetryPanel() {
        AppFlow.boot();
        Activity page = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class).putExtra("NoticeType", 1));
        WebView web = page.findViewById(R.id.webAction);
        ShadowWebView shadow = shadowOf(web);
        // A host-lookup error hides the web view at once. When progress then reaches 100, the
        // retry panel shows and the web view stays INVISIBLE. Tapping retry and reaching 100 again
        // reverses both.
        shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", "http://docs.example/notice.html");
        View retry = page.findViewById(R.id.detail_webview_error);
        assertEquals(View.GONE, web.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        AccountFlow.tap(retry);
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
    }
}
