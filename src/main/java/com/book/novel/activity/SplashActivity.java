/*
 * Shows a full-screen splash screen, or a first-run welcome pager, and then opens HomeActivity
 * once storage permission is granted and a splash ad has finished. Startup is gated by two flags:
 * isFirstOpen keeps the permission check from running while the welcome pager is up, and
 * isPerssionChecked keeps showSplash from doing anything until permission is known. showSplash can
 * be reached from the channel callback in initData or from onActivityResult. On a normal start, a
 * background task moves stored library records to the prefixed id format and then refreshes
 * reading progress for each record, in that order.
 */
package com.book.novel.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.book.novel.R;
import com.book.novel.common.UserCenter;
import com.book.novel.db.CommDao;
import com.book.novel.model.NovLibModel;
import com.book.novel.model.NovelModel;
import com.book.novel.permission.PermissionsActivity;
import com.book.novel.permission.PermissionsChecker;
import com.book.novel.utils.AdHelpers;
import com.book.novel.utils.CheckChannelUtils;
import com.book.novel.utils.KouActionUtils;
import com.book.novel.utils.MiSettManager;
import com.book.novel.view.WelcomeViewPager;
import com.githang.statusbar.StatusBarCompat;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.manager.support.Constant;
import com.quavatra.base.manager.support.FileUtils;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.StatusBarUtil;
import com.quavatra.base.util.ThreadPool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

    /**
     * Container the splash ad is drawn into; it is set by initHolder and sized in initData, so
     * both must run before showSplash.
     */
    private RelativeLayout adLayout;
    /**
     * Stays false until WRITE_EXTERNAL_STORAGE is known to be granted; while false, showSplash
     * does nothing.
     */
    private boolean isPerssionChecked = false;
    private PermissionsChecker mPermissionsChecker;
    /**
     * Request code for PermissionsActivity, matched in onActivityResult.
     */
    private static final int REQUEST_CODE = 0; // 请求码
    protected Context activityContext;
    /**
     * While true, checkPermission returns at once, so no permission screen is launched over the
     * welcome pager.
     */
    private boolean isFirstOpen = false;
    /**
     * Set in onStop; after that, the next onResume goes straight to goHome.
     */
    private boolean canJump = false;
    private NovLibModel novLibModel;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activityContext = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        CommonData.screenWidth = dm.widthPixels;
        CommonData.screenHeight = dm.heightPixels;
        CommonData.screenDesiny = dm.density;
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType. E_UM_NORMAL);
        // A saved value that differs from CommonData.FIRST_WELCOME_VERSION, including a missing
        // one, selects the welcome pager branch.
        String welcomeVersion = SharedPreferencesUtil.getInstance().getString("first_welcome_version");
        // Set before the branch; each branch clears it just before initData, so the permission
        // check runs only once the splash layout exists.
        this.isFirstOpen = true;
        initSigner();
        CommonData.userAgent = BookUtil.getUserAgent(this);
        if (!CommonData.FIRST_WELCOME_VERSION.equals(welcomeVersion)) {
            WelcomeViewPager vpWelcome = new WelcomeViewPager(this);
            vpWelcome.setWelcomeClickListener(new WelcomeViewPager.IWelcomeClickListener() {
                @Override
                public void onWelcomeClick() {
                    isFirstOpen = false;
                    setContentView(getLayoutId());
                    StatusBarCompat.setStatusBarColor(SplashActivity.this, getResources().getColor(R.color.white), true);
                    StatusBarUtil.setStatusBarLightMode(SplashActivity.this.getWindow());
                    initHolder();
                    initData();
                    bindListener();
                }
            });
            setContentView(vpWelcome);
            // While the welcome pager is shown, fetches page 1 (10 items) of the "shelves" list
            // and stores each novel as a library entry.
            KouActionUtils.getNovelsByZip("shelves", 1, 10, "", "", new IOrmHttpCallback() {
                @Override
                public void onResponselist(List<? extends BaseOrmModel> list) {
                    if (list.size() > 0) {
                        List<NovelModel> models = new ArrayList<>();
                        models.addAll((List<NovelModel>)list);
                        Map<String, Object> map = new HashMap<>();
                        // The one map is reused: each pass overwrites "articleId", so each save is
                        // matched on the current novel's id only.
                        for (int i = 0; i < models.size(); i++) {
                            NovelModel nModel = models.get(i);
                            map.put("articleId", nModel.articleid);
                            long currentTimeMillis = System.currentTimeMillis();
                            novLibModel = new NovLibModel(nModel, currentTimeMillis);
                            CommDao.createOrUpdateByKeys(novLibModel, map);
                        }
                    }
                }
            });
        } else {
            isFirstOpen = false;
            setContentView(getLayoutId());
            StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(com.quavatra.base.R.color.white), true);
            StatusBarUtil.setStatusBarLightMode(this.getWindow());
            initHolder();
            initData();
            bindListener();
            // Runs off the UI thread; createLibFile must come before createLibReadPro because it
            // rewrites the article ids that the progress refresh looks up.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    createLibFile();
                    createLibReadPro();
                    UserCenter.getYkUser();
                }
            });
        }
    }

    private int getLayoutId() {
        return R.layout.activity_splash;
    }

    private void initHolder() {
        adLayout = (RelativeLayout) findViewById(R.id.splash_container);
    }

    private void bindListener() {
    }

    private void initData() {

        // Integer math, multiplying before dividing: a 1920 px screen gives 1920*297/368 = 1549,
        // plus 1 = 1550 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (CommonData.screenHeight * 297/368) + 1);
        adLayout.setLayoutParams(layoutParams);
        mPermissionsChecker = new PermissionsChecker(this);
        checkPermission();

        // The splash is first requested from this callback; if permission is still missing here,
        // the call is a no-op and onActivityResult retries it.
        CheckChannelUtils.getVipAct1(new IHttpCallback() {
            @Override
            public void onResponse(Object result) {
                showSplash();
            }
        });
    }

    /**
     * Copies the UMENG_CHANNEL and UMENG_APPKEY manifest meta-data into CommonData; if the package
     * is not found, the error is only logged.
     */
    private void initSigner() {
        ApplicationInfo appInfo;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            CommonData.channelId = appInfo.metaData.getString("UMENG_CHANNEL");
            CommonData.UM_APPKEY = appInfo.metaData.getString("UMENG_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void checkPermission()
    {
        if (isFirstOpen) {
            return;
        }
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        isPerssionChecked = false;
        // When the permission is missing, the flag stays false and the flow continues in
        // onActivityResult.
        if (mPermissionsChecker.lacksPermissions(permissions)) {
            isPerssionChecked = false;
            // 缺少权限时, 进入权限配置页面
            PermissionsActivity.startActivityForResult(this, REQUEST_CODE, permissions);
        } else {
            isPerssionChecked = true;
        }
    }

    private void showSplash() {
        if (isPerssionChecked) {
            AdHelpers.getInstance().showSplash(adLayout, new AdHelpers.IAdCallback() {
                @Override
                public void onAdCallback(String url, String clickType, int width) {
                    // Click reports return without navigating; returning from whatever the click
                    // opened is handled by onStop and onResume.
                    if ("click".equals(clickType))
                    {
                        return;
                    }
                    // Waits 200 ms before going home, or 2000 ms when the ad reports an empty url.
                    int intVal = 200;
                    if (TextUtils.isEmpty(url)) {
                        intVal = 2000;
                    }

                    BaseApplication.runOnUiThreadDelay(  new Runnable() {
                        @Override
                        public void run() {
                            goHome();
                        }
                    }, intVal);
                }
            });
        }
    }

    /**
     * Makes sure the book directory exists, then opens HomeActivity unless this activity is
     * already finishing, which keeps a second call from starting home twice.
     */
    public void goHome() {
        createMainFile();
        if (!isFinishing()) {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: 权限被拒绝, 0: 权限已授予
        if (requestCode == REQUEST_CODE  && resultCode == 1) {
            finish();
        } else if (requestCode == REQUEST_CODE  && resultCode == 0) {
            isPerssionChecked = true;
            showSplash();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling the superclass keeps the back key from its default
        // handling while the splash is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // If the activity was stopped earlier, for example by an ad opening another screen,
        // resuming skips the rest of the splash and goes home.
        if (canJump) {
            goHome();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        canJump = true;
    }

    //首页初始化目录
    private void createMainFile() {

        // Uses the external storage root plus "/Book/" when storage is mounted, and a fixed
        // fallback path otherwise; mkdir creates only the last directory level.
        CommonData.ALBUM_PATH = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory() + "/Book/" : "/mnt/emmc/Book/";
        File mainDir = new File(CommonData.ALBUM_PATH);
        if (!mainDir.exists()) {
            mainDir.mkdir();
        }
    }

    // 原有缓存信息转移
    private void createLibFile() {
        List<NovLibModel> novLibModels = CommDao.queryAll(NovLibModel.class);
        if (novLibModels != null && novLibModels.size() > 0) {
            // Only the first stored record is checked: an id with no "_" (for example "123") marks
            // the whole table as the old format.
            String[] arr = novLibModels.get(0).articleId.split("_");
            if (arr.length == 1) {
                // The table is cleared first so that each record can be saved again under its new
                // id.
                CommDao.deleteClass(NovLibModel.class);
                Map<String, Object> map = new HashMap<String, Object>();
                for (int i = 0; i < novLibModels.size(); i++) {
                    try {
                        // Cached text for the old id is removed; any failure is ignored, so one
                        // missing file does not stop the migration.
                        FileUtils.deleteFile(new File(Constant.PATH_TXT + novLibModels.get(i).articleId));
                    } catch (Exception e) {

                    }
                    // For example, "123" becomes "miyue_123"; the last read chapter is reset
                    // because it referred to the old id.
                    novLibModels.get(i).articleId = "miyue" + "_" + novLibModels.get(i).articleId;
                    novLibModels.get(i).lastReadChapterId = "";
                    map.put("articleid", novLibModels.get(i).articleId);
                    CommDao.createOrUpdateByKeys(novLibModels.get(i), map);
                }
            }
        }
    }

    // 迁移目录用
    private void createLibReadPro() {
        List<NovLibModel> novLibModels = CommDao.queryAll(NovLibModel.class);
        if (novLibModels != null && novLibModels.size() > 0) {
            for (NovLibModel novLibModel : novLibModels) {
                // Refreshes the stored reading progress for each library record, using the ids as
                // they are after createLibFile.
                MiSettManager.getInstance().refreshReadPro(novLibModel.articleId);
            }
        }
    }
}
