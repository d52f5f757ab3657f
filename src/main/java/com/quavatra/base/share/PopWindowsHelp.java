/*
 * Builds a row of equal-width text buttons, one per requested platform number, in a focusable
 * popup at the bottom of the given window, then routes a tapped button to the WeChat or QQ helper.
 * Each entry point ends in show(); popSharePanel and popSharePanelRead need an Activity context
 * because they take its decor view, and QQ and Qzone shares cast the context to Activity as well.
 */
package com.quavatra.base.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.util.DisplayUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Share panel at the bottom of the screen. Platforms: 1 WeChat friend, 2 WeChat moments, 3 QQ,
 * 4 Qzone. The callback hears completed QQ/Qzone shares; WeChat reports through WXEntryActivity.
 */
public class PopWindowsHelp {
    /**
     * Indexed by platform number minus one, so platform 1 reads NAMES[0]; a number outside 1..4
     * throws while the panel is built.
     */
    private static final String[] NAMES = {"微信好友", "朋友圈", "QQ", "QQ空间"};

    public static void popSharePanel(Context context, int[] platforms, String url, String title, String content,
                                     String imageUrl, QQShareHelper.ITencentCallBack callBack) {
        show(context, ((Activity) context).getWindow().getDecorView(), platforms, url, title, content, imageUrl, callBack);
    }

    /** The same panel, over the reader. */
    public static void popSharePanelRead(Context context, int[] platforms, String url, String title, String content,
                                         String imageUrl, QQShareHelper.ITencentCallBack callBack) {
        popSharePanel(context, platforms, url, title, content, imageUrl, callBack);
    }

    public static void popSharePanel1(View anchor, int[] platforms, String url, String title, String content,
                                      String imageUrl, QQShareHelper.ITencentCallBack callBack) {
        show(anchor.getContext(), anchor, platforms, url, title, content, imageUrl, callBack);
    }

    private static void show(final Context context, View parent, int[] platforms, final String url, final String title,
                             final String content, final String imageUrl, final QQShareHelper.ITencentCallBack callBack) {
        LinearLayout panel = new LinearLayout(context);
        panel.setBackgroundColor(Color.WHITE);
        int pad = DisplayUtil.dip2px(16);
        panel.setPadding(0, pad, 0, pad);
        // The last argument makes the popup focusable, so it receives key events such as back.
        final PopupWindow pop = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final int platform : platforms) {
            TextView item = new TextView(context);
            item.setText(NAMES[platform - 1]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, pad, 0, pad);
            // Each button has its own listener, so a repeat tap on the same button within 800 ms
            // starts no second share.
            item.setOnClickListener(new NoDoubleViewClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The panel is dismissed before the share screen opens so it is not left
                    // showing when the user returns.
                    pop.dismiss();
                    share(context, platform, url, title, content, imageUrl, callBack);
                }
            });
            // Width 0 with weight 1 splits the row evenly: four buttons each take a quarter of the
            // width.
            panel.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // A background drawable lets the popup handle outside touches; together with
        // setOutsideTouchable a tap outside the panel dismisses it.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private static void share(Context context, int platform, String url, String title, String content,
                              String imageUrl, QQShareHelper.ITencentCallBack callBack) {
        // The two WeChat cases differ only in the scene constant; a platform outside 1..4 matches
        // no case and nothing is shared.
        switch (platform) {
            case 1:
                WeixinShareHelper.sendToWeixin(context, SendMessageToWX.Req.WXSceneSession, url, title, content, imageUrl);
                break;
            case 2:
                WeixinShareHelper.sendToWeixin(context, SendMessageToWX.Req.WXSceneTimeline, url, title, content, imageUrl);
                break;
            case 3:
                QQShareHelper.shareToQQ((Activity) context, url, title, content, imageUrl, callBack);
                break;
            case 4:
                QQShareHelper.shareToQzone((Activity) context, url, title, content, imageUrl, callBack);
                break;
        }
    }
}
