/*
 * Builds a share Bundle for QQ or Qzone and hands it to a lazily created Tencent instance with a
 * new listener. Each share replaces the kept listener, so a result routed through onActivityResult
 * reaches the callback of the most recent share.
 */
package com.quavatra.base.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.ToastTool;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares a web page to QQ or Qzone. The share screen answers to the calling activity, which hands
 * the result (requests 10103/10104) to onActivityResult(Intent); a completed share reaches the
 * callback of the last share.
 */
public class QQShareHelper {
    public interface ITencentCallBack {
        void onCallback(Object response);
    }

    /**
     * Created on the first share from the application context and reused for later shares.
     */
    private static Tencent mTencent;
    private static IUiListener mListener;

    private static Tencent tencent() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(BaseApplication.QQ_APP_ID, BaseApplication.applicationContext);
        }
        return mTencent;
    }

    /**
     * Stores the new listener before returning it, which is what lets onActivityResult find it
     * later.
     */
    private static IUiListener listener(final ITencentCallBack callBack) {
        mListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (callBack != null) {
                    callBack.onCallback(response);
                }
            }

            @Override
            public void onError(UiError e) {
                // Failures only show a toast; the callback hears completions alone, and a cancel
                // is ignored.
                ToastTool.showToast("分享失败");
            }

            @Override
            public void onCancel() {
            }
        };
        return mListener;
    }

    public static void shareToQQ(Activity activity, String url, String title, String summary, String imageUrl,
                                 ITencentCallBack callBack) {
        Bundle params = new Bundle();
        // The default type shares a link: title, summary, target URL and thumbnail image.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        tencent().shareToQQ(activity, params, listener(callBack));
    }

    public static void shareToQzone(Activity activity, String url, String title, String summary, String imageUrl,
                                    ITencentCallBack callBack) {
        Bundle params = new Bundle();
        // Qzone's image-and-text type takes its images as a list, so the single URL is wrapped in
        // a one-element ArrayList below.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
        ArrayList<String> images = new ArrayList<String>();
        images.add(imageUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        tencent().shareToQzone(activity, params, listener(callBack));
    }

    public static void onActivityResult(Intent data) {
        // Before any share there is no listener and the result is dropped.
        if (mListener != null) {
            Tencent.handleResultData(data, mListener);
        }
    }
}
