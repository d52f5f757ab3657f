/*
 * Splash screen that fills global state (screen size, WebView user agent, book folder, category
 * names) and then sends the user on to the next screen. onCreate stores the display values and
 * user agent, binds the views and calls initData. initData checks permissions and then either
 * shows a welcome pager with login and enter buttons, or posts refreshListRunnable at once when a
 * category is already chosen. That runnable prepares storage, migrates shelf records on a pool
 * thread, and after jumpTime ms picks a destination, but only if isPerssionChecked is true at that
 * moment. Results from the login and permission screens come back through onActivityResult, which
 * calls requestDate to run the routing again.
 */
package com.ixverix.read.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.githang.statusbar.StatusBarCompat;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.manager.support.Constant;
import com.quavatra.base.manager.support.FileUtils;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.StatusBarUtil;
import com.quavatra.base.util.ThreadPool;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.common.CommData;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.db.CommDao;
import com.ixverix.read.getuser.CategoryActivity;
import com.ixverix.read.getuser.UserGetActivity;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.model.SortModel;
import com.ixverix.read.permission.PermissionsActivity;
import com.ixverix.read.permission.PermissionsChecker;
import com.ixverix.read.utils.CheckChannelUtils;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.utils.MiSettManager;
import com.ixverix.read.view.WelcomeViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class SplashActivity extends AppCompatActivity {
    protected Context mContext;
    private LinearLayout layout_2;
    private Button btnLogin, btnGoin;
    /**
     * Kept different from REQUEST_CODE (0) so onActivityResult can tell a login result from a
     * permission result.
     */
    private final int LOGIN_SPLASH_CODE = 10017;
    private RelativeLayout splashView;
    private NovLibModel novLibModel;

    /**
     * Converts shelf rows saved with a plain article id into the prefixed form. When the first
     * row's id has no underscore, it clears the table, deletes each book's cached text file under
     * Constant.PATH_TXT, prefixes the id with "miyue_", clears the last read chapter and saves the
     * row again. Example: "123".split("_") has length 1, so it becomes "miyue_123"; on the next
     * launch "miyue_123" splits into 2 parts and nothing happens.
     */
    private void createLibFile() {
        List<NovLibModel> libModels = CommDao.queryAll(NovLibModel.class);
        if (libModels != null && libModels.size() > 0) {
            // Only the first row is checked; its format decides for the whole list.
            if (libModels.get(0).articleId.split("_").length == 1) {
                // The old rows are removed first, because saving by the new prefixed key would not
                // match them and they would remain beside the new rows.
                CommDao.deleteClass(NovLibModel.class);
                Map<String, Object> keys = new HashMap<>();
                for (int i = 0; i < libModels.size(); i++) {
                    // A failed file delete is ignored so that one missing file does not stop the
                    // remaining rows from being migrated.
                    try {
                        FileUtils.deleteFile(new File(Constant.PATH_TXT + libModels.get(i).articleId));
                    } catch (Exception e) {
                    }
                    libModels.get(i).articleId = "miyue_" + libModels.get(i).articleId;
                    libModels.get(i).lastReadChapterId = "";
                    // The same map is reused, and each put replaces the single "articleid" entry,
                    // so each save matches only the current book.
                    keys.put("articleid", libModels.get(i).articleId);
                    CommDao.createOrUpdateByKeys(libModels.get(i), keys);
                }
            }
        }
    }

    /**
     * Runs after createLibFile on the same pool thread, so it reads the ids as they are after any
     * migration.
     */
    private void createLibReadPro() {
        List<NovLibModel> libModels = CommDao.queryAll(NovLibModel.class);
        if (libModels != null && libModels.size() > 0) {
            for (NovLibModel libModel : libModels) {
                MiSettManager.getInstance().refreshReadPro(libModel.articleId);
            }
        }
    }

    /**
     * Picks the book folder: "/Book/" on external storage when it is mounted, otherwise a fixed
     * internal path. mkdir makes only the last folder level and its result is not checked.
     */
    private void createMainFile() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {
            CommonData.ALBUM_PATH = Environment.getExternalStorageDirectory() + "/Book/";
        } else {
            CommonData.ALBUM_PATH = "/mnt/emmc/Book/";
        }
        File file1 = new File(CommonData.ALBUM_PATH);
        if (!file1.exists()) {
            file1.mkdir();
        }
    }

    /**
     * Delay in milliseconds between posting the routing step and running it.
     */
    private int jumpTime = 2000;//默认2s
    /**
     * Set by checkPermission or by a granted permission result; the delayed routing does nothing
     * while it is false.
     */
    private boolean isPerssionChecked = false;
    /**
     * Can be posted from initData, the enter button and requestDate. Each post schedules another
     * delayed routing step; goHome checks isFinishing before starting the home screen.
     */
    private Runnable refreshListRunnable = new Runnable() {
        @Override
        public void run() {
            //初始化文件夹
            createMainFile();
            // Database and file work is moved off the UI thread and is not waited for, so routing
            // may happen before it finishes.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    createLibFile();
                    //刷新书架中各书的阅读进度
                    createLibReadPro();
                }
            });
            // Order of checks: logged in without sex chosen goes to UserGetActivity; logged in
            // without a category goes to CategoryActivity; logged in with a category seeds the
            // shelf once and goes home; not logged in goes home.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPerssionChecked) {
                        if (UserCenter.isLogin() && !UserCenter.isSelectSex()) {
                            Intent intent = new Intent(SplashActivity.this, UserGetActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_right_out);
                            finish();
                        } else if (UserCenter.isLogin() && !UserCenter.isSelectCategory()) {
                            Intent intent = new Intent(SplashActivity.this, CategoryActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_right_out);
                            finish();
                        } else if (UserCenter.isLogin() && UserCenter.isSelectCategory()) {
                            // An empty "SELECT_CATEGORY" preference marks a logged in user whose
                            // shelf has not been seeded yet; novels for the user's "like" value
                            // are requested and saved into the shelf.
                            if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("SELECT_CATEGORY"))) {
                                KouActionUtils.getNovelsByZip(UserCenter.getCurrentUser().like, "shelves", 1, 10, "", "", new IOrmHttpCallback() {
                                    @Override
                                    public void onResponselist(List<? extends BaseOrmModel> list1) {
                                        if (list1.size() > 0) {
                                            List<NovelModel> novelModels = new ArrayList<NovelModel>();
                                            novelModels.addAll((List<NovelModel>) list1);
                                            Map<String, Object> keys = new HashMap<>();
                                            for (int i = 0; i < novelModels.size(); i++) {
                                                NovelModel model = novelModels.get(i);
                                                keys.put("articleId", model.articleid);
                                                long lastUpdatetime = System.currentTimeMillis();
                                                // Each novel is saved as a shelf row stamped with
                                                // the current time and keyed by its article id, so a
                                                // repeated id updates the row instead of adding
                                                // another.
                                                CommDao.createOrUpdateByKeys(new NovLibModel(model, lastUpdatetime), keys);
                                            }
                                        }
                                    }
                                });
                                // These values are written as soon as the request is sent, not in
                                // its callback, so this seeding branch is skipped on later
                                // launches whatever the reply held.
                                SharedPreferencesUtil.getInstance().putString("SELECT_CATEGORY", UserCenter.getCurrentUser().like);
                                SharedPreferencesUtil.getInstance().putString("sex_select", UserCenter.getCurrentUser().sex);
                                SharedPreferencesUtil.getInstance().putString("SELECT_SEX", UserCenter.getCurrentUser().birthday);
                            }
                            // Home is opened without waiting for the shelf request to finish.
                            goHome();
                        } else {
                            goHome();
                        }
                    }
                }
            }, jumpTime);
        }
    };

    /**
     * Must run after setContentView, because findViewById needs the inflated layout.
     */
    private void initHolder() {
        layout_2 = (LinearLayout) findViewById(R.id.layout);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnGoin = (Button) findViewById(R.id.btnGoin);
        splashView = (RelativeLayout) findViewById(R.id.splash_lay);
    }

    /**
     * Loads the guest user and checks permissions before choosing between the welcome pager and
     * direct routing.
     */
    private void initData() {
        UserCenter.getYkUser();
        mPermissionsChecker = new PermissionsChecker(this);
        checkPermission();
        // Without a chosen category the welcome pager and the login and enter buttons stay on
        // screen until the user acts.
        if (!UserCenter.isSelectCategory()) {
            WelcomeViewPager mWelcomeViewPager = new WelcomeViewPager(this);
            mWelcomeViewPager.setWelcomeClickListener(new WelcomeViewPager.IWelcomeClickListener() {
                @Override
                public void onWelcomeClick() {
                }
            });
            splashView.addView(mWelcomeViewPager);
            layout_2.setVisibility(View.VISIBLE);
            layout_2.setVisibility(View.VISIBLE);
        } else {
            splashView.setVisibility(View.GONE);
            layout_2.setVisibility(View.GONE);
            // With a category already chosen, the splash views are hidden and routing starts at
            // once.
            YueMinAppSDK.runOnUiThread(refreshListRunnable);
        }
    }

    private void bindListener() {
        // Login opens MsLoginActivity for a result; a RESULT_OK comes back through
        // onActivityResult and runs requestDate.
        btnLogin.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, MsLoginActivity.class);
                startActivityForResult(intent, LOGIN_SPLASH_CODE);
                SplashActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
        btnGoin.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Without a category, the user goes to UserGetActivity and this screen is not
                // finished; otherwise routing starts.
                if (!UserCenter.isSelectCategory()) {
                    Intent intent = new Intent(mContext, UserGetActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                } else {
                    YueMinAppSDK.runOnUiThread(refreshListRunnable);
                }
            }
        });
    }


    /**
     * For a user who is not logged in, routing resumes only if a category is already chosen.
     * Otherwise the splash stays on screen.
     */
    private void requestDate() {
        // A logged in user has the splash views hidden and goes to sex selection or category
        // selection when either is missing; otherwise routing starts.
        if (UserCenter.isLogin()) {
            splashView.setVisibility(View.GONE);
            layout_2.setVisibility(View.GONE);
            if (!UserCenter.isSelectSex()) {
                Intent intent = new Intent(SplashActivity.this, UserGetActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
                finish();
            } else if (!UserCenter.isSelectCategory()) {
                Intent intent = new Intent(SplashActivity.this, CategoryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
                finish();
            } else {
                YueMinAppSDK.runOnUiThread(refreshListRunnable);
            }
        } else if (UserCenter.isSelectCategory()) {
            YueMinAppSDK.runOnUiThread(refreshListRunnable);
        }
    }

    private void checkPermission() {
        if (!isFirstOpen) {
            // The two permissions requested are external storage write and phone state.
            String[] premissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            isPerssionChecked = false;
            if (mPermissionsChecker.lacksPermissions(premissions)) {
                isPerssionChecked = false;
                // isPerssionChecked stays false until onActivityResult reports back under
                // REQUEST_CODE.
                PermissionsActivity.startActivityForResult(this, REQUEST_CODE, premissions);
            } else {
                // All permissions are already held, so the delayed routing may go ahead.
                isPerssionChecked = true;
            }
        }
    }

    /**
     * Request code paired with the permission screen's results.
     */
    private static final int REQUEST_CODE = 0; // 请求码
    /**
     * Created while the activity is being built on the main thread, so the delayed routing runs on
     * the UI thread.
     */
    private Handler handler = new Handler();
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    /**
     * Fills the shared category id to name map. If the last successful fetch was less than
     * 86400000 ms (24 × 60 × 60 × 1000, one day) ago, the map is rebuilt from the list saved in
     * preferences; otherwise a fresh list is requested. Example: a fetch 10 hours ago uses the
     * saved list, one 30 hours ago triggers a request.
     */
    private void initSortMap() {
        if (CommData.sortsMap == null) {
            CommData.sortsMap = new HashMap<>();
        }
        final long currtime = System.currentTimeMillis();
        long lastRequestTime = SharedPreferencesUtil.getInstance().getLong("last_request_sort_time");
        List<SortModel> sortModels = SharedPreferencesUtil.getInstance().getObject("last_sortList", List.class);
        if (sortModels == null) {
            sortModels = new ArrayList<>();
        }
        if (currtime - lastRequestTime < 86400000) {
            CommData.sortsMap.clear();
            for (int i = 0; i < sortModels.size(); i++) {
                SortModel sortModel = sortModels.get(i);
                CommData.sortsMap.put(sortModel.sortId, sortModel.sortName);
            }
            // Id "16" is added after the saved list is loaded, so it is present whether or not
            // that list holds it.
            CommData.sortsMap.put("16", "其他");
            return;
        }
        // A final reference lets the callback refill and save the same list object.
        final List<SortModel> finalAlllist = sortModels;
        KouActionUtils.getSorts(new MyHttpCallback() {
            @Override
            public void onResponselist(List<Object> list) {
                if (list.size() > 0) {
                    CommData.sortsMap.clear();
                    finalAlllist.clear();
                    for (int i = 0; i < list.size(); i++) {
                        SortModel sortModel = (SortModel) list.get(i);
                        finalAlllist.add(sortModel);
                        CommData.sortsMap.put(sortModel.sortId, sortModel.sortName);
                    }
                    // The time saved is the moment the request started, so the one day window is
                    // counted from then.
                    SharedPreferencesUtil.getInstance().putLong("last_request_sort_time", currtime);
                    SharedPreferencesUtil.getInstance().putObject("last_sortList", finalAlllist);
                    CommData.sortsMap.put("16", "其他");
                    return;
                } else {
                    CommData.sortsMap.clear();
                    CommData.sortsMap.put("16", "其他");
                    CommData.sortsMap.put("15", "短言情");
                    CommData.sortsMap.put("14", "新媒体");
                    CommData.sortsMap.put("13", "台言");
                    CommData.sortsMap.put("12", "现言");
                    CommData.sortsMap.put("11", "历史");
                    CommData.sortsMap.put("10", "仙侠");
                    CommData.sortsMap.put("9", "悬疑");
                    CommData.sortsMap.put("8", "同人");
                    CommData.sortsMap.put("7", "青春");
                    CommData.sortsMap.put("6", "都市");
                    CommData.sortsMap.put("5", "总裁");
                    CommData.sortsMap.put("4", "古言");
                    CommData.sortsMap.put("3", "玄幻");
                    CommData.sortsMap.put("2", "幻言");
                    CommData.sortsMap.put("1", "穿越");
                }
            }
        });
    }

    private void goHome() {
        // Guards against a second routing post opening home again after the splash has already
        // finished.
        if (!isFinishing()) {
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            startActivity(intent);
            SplashActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal on the permission screen closes the splash; a grant marks permissions checked
        // and resumes routing.
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        } else if (requestCode == LOGIN_SPLASH_CODE && resultCode == Activity.RESULT_OK) {
            requestDate();
        } else if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
            isPerssionChecked = true;
            requestDate();
        }
    }

    /**
     * onCreate sets this to false before initData, so checkPermission runs its check on each
     * creation.
     */
    private boolean isFirstOpen = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses return false without calling super.onKeyDown, so the default back handling
        // in that method does not run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which is why the window
        // setup comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.hide();
        }
        mContext = this;
        setContentView(getLayoutId());
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(com.quavatra.base.R.color.white), true);
        StatusBarUtil.setStatusBarLightMode(getWindow());
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        //获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Display size and density are saved globally for other screens to read.
        CommonData.screenWidth = dm.widthPixels;
        CommonData.screenHeight = dm.heightPixels;
        CommonData.screenDesiny = dm.density;
        initSigner();
        // A WebView is created only to read its default user agent string; this needs the UI
        // thread, which onCreate runs on.
        CommonData.userAgent = new WebView(this).getSettings().getUserAgentString();
        isFirstOpen = false;
        // initHolder must come before initData and bindListener, since both use the bound views.
        initHolder();
        initData();
        bindListener();
        CheckChannelUtils.getVipAct1();
        SharedPreferencesUtil.getInstance().getString("first_welcome_version");

        // 加载所有分类并缓存
        initSortMap();
    }


    private int getLayoutId() {
        return R.layout.activity_splash;
    }


    /**
     * Looks up this app's info with metadata; a missing package only prints the stack trace.
     */
    private void initSigner() {
        try {
            PackageManager pm = getPackageManager();
            String packageName = getPackageName();
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
