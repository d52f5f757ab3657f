/*
 * Shares images and web links to WeChat through the app-wide weixinApi, and each entry point shows
 * a toast instead when WeChat is not installed. The single-bitmap and webpage shares build a
 * WXMediaMessage with thumbnail bytes and send a SendMessageToWX.Req tagged by buildTransaction.
 * The multi-image share instead starts the timeline share activity with an intent carrying image
 * URIs. The webpage share loads its thumbnail through ImageLoader and sends only from the load
 * callbacks, using the ic_logo drawable when loading fails.
 */
package com.quavatra.base.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.R;
import com.quavatra.base.util.ToastTool;
import com.quavatra.base.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.util.ArrayList;

public class WeixinShareHelper {

  private static String buildTransaction(final String type) {
    // Appends the current milliseconds to the type; for example, "img" at 12345 ms gives
    // "img12345", and a null type gives "12345".
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  public static void sendImgToWeiXin(final View view, final int scence, Bitmap originBitmap) {
    if (!BaseApplication.weixinApi.isWXAppInstalled()) {
      ToastTool.showToast("请先安装微信！", 0);
      return;
    }
    try {
      WXImageObject imageObject = new WXImageObject(originBitmap);
      WXMediaMessage mediaMessage = new WXMediaMessage();
      mediaMessage.mediaObject = imageObject;
      // The thumbnail is forced to 32 by 50 pixels whatever the source aspect ratio.
      mediaMessage.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(originBitmap, 32, 50, true), true);

      // 构造一个Req
      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.transaction = buildTransaction("img");
      req.message = mediaMessage;
      req.scene = scence;
      BaseApplication.weixinApi.sendReq(req);
    } catch (OutOfMemoryError oom) {
      oom.printStackTrace();
      ToastTool.showToast("内存溢出");
    }
  }

  /**
   * The view is used only for its context.
   */
  public static void sendImgToWeiXinLine(final View view, final File... files) {
    if (!BaseApplication.weixinApi.isWXAppInstalled()) {
      ToastTool.showToast("请先安装微信！", 0);
      return;
    }
    // 通过朋友圈分享界面发送多张图片
    final Intent intent = new Intent();
    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    intent.setComponent(comp);
    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
    intent.setType("image/*");
    ArrayList<Uri> imList = new ArrayList<Uri>();
    for (File f : files) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        try {
          String name = "share_img.png";
          String p = MediaStore.Images.Media.insertImage(
              view.getContext().getContentResolver(), f.getAbsolutePath(), name, null);
          Uri pathUri = Uri.parse(p);
          imList.add(pathUri);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        imList.add(Uri.fromFile(f));
      }
    }
    // Even if every file was skipped, the activity still starts, with an empty list.
    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imList);
    intent.putExtra("Kdescription", "");
    view.getContext().startActivity(intent);
  }


  /**
   * inte is the scene value placed on the request; t and d must be non-null because their lengths
   * are read.
   */
  public static void sendToWeixin(final Context context, final int inte, final String url,
      String t, String d, final String filePath) {

    if (!BaseApplication.weixinApi.isWXAppInstalled()) {
      ToastTool.showToast("请先安装微信！", 0);
      return;
    }

    WXWebpageObject web = new WXWebpageObject();
    web.webpageUrl = url;
    //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
    final WXMediaMessage msg = new WXMediaMessage(web);
    String title = t;
    String description = d;
    // Title and description are cut to their first 100 characters, so a 150-character title keeps
    // characters 0 to 99.
    if (title.length() > 100) {
      title = title.substring(0, 100);
    }
    if (description.length() > 100) {
      description = description.substring(0, 100);
    }
    msg.title = title;
    msg.description = description;
    // 本地图标路径需加上file://前缀
    String imgPath = filePath;
    if (filePath.contains("icon_img/anquanqi_icon_img.png")) {
      imgPath = "file://" + imgPath;
    }
    // The request is sent only from the failure and completion callbacks, so a cancelled load
    // sends nothing.
    ImageLoader.getInstance().loadImage(imgPath, new ImageLoadingListener() {

      @Override
      public void onLoadingStarted(String paramString, View paramView) {

      }

      @Override
      public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason) {
        // On a failed load, the bundled ic_logo drawable becomes the thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
        msg.thumbData = Util.bmpToByteArray(bmp, true);  //设置缩略图
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = inte;
        BaseApplication.weixinApi.sendReq(req);
      }

      @Override
      public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
        try {
          // The loaded bitmap is reduced to a 108 by 90 thumbnail, and any exception falls back to
          // the logo path below.
          final Bitmap bmp = Util.createImageThumbnail(context, paramBitmap, 108, 90);
          msg.thumbData = Util.bmpToByteArray(bmp, true);  //设置缩略图
          final SendMessageToWX.Req req = new SendMessageToWX.Req();
          req.transaction = buildTransaction("webpage");
          req.message = msg;
          req.scene = inte;
          BaseApplication.weixinApi.sendReq(req);
        } catch (Exception e) {
          e.printStackTrace();
          Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
          msg.thumbData = Util.bmpToByteArray(bmp, true);  //设置缩略图
          final SendMessageToWX.Req req = new SendMessageToWX.Req();
          req.transaction = buildTransaction("webpage");
          req.message = msg;
          req.scene = inte;
          BaseApplication.weixinApi.sendReq(req);
        }
      }

      @Override
      public void onLoadingCancelled(String paramString, View paramView) {

      }

    });

  }
}
