package com.quavatra.base.util;

import android.net.Uri;

/**
 * Sorts the links of the shop pages: which of them leave the WebView for the Taobao app.
 */
public class ADFilterTool {
    /** Item and shop pages. */
    private static final String[] ITEM_HOSTS = {"item.taobao.com", "detail.tmall.com", "detail.m.tmall.com",
            "h5.m.taobao.com", "a.m.taobao.com", "shop.m.taobao.com", "m.tb.cn"};
    /** Coupon and click-through pages; the shop page jumps to them, so it is loaded again behind. */
    private static final String[] COUPON_HOSTS = {"uland.taobao.com", "s.click.taobao.com", "taoquan.taobao.com"};

    /**
     * -1: the link is not for the Taobao app; 1: open it there; 2: open it there and reload the page
     * the user came from.
     */
    public static int isOpenTaobao(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return -1;
        }
        host = host.toLowerCase();
        if (matches(host, COUPON_HOSTS)) {
            return 2;
        }
        return matches(host, ITEM_HOSTS) ? 1 : -1;
    }

    private static boolean matches(String host, String[] names) {
        for (String name : names) {
            if (host.equals(name) || host.endsWith("." + name)) {
                return true;
            }
        }
        return false;
    }
}
