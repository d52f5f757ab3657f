/*
 * Converts between dp and pixels with the system display metrics, reports screen size, and reads
 * or writes brightness. Window brightness is set per activity on the reader's 0..100 scale and
 * saved through SettingManager. The system setting is 0..255, and its writes and mode changes
 * print and swallow any failure, such as a missing permission.
 */
package com.ixverix.read.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixverix.read.YueMinAppSDK;
import com.quavatra.base.manager.SettingManager;

/**
 * Screen size, dp/px conversion and brightness (0..100 for the reader's bar, 0..255 system).
 */
public class ScreenUtils {

    private static DisplayMetrics metrics() {
        // Resources.getSystem() gives whole-device metrics without a context; getScreenSize uses
        // the caller's context instead.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float dpToPx(float dp) {
        return dp * metrics().density;
    }

    public static int dpToPxInt(float dp) {
        // Adding 0.5 before the cast rounds to the nearest value: 10dp at density 2.75 is 27.5 px,
        // giving 28.
        return (int) (dpToPx(dp) + 0.5f);
    }

    public static int pxToDpInt(float px) {
        return (int) (px / metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** System brightness, 0..255 (255 when unreadable). */
    public static int getScreenBrightnessInt255() {
        try {
            return Settings.System.getInt(YueMinAppSDK.getApp().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return 255;
        }
    }

    /** System brightness, 0..100. */
    public static int getScreenBrightness() {
        // Integer scaling truncates: 128 becomes 50.
        return getScreenBrightnessInt255() * 100 / 255;
    }

    /** Sets the window's brightness, 0..100, and saves it as the reader's brightness. */
    public static void saveScreenBrightnessInt100(int brightness, Activity activity) {
        brightness = Math.max(0, Math.min(100, brightness));
        SettingManager.getInstance().saveReadBrightness(brightness);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The window takes 0..1. A saved 0 is raised to 0.01, so the window value never reaches 0,
        // while 0 is still what gets saved.
        lp.screenBrightness = Math.max(1, brightness) / 100f;
        activity.getWindow().setAttributes(lp);
    }

    /** Writes the system brightness, 0..255 (needs WRITE_SETTINGS). */
    public static void saveScreenBrightnessInt255(int brightness, Context context) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    Math.max(0, Math.min(255, brightness)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startAutoBrightness(Activity activity) {
        setBrightnessMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE drops the window's own value, so the system's automatic level
        // applies again.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }

    public static void stopAutoBrightness(Activity activity) {
        setBrightnessMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    private static void setBrightnessMode(Context context, int mode) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
