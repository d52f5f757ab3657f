package com.ixverix.read.utils;

import android.util.Log;

/**
 * Debug logging, on while DEBUG is set (YueMinAppSDK.createData sets it).
 */
public class LogUtils {

    private static final String TAG = "novel";
    public static boolean DEBUG = false;

    public static void d(Object msg) {
        if (DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        if (DEBUG) Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }
}
