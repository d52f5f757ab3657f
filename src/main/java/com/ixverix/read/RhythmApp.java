/*
 * Sets up the app's global state when the process starts: it fills the shared storage paths in
 * CommonData and Constant, starts preferences and night mode, records the package's version data,
 * and starts AVOSCloud. A static Handler lets any code post Runnables, now or after a delay, and
 * the OrmLite helper is handed out to the base class.
 */
package com.ixverix.read;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;

import com.avos.avoscloud.AVOSCloud;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.manager.support.Constant;
import com.quavatra.base.manager.support.FileUtils;
import com.quavatra.base.util.CommonData;
import com.ixverix.read.db.DatabaseHelper;

public class RhythmApp extends BaseApplication {

    public static RhythmApp applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance is set before init() runs, because init() and its helpers read
        // applicationContext rather than this.
        applicationContext = this;
        init();
    }


    public void init() {
        // CommonData and Constant keep copies of the same cache root, so both must be set here for
        // callers of either class to see the same book folders.
        CommonData.PATH_DATA = FileUtils.createRootPath(applicationContext) + "/cache";
        CommonData.PATH_TXT = CommonData.PATH_DATA + "/book/";
        Constant.PATH_DATA = CommonData.PATH_DATA;
        Constant.PATH_TXT = Constant.PATH_DATA + "/book/";
        Constant.PATH_EPUB = Constant.PATH_DATA + "/epub";
        Constant.PATH_CHM = Constant.PATH_DATA + "/chm";
        Constant.PATH_COLLECT = FileUtils.createRootPath(applicationContext) + "/collect";
        // BASE_PATH uses the app's own cache directory, not the root made by FileUtils.
        Constant.BASE_PATH = applicationContext.getCacheDir().getPath();

        /**********APP全局初始化**********/
        initPrefs();

        /*****PackageInfo info*****/
        try {
            // If the package lookup fails, the trace is printed and the version fields keep their
            // old values, and AVOSCloud is still started.
            PackageInfo info = applicationContext.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            CommonData.LOCAL_VERSION = info.versionName;
            CommonData.LOCAL_VERSION_CODE = info.versionCode;
            CommonData.PACKAGENAME = info.packageName;
            // 获取应用名称
            CommonData.APP_NAME = applicationContext.getResources().getString(R.string.app_name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AVOSCloud.initialize(applicationContext, "YOUR_APP_ID", "YOUR_APP_KEY");

    }

    private void initPrefs() {
        SharedPreferencesUtil.init(applicationContext, this.getPackageName() + "_preference", 4);
        initLibLayout();
        initNightMode();
    }

    private void initLibLayout() {
        SharedPreferencesUtil.getInstance().getBoolean("layoutStyle", true);
    }


    private void initNightMode() {
        // Day mode is forced as AppCompat's default for the whole app.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that loads this class, and both
     * helpers below post to that thread.
     */
    private static Handler handler = new Handler();

    public static void runOnUiThreadDelay(Runnable r, long delaytime) {
        handler.postDelayed(r, delaytime);
    }

    public static void runOnUiThread(Runnable r) {
        handler.post(r);
    }

    @Override
    public void popLoginDialog(Activity act, ILoginListener listener) {
    }

    // 数据库 OrmLite

    @Override
    public OrmLiteSqliteOpenHelper getHelper() {
        return DatabaseHelper.getHelper(this);
    }

}
