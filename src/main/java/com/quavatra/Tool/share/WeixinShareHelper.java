/*
 * Shares to WeChat through BaseApplication.weixinApi, either a bitmap as an image message or a web
 * page link with a title, description and thumbnail. Both paths return early with a toast when
 * WeChat is not installed. Each request carries a transaction id from buildTransaction and the
 * caller's scene. The web page path loads its thumbnail image asynchronously and sends only from
 * the loader callbacks, falling back to the app logo when loading or thumbnail creation fails.
 */
package com.quavatra.Tool.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.ToastTool;
import com.quavatra.base.util.Util;
import com.quavatra.forum.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WeixinShareHelper {

    private static String buildTransaction(final String type) {

        // The id is the type followed by the current time in milliseconds, so "img" at 12345 ms
        // gives "img12345". A null type gives the bare time, and two calls with the same type in
        // the same millisecond get the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();

    }

    public static void sendImgToWeiXin(View view, int scene, Bitmap bitmap) {
        if (BaseApplication.weixinApi.isWXAppInstalled() == false) {
            ToastTool.showToast("请先安装微信！", Toast.LENGTH_SHORT);
            return;
        }

        try {
            WXImageObject imgObj = new WXImageObject(bitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // The thumbnail sent alongside the full image is always scaled to 32x50, whatever the
            // aspect ratio of the source.
            int THUMB_WIDTH = 32;
            int THUMB_HEIGHT = 50;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, THUMB_HEIGHT, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = scene;
            BaseApplication.weixinApi.sendReq(req);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ToastTool.showToast("内存溢出");
        }
    }

    public static void sendToWeixin(final Context context, final int scene, final String url, String title, String description, String imageUrl) {
        if (BaseApplication.weixinApi.isWXAppInstalled() == false) {
            ToastTool.showToast("请先安装微信！", Toast.LENGTH_SHORT);
            return;
        }
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = url;

        final WXMediaMessage message = new WXMediaMessage(wxWebpageObject);

        String inputContent = title;
        String inputText = description;

        // title and description must be non-null because their lengths are read; each is cut to
        // its first 100 characters.
        if (inputContent.length() > 100) {
            inputContent = inputContent.substring(0, 100);
        }
        if (inputText.length() > 100) {
            inputText = inputText.substring(0, 100);
        }
        message.title = inputContent;
        message.description = inputText;
        // The message is completed inside these callbacks, so the request is sent after this
        // method returns, and a cancelled load sends nothing.
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // A failed load still shares the link, with the app logo as the thumbnail.
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo); // 设置缩略图
                message.thumbData = Util.bmpToByteArray(thumb, true); // 设置缩略图

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = message;
                req.scene = scene;
                BaseApplication.weixinApi.sendReq(req);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                try {
                    int THUMB_SIZE = 90;
                    // The thumbnail is built from the loaded bitmap with 108 and THUMB_SIZE as
                    // arguments. Any exception here or while sending falls back to the logo path
                    // below.
                    Bitmap thumb = Util.createImageThumbnail(context, bitmap, 108, THUMB_SIZE);

                    message.thumbData = Util.bmpToByteArray(thumb, true); // 设置缩略图

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = message;
                    req.scene = scene;
                    BaseApplication.weixinApi.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo); // 设置缩略图
                    message.thumbData = Util.bmpToByteArray(thumb, true); // 设置缩略图

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = message;
                    req.scene = scene;
                    BaseApplication.weixinApi.sendReq(req);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }
}
