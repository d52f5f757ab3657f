/*
 * Shows toasts with the application context from any thread. A call on the main thread shows the
 * toast at once, and a call from another thread is posted to a main-looper Handler. Until
 * enableToast() sets the static flag, or while the application context is null, each call is
 * dropped without notice.
 */
package com.quavatra.base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quavatra.base.BaseApplication;

/**
 * Toasts from any thread; nothing shows until enableToast() has run (application start).
 */
public class ToastTool {
    private static boolean enabled;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void enableToast() {
        enabled = true;
    }

    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(final String msg, final int duration) {
        if (!enabled || BaseApplication.applicationContext == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.applicationContext, msg, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            handler.post(show);
        }
    }
}
