package com.ixverix.read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixverix.read.activity.SplashActivity;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.utils.LogUtils;
import com.quavatra.base.BaseApp;

/**
 * The reader's static facade for a host screen; the main-thread and app helpers come from BaseApp.
 */
public class YueMinAppSDK extends BaseApp {

    /**
     * Prepares the reader for the host activity and reports through call: 0 for a known user,
     * 1 the first time (a guest account is being made, so the host waits longer), -1 when the
     * host is gone.
     */
    public static void createData(Activity activity, boolean debug, ILPissonCall call) {
        LogUtils.DEBUG = debug;
        if (activity.isFinishing()) {
            call.onLogin(null, -1);
            return;
        }
        boolean known = !TextUtils.isEmpty(UserCenter.getCurrentUser().userName);
        if (!known) {
            UserCenter.getYkUser();
        }
        call.onLogin(UserCenter.getCurrentUser().userName, known ? 0 : 1);
    }

    /** Opens the reader's first screen. */
    public static void readBook(Context context) {
        context.startActivity(new Intent(context, SplashActivity.class));
    }
}
