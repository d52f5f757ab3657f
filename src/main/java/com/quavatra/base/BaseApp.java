/*
 * Holds process-wide state: the Application reference, a Handler on the main looper, and one-time
 * setup of the skin manager, the toast tool, the version fields in CommonData and the image
 * loader. initbase must run before initSDK's work or getHelper, because both read the stored
 * Application directly. getApp can still recover the Application later by reflection if initbase
 * never ran. Other classes queue UI work through runOnUiThread and runOnUiThreadDelay, which
 * always post to the main looper.
 */
package com.quavatra.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.quavatra.base.db.DatabaseHelper;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zhy.changeskin.SkinManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseApp {
    public static final String QQ_APP_ID = "";
    public static final String WEIXIN_APP_SECRET = "";
    public static final String WEIXIN_APP_PARTNER_ID = "";
    public static final String WEIXIN_APP_PARTNER_KEY = "";
    /**
     * Set by initbase, or lazily by getApp; it stays null until one of them runs, and initSDK and
     * getHelper read it without that fallback.
     */
    protected static Application applicationContext;
    /** Bound to the main looper, whichever thread first loads BaseApp (often a worker's callback). */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stores the context before initSDK runs, because every setup step inside initSDK reads the
     * field rather than a parameter.
     */
    public static void initbase(Application ctx) {
        applicationContext = ctx;
        initSDK();
    }

    private static void initSDK() {
        SkinManager.getInstance().init(applicationContext);
        ToastTool.enableToast();
        // If the package info lookup throws, the version fields get fixed fallback values, so
        // CommonData never keeps them unset after this call.
        try {
            PackageInfo p = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            // 版本名
            CommonData.LOCAL_VERSION = p.versionName;
            // 版本号
            CommonData.LOCAL_VERSION_CODE = p.versionCode;
        } catch (Exception e) {
            CommonData.LOCAL_VERSION = "5.0";
            CommonData.LOCAL_VERSION_CODE = 50;
            e.printStackTrace();
        }
        initImageLoader(applicationContext);
    }

    public static Application getApp() {
        // Lazy fallback: when initbase never ran, the Application is fetched once by reflection
        // and cached. If that also fails, null is returned and the lookup is tried again on the
        // next call.
        if (applicationContext == null) {
            applicationContext = getAppIfAppNotFound();
        }
        return applicationContext;
    }

    private static Application getAppIfAppNotFound() {
        Application app = null;
        try {
            // Reads the ActivityThread singleton and its mInitialApplication field through
            // reflection; any missing class, method or field, or an access error, lands in the
            // catch and the method returns null.
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Method method = atClass.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            Object activityThread = method.invoke(null);
            Field mInitialApplication = atClass.getDeclaredField("mInitialApplication");
            mInitialApplication.setAccessible(true);
            app = (Application) mInitialApplication.get(activityThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    private static void initImageLoader(Context context) {
        // Configures low-priority worker threads, one cached size per image in memory, weakly held
        // memory-cache bitmaps, MD5-named disk files, newest requests served first, and a width
        // and height cap on images written to the disk cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache()).diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheExtraOptions(621, 225, null).build();
        ImageLoader.getInstance().init(config);
    }

    public static void popLoginDialog(Activity activity, ILoginListener callback){

    }

    public static void runOnUiThread(Runnable r) {
        // post always enqueues, so a runnable sent from the main thread still runs after the
        // current message finishes, never inline.
        handler.post(r);
    }

    public static void runOnUiThreadDelay(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    public static DatabaseHelper getHelper() {
        // Passes the field rather than getApp(), so it depends on initbase or an earlier getApp
        // call having set it.
        return DatabaseHelper.getHelper(applicationContext);
    }

    public static Drawable getAppImg() {
        // Goes through getApp, so it works even before initbase as long as the reflective lookup
        // finds the Application.
        return getApp().getApplicationInfo().loadIcon(getApp().getPackageManager());
    }
}
