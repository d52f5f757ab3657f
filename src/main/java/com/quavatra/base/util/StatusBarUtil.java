/*
 * Makes the status bar icons dark by adding the light-status-bar flag to the window's existing
 * flags. Below API 23 it does nothing.
 */
package com.quavatra.base.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Status bar appearance.
 */
public class StatusBarUtil {
    /** Dark status bar icons (API 23+). */
    public static void setStatusBarLightMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
