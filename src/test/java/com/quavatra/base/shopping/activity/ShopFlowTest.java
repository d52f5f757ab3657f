/*
 * Tests the shop flow built on WebViews: the search screen builds a search-page URL from typed or
 * hot keywords and keeps a history. The search page sends item links to the item page. Taobao
 * links go to the Taobao app only when it is installed. shouldOverrideUrlLoading is called
 * directly on each page's WebViewClient: false keeps a URL in the WebView, true means the page
 * handled it, and any activity it started is read with nextStarted.
 */
package com.quavatra.base.shopping.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.quavatra.base.R;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopFlowTest {
    /**
     * SEARCH is the search-page prefix that the encoded keyword is appended to; ITEM is an item
     * page.
     */
    private static final String SEARCH = "http://www.5xing.shop/index.php?r=index/search&kw=";
    private static final String ITEM = "http://www.5xing.shop/index.php?r=p/d&id=123";

    /**
     * Boots the app and sets the album path that the splash screen would normally set, since item
     * pages keep a banner file there.
     */
    private static Application start() {
        Application app = AppFlow.boot();
        // set by SplashActivity at the program's start; the item page's banner keeps its file there
        CommonData.ALBUM_PATH = Environment.getExternalStorageDirectory() + "/Book/";
        return app;
    }

    /** Keywords → search page (history kept) → its item link → the item page; share and back run. */
    @Test
    public void keywordsLeadToTheSearchPageAndItsLinksToTheItemPage() throws Exception {
        Application app = start();
        // An empty history makes the history layout start hidden.
        BookUtil.saveValue("search_history", "");
        Activity search = AppFlow.open(new Intent(app, ShopSearchActivity.class));
        assertEquals(View.GONE, search.findViewById(R.id.layoutHistory).getVisibility());

        search.findViewById(R.id.tvSearch).performClick();
        // An empty search only shows a toast and starts nothing.
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        assertNull(AppFlow.nextStarted(0));

        AppFlow.idle(900);
        ((EditText) search.findViewById(R.id.etSearch)).setText(" a b ");
        search.findViewById(R.id.tvSearch).performClick();
        assertEquals(SEARCH + "a%20b", AppFlow.nextStarted(0).getStringExtra("search_detail_url"));
        ((ViewGroup) search.findViewById(R.id.layoutHot)).getChildAt(2).performClick();
        Intent page = AppFlow.nextStarted(0);
        assertEquals(SEARCH + "%E9%9D%A2%E8%86%9C", page.getStringExtra("search_detail_url"));
        ViewGroup history = search.findViewById(R.id.layoutHistorySearch);
        assertEquals("面膜", ((TextView) history.getChildAt(0)).getText().toString());
        assertEquals("a b", ((TextView) history.getChildAt(1)).getText().toString());
        AppFlow.screenshot(search, "shop-search");

        Activity detail = AppFlow.open(page);
        WebView web = detail.findViewById(R.id.webShop);
        assertEquals(page.getStringExtra("search_detail_url"), shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A further search page stays in the WebView, while an item link opens
        // FXingDetailActivity.
        assertFalse(client.shouldOverrideUrlLoading(web, SEARCH + "x&page=2"));
        assertTrue(client.shouldOverrideUrlLoading(web, ITEM));
        Intent item = AppFlow.nextStarted(0);
        assertEquals(FXingDetailActivity.class.getName(), item.getComponent().getClassName());

        Activity shop = AppFlow.open(item);
        web = shop.findViewById(R.id.webShop);
        assertEquals(ITEM, shadowOf(web).getLastLoadedUrl());
        // no Taobao app: its links stay in the page
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://item.taobao.com/item.htm?id=9"));
        // The share menu is tapped and the looper idles before back is tested, so both actions
        // run.
        shop.findViewById(R.id.imgMenu).performClick();
        AppFlow.idle(900);
        shop.findViewById(R.id.imgBack).performClick();
        assertTrue(shop.isFinishing());
    }

    /** With the Taobao app installed, shop pages stay in place and Taobao links go to the app. */
    @Test
    public void withTheTaobaoAppItsLinksOpenThere() {
        Application app = start();
        // Registering a package with the Taobao name is what the pages check to decide the app is
        // installed.
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(app.getPackageManager()).installPackage(taobao);
        String shopPage = "http://www.5xing.shop/index.php?r=p/d&id=5";
        Activity action = AppFlow.open(new Intent(app, FXingActionDetailActivity.class)
                .putExtra("f_xing_detail_url", "http://www.5xing.shop/index.php?r=act&cid=2"));
        WebView web = action.findViewById(R.id.webShop);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(web, shopPage));
        // A Taobao link is rewritten to the taobao scheme with the same host and path and opened
        // as an app intent. The WebView keeps the shop page it last loaded.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://uland.taobao.com/coupon/edetail?e=1"));
        assertEquals("taobao://uland.taobao.com/coupon/edetail?e=1", AppFlow.nextStarted(0).getDataString());
        assertEquals(shopPage, shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://item.taobao.com/item.htm?id=9"));
        assertEquals("taobao://item.taobao.com/item.htm?id=9", AppFlow.nextStarted(0).getDataString());
        // A link to any other host is consumed without starting an activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/x"));
        assertNull(AppFlow.nextStarted(0));
    }
}
