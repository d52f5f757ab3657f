/*
 * Reports whether the device has a connected active network through the system
 * ConnectivityManager. A missing service or no active network counts as offline.
 */
package com.quavatra.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavatra.base.BaseApplication;

/**
 * Network state of the device.
 */
public class NetManager {
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
