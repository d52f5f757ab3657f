package com.ixverix.read.utils;

import android.widget.Toast;

import com.ixverix.read.YueMinAppSDK;

/**
 * Toasts; showSingleToast reuses one Toast so repeated messages replace each other.
 */
public class ToastUtils {

    private static Toast singleToast;

    public static void showToast(String msg) {
        Toast.makeText(YueMinAppSDK.getApp(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSingleToast(String msg) {
        if (singleToast == null) {
            singleToast = Toast.makeText(YueMinAppSDK.getApp(), msg, Toast.LENGTH_SHORT);
        } else {
            singleToast.setText(msg);
        }
        singleToast.show();
    }
}
