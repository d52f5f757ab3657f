/*
 * Hosts the novel reading screen: it works out which book and chapter to open from the launching
 * intent, loads the chapter list from the local cache or from the network in pages of 100, and
 * hands chapters to a page-turning widget chosen by the saved flip style. The widget reports taps,
 * page turns and chapter changes back through ReadListener, which drives the menu bars, the
 * paywall check in ispay, chapter prefetching, further list loading and native ads. The settings
 * panels change font size, brightness, day or night mode, theme and bookmarks, and persist them
 * through SettingManager, SharedPreferencesUtil and MiSettManager. Two timers run while the screen
 * is in the foreground: one totals today's reading time and one offers a rest reminder; onPause,
 * finish, backPressed and onDestroy each fold the elapsed time into the stored total and cancel
 * both. Leaving with back saves reading progress to the bookshelf, or asks whether to add the book
 * to it.
 */
package com.book.novel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.jy.JImage;
import com.android.jy.NativeAdItem;
import com.androidquery.callback.AQuery2;
import com.book.novel.R;
import com.book.novel.RhythmApp;
import com.book.novel.adapter.BookMarkAdapter;
import com.book.novel.adapter.ReadThemeAdapter;
import com.book.novel.adapter.TocListAdapter;
import com.book.novel.common.UserCenter;
import com.book.novel.db.CommDao;
import com.book.novel.model.ChapterModel;
import com.book.novel.model.MissUser;
import com.book.novel.model.NovLibModel;
import com.book.novel.model.NovelModel;
import com.book.novel.model.OrderModel;
import com.book.novel.net.BookServer;
import com.book.novel.utils.AdHelpers;
import com.book.novel.utils.DateUtils;
import com.book.novel.utils.KouActionUtils;
import com.book.novel.utils.LogUtils;
import com.book.novel.utils.MiSettManager;
import com.book.novel.utils.MyHuoUrlUtils;
import com.book.novel.utils.ScreenUtils;
import com.book.novel.utils.StatusBarCompat;
import com.book.novel.utils.ToastUtils;
import com.book.novel.view.ConfirmDialog;
import com.book.novel.view.RemindRelaxDialog;
import com.book.novel.view.readview.BaseReadView;
import com.book.novel.view.readview.NoAimWidget;
import com.book.novel.view.readview.OnReadStateChangeListener;
import com.book.novel.view.readview.OverlappedWidget;
import com.book.novel.view.readview.PageWidget;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SettingManager;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.manager.ThemeManager;
import com.quavatra.base.manager.support.BookMark;
import com.quavatra.base.manager.support.ReadTheme;
import com.quavatra.base.share.PopWindowsHelp;
import com.quavatra.base.share.QQShareHelper;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.util.StatusBarUtil;
import com.quavatra.base.util.ToastTool;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReadActivity extends BaseNoSwipActivity {
    /**
     * Intent extra key for the book to open; initData accepts either a NovLibModel (a bookshelf
     * row) or a NovelModel, which it copies into novLibModel.
     */
    public static final String BASEORM_MODEL = "baseorm_model";//主页面传过来的model 可以是NovLibModel和NovelModel
    /**
     * Intent extra key for the chapter to open; when it is empty, initData falls back to the first
     * chapter in the list.
     */
    public static final String CHAPTER_ID = "ChapterId";
    private String articleId;
    private TocListAdapter mTocListAdapter;
    private BookMarkAdapter mMarkAdapter;
    private ListPopupWindow mTocListPopupWindow;
    private ListView mLvMark;
    /**
     * Raw model from the intent; the click handler on mTvInfo also checks its concrete type to
     * decide whether to open the info screen or just close.
     */
    private BaseOrmModel obj; // 本地库或者主页传入
    private BaseReadView mPageWidget;
    /**
     * Tracks whether the top and bottom bars are shown, so that a center tap on the page toggles
     * them.
     */
    private boolean isShowBar = false;

    private String chapterId;
    private String chapterName = "";
    private int statusBarColor = 0;
    private View statusBarView = null;
    /**
     * Guard for showChapterRead so that the page widget is started only once per selection; the
     * table-of-contents click resets it to allow a new jump.
     */
    private boolean startRead = false;
    /**
     * Request code field; onActivityResult below matches literal codes instead of this one.
     */
    private int SETTINGS_REQUEST_CODE = 0x1;

    private MissUser missuser = new MissUser();
    /**
     * Reader theme index; -1 until initData reads the saved theme, and changedMode overwrites it
     * when the user picks a theme or toggles night mode.
     */
    private int curTheme = -1;
    private TextView mTvBookReadToc, mTvBookReadTocTitle, mTvBookReadMode;

    private LinearLayout llbottom, lltop, rlReadAaSet, rlReadMark;


    private CheckBox cbAutoBrightness;
    private ImageView mIvBrightnessMinus, mIvBrightnessPlus;
    private TextView mTvFontsizeMinus, mTvFontsizePlus, mTvInfo, mTvBookReadDownload;


    private GridView gvTheme;
    private ReadThemeAdapter gvAdapter;


    private TextView mTvAddMark, mTvClear;
    private SeekBar seekbarFontSize, seekbarLightness;


    private List<BookMark> mMarkList;
    /**
     * Formats the clock text the Receiver pushes into the page widget, for example 21:05.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    private int page = 0;
    private boolean isLoadMore = false;
    /**
     * Number of chapters asked for per network request in initNetChapter.
     */
    private final int pageSize = 100;
    /**
     * Highest chapter order loaded so far; onChapterChanged loads more chapters once reading comes
     * within 5 chapters of it, and onPageChanged also overwrites it with the current chapter's
     * order.
     */
    private int lastChapterOrder = 0;
    private NovLibModel novLibModel = new NovLibModel();
    /**
     * True while the pay overlay is showing; volume-key page turns are ignored during that time,
     * and disspopu finishes the activity if it is still true when called.
     */
    private Boolean getRead = false;
    private CheckBox cbVolume;
    private int currentPage = 0;
    private LinearLayout poPayPup;
    /**
     * Chapter last checked by ispay; onPageChanged loads in-page ads only after it has been set.
     */
    private ChapterModel chapterModel;
    private OrderModel oreder;
    /**
     * Chapters in 1-based order; chapter n sits at index n - 1, which is how the bookmark,
     * table-of-contents and page-change code index into it.
     */
    private List<ChapterModel> mChapterList = new ArrayList<>();
    /**
     * Current chapter as a 1-based chapter order, not a list index.
     */
    private int currentChapter = 0;
    private RelativeLayout layoutreadAd, banlayout;
    private FrameLayout flReadWidget;
    /**
     * Set after the user leaves for the VIP, login or share flow from the pay overlay, so that
     * onResume runs ispay again for the current chapter.
     */
    private boolean ischanged = false;
    private AQuery2 mAQuery;


    /**
     * Rest-reminder state: 1 while a reminder dialog is up, -1 after it is dismissed;
     * initRemindRelax shows no new dialog while it is 1.
     */
    private int flag = 0;
    private List<ReadTheme> themes;

    private RemindRelaxDialog remindRelaxDialog;
    private Timer timer;
    /**
     * Milliseconds read today before the current session started, stored under the key
     * "norm_read".
     */
    private Long Readtime;
    /**
     * Wall-clock start of the current timing session; elapsed time is measured from here and added
     * to Readtime.
     */
    private Long time;
    private Timer readtimer;
    /**
     * Day stamp in yyyyMMdd form of the day Readtime belongs to; a new day resets the total.
     */
    private String ReadFirstTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read;

    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarLightMode(getWindow());

        // statusBarColor picks the status bar tint: 0 uses the reader menu background color, -1
        // adds no tint view, and any other value is used as the color.
        if (statusBarColor == 0) {
            int color = ContextCompat.getColor(ReadActivity.this, R.color.reader_menu_bg_color);
            statusBarView = StatusBarCompat.compat(ReadActivity.this, color);
        } else {
            if (statusBarColor != -1) {
                statusBarView = StatusBarCompat.compat(ReadActivity.this, statusBarColor);
            }
        }

        // Full-screen mode hides the system status bar while reading.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        gvTheme = (GridView) findViewById(R.id.gvTheme);
        mTvBookReadMode = (TextView) findViewById(R.id.tvBookReadMode);
        mTvFontsizeMinus = (TextView) findViewById(R.id.tvFontsizeMinus);
        mTvFontsizePlus = (TextView) findViewById(R.id.tvFontsizePlus);
        mIvBrightnessMinus = (ImageView) findViewById(R.id.ivBrightnessMinus);
        mIvBrightnessPlus = (ImageView) findViewById(R.id.ivBrightnessPlus);
        mTvBookReadToc = (TextView) findViewById(R.id.tvBookReadToc);
        mTvBookReadDownload = (TextView) findViewById(R.id.tvBookReadDownload);
        // The download entry is always hidden, and its click handler below is empty.
        mTvBookReadDownload.setVisibility(View.GONE);
        mTvBookReadTocTitle = (TextView) findViewById(R.id.tvBookReadTocTitle);
        mTvInfo = (TextView) findViewById(R.id.tvInfo);
        rlReadAaSet = (LinearLayout) findViewById(R.id.rlReadAaSet);
        rlReadMark = (LinearLayout) findViewById(R.id.rlReadMark);
        layoutreadAd = (RelativeLayout) findViewById(R.id.layoutreadAd);
        flReadWidget = (FrameLayout) findViewById(R.id.flReadWidget);
        lltop = (LinearLayout) findViewById(R.id.llBookReadTop);
        llbottom = (LinearLayout) findViewById(R.id.llBookReadBottom);


        cbVolume = (CheckBox) findViewById(R.id.cbVolume);
        cbVolume.setChecked(SettingManager.getInstance().isVolumeFlipEnable());
        cbVolume.setOnCheckedChangeListener(new ChechBoxChangeListener());//音量键翻页点击

        cbAutoBrightness = (CheckBox) findViewById(R.id.cbAutoBrightness);//自动聊亮度
        cbAutoBrightness.setChecked(SettingManager.getInstance().isAutoBrightness());//初始化的时候，进行判断
        cbAutoBrightness.setOnCheckedChangeListener(new ChechBoxChangeListener());//里面进行操作

        seekbarLightness = (SeekBar) findViewById(R.id.seekbarLightness);//亮度进度条
        seekbarFontSize = (SeekBar) findViewById(R.id.seekbarFontSize);//字号进度条
        seekbarFontSize.setMax(10);
        // Maps the saved font size to the 0..10 seek bar with progress = (dp - 12) / 1.7, the
        // inverse of calcFontSize; for example 20 dp gives (20 - 12) / 1.7 = 4.7, truncated to 4.
        int progress = (int) ((ScreenUtils.pxToDpInt(SettingManager.getInstance().getReadFontSize()) - 12) / 1.7f);
        seekbarFontSize.setProgress(progress);//初始化
        seekbarFontSize.setOnSeekBarChangeListener(new SeekBarChangeListener());//左右拖动改变字号


        seekbarLightness.setMax(100);
        seekbarLightness.setOnSeekBarChangeListener(new SeekBarChangeListener());
        seekbarLightness.setProgress(ScreenUtils.getScreenBrightness());//初始化

        mTvAddMark = (TextView) findViewById(R.id.tvAddMark);//加书签
        mTvClear = (TextView) findViewById(R.id.tvClear);//清空

        // Loads the theme list for the grid and keeps it in themes, because the grid click handler
        // treats the last entry as night mode.
        gvAdapter = new ReadThemeAdapter(ReadActivity.this, themes = ThemeManager.getReaderThemeData(curTheme), curTheme);//初始化样式
        gvTheme.setAdapter(gvAdapter);
        mLvMark = (ListView) findViewById(R.id.lvMark);

        // Starts with every bar and panel hidden so the page is shown in full.
        hindBar();

        // Starts today's reading-time tracking; onResume also calls this, and its counting is done
        // only for logged-in users.
        initTimer();
        if (SharedPreferencesUtil.getInstance().getBoolean("isRemindRelax", false)) {
            initRemindRelax();
        }
        // Counts how many times the reader has been opened, stored under "alreadyReadNovel".
        int readCount = 1 + SharedPreferencesUtil.getInstance().getInt("alreadyReadNovel", 0);//已阅读小说次数
        SharedPreferencesUtil.getInstance().putInt("alreadyReadNovel", readCount);
        poPayPup = (LinearLayout) findViewById(R.id.chappaypop);

        // The pay overlay stays hidden until ispay decides to show it.
        poPayPup.setVisibility(View.GONE);

        boolean night = SharedPreferencesUtil.getInstance().getBoolean("isNight");
        // The mode button shows the opposite of the current mode: in night mode it offers day
        // mode, and in day mode it offers night mode.
        mTvBookReadMode.setText(getString(night ?
                R.string.book_read_mode_day_manual_setting :
                R.string.book_read_mode_night_manual_setting));//判断文本内容
        Drawable drawable = ContextCompat.getDrawable(this, night ? R.drawable.ic_menu_mode_day_manual :
                R.drawable.ic_menu_mode_night_manual);
        // setCompoundDrawables needs explicit bounds, so the icon gets its own minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvBookReadMode.setCompoundDrawables(null, drawable, null, null);


    }

    @Override
    protected void initData() {
        // Clears the video reward timestamp, so a 5-minute ad-free reward never carries over into
        // a new reading session.
        SharedPreferencesUtil.getInstance().putString("video_Data", "");
        missuser = UserCenter.getCurrentUser();
        curTheme = SettingManager.getInstance().getReadTheme();
        // The theme has to be set before initPagerWidget adds the page widget to flReadWidget.
        ThemeManager.setReaderTheme(curTheme, flReadWidget);
        chapterId = (String) getIntent().getStringExtra(CHAPTER_ID);
        obj = (BaseOrmModel) getIntent().getSerializableExtra(BASEORM_MODEL);
        // Without a book model there is nothing to read, so the activity closes; execution still
        // goes on to the lines below.
        if (obj != null) {
            if (obj instanceof NovLibModel) {
                novLibModel = (NovLibModel) obj;
                articleId = novLibModel.articleId;
            } else {
                // A NovelModel is copied field by field into novLibModel, so that later code (the
                // widget title, saving to the bookshelf) can work with a single type.
                articleId = ((NovelModel) obj).articleid;
                novLibModel.articleId = articleId;
                novLibModel.cover = ((NovelModel) obj).cover;
                novLibModel.articleName = ((NovelModel) obj).articlename;
                novLibModel.field1 = ((NovelModel) obj).wordCount + "";
                novLibModel.field2 = ((NovelModel) obj).field2;
                novLibModel.field3 = ((NovelModel) obj).field3;
                novLibModel.field4 = ((NovelModel) obj).field4;
                novLibModel.field5 = ((NovelModel) obj).field5;
            }
            mTvBookReadTocTitle.setText(novLibModel.articleName);
        } else {
            finish();
        }
        initPagerWidget();
        int percent = 0;
        BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            percent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        mPageWidget.setBattery(percent);
        if (!TextUtils.isEmpty(chapterId)) {
            // With an explicit chapter, the widget counts as prepared, so showChapterRead jumps
            // straight to that chapter instead of restoring the saved reading progress.
            mPageWidget.isPrepared = true;
        }

        // The chapter list cached by MiSettManager is used first; the network is asked only when
        // the cache is empty.
        List<ChapterModel> bookChapters = MiSettManager.getInstance().getBookChapters(articleId);
        if (bookChapters != null && bookChapters.size() > 0) {
            for (int i = 0; i < bookChapters.size(); i++) {
                ChapterModel model = bookChapters.get(i);
                // With no chapter given, the first cached chapter is chosen; later matches set
                // currentChapter and chapterName from its order and name.
                if (i == 0 && TextUtils.isEmpty(chapterId)) {
                    chapterId = model.chapterId;
                }
                if (chapterId.equals(model.chapterId)) {
                    currentChapter = model.chapterorder;
                    chapterName = model.chapterName;
                }
            }

            // A cached list allows further paging when the table of contents is scrolled to its
            // end or reading nears lastChapterOrder.
            isLoadMore = true;
            // Raises lastChapterOrder to the last cached chapter's order, for example 100 when the
            // cache holds chapters 1 to 100.
            if (bookChapters.get(bookChapters.size() - 1).chapterorder > lastChapterOrder) {
                lastChapterOrder = bookChapters.get(bookChapters.size() - 1).chapterorder;
            }

            showBookToc(bookChapters);
        } else {
            // The first network page is shown directly, because isShow is true.
            initNetChapter(true);
        }

        MyHuoUrlUtils.addHitNum(articleId);

        // The banner callback resizes the page widget: 60 dp less than the screen height while the
        // banner shows, and the full height once it is dismissed.
        AdHelpers.getInstance().showReadBanner1(layoutreadAd, new AdHelpers.IAdCallback() {
            @Override
            public void onAdCallback(String code, String msg, int param) {
                String video_Data = SharedPreferencesUtil.getInstance().getString("video_Data");
                if (!TextUtils.isEmpty(video_Data)) {
                    long l = Long.parseLong(video_Data);
                    // Within 5 minutes (300000 ms) after a completed video ad, the banner is kept
                    // hidden whatever the ad reports; the check for a positive difference rejects
                    // timestamps in the future.
                    if (System.currentTimeMillis() - l < 5 * 60 * 1000 && System.currentTimeMillis() - l > 0) {
                        layoutreadAd.setVisibility(View.GONE);
                        if (mPageWidget == null) return;
                        mPageWidget.resetHeight(ScreenUtils.getScreenHeight());
                        return;
                    }
                }
                if ("onADShow".equals(msg)) {
                    layoutreadAd.setVisibility(View.VISIBLE);
                    if (mPageWidget == null) return;
                    mPageWidget.resetHeight(ScreenUtils.getScreenHeight() - DisplayUtil.dip2px(60));
                } else if ("onAdDismissed".equals(msg)) {
                    layoutreadAd.setVisibility(View.GONE);
                    if (mPageWidget == null) return;
                    mPageWidget.resetHeight(ScreenUtils.getScreenHeight());
                }
            }
        });
    }

    @Override
    protected void initListener() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        mTvInfo.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Only bookshelf models open the info screen; it first looks up the book's full
                // NovelModel by article id and opens the info screen with request code 1001.
                if (obj instanceof NovLibModel) {
                    KouActionUtils.getNovelsByZip("search", 1, 5, "", articleId, new IOrmHttpCallback() {
                        @Override
                        public void onResponselist(List<? extends BaseOrmModel> model) {
                            // An empty search result leaves the screen as it is.
                            if (model.size() > 0) {
                                List<NovelModel> modelList = new ArrayList<NovelModel>();
                                modelList.addAll((List<? extends NovelModel>) model);

                                Intent intent = new Intent(mContext, NovelInfoActivity.class);
                                intent.putExtra("article", modelList.get(0));
                                startActivityForResult(intent, 1001);
                            }
                        }
                    });
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.tvBookReadSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings and bookmark buttons only respond while the bottom bar is visible,
                // and each one hides the other panel when it opens.
                if (isViewVisible(llbottom)) {
                    // Asks for system-settings write permission when it is missing; the brightness
                    // controls are enabled only when the permission is already granted.
                    getPromession();
                    boolean isP = isPromession();
                    if (isP) {
                        setSeekBarClickable(1);
                    } else {
                        setSeekBarClickable(0);
                    }

                    if (isViewVisible(rlReadAaSet)) {
                        hideViews(rlReadAaSet);
                    } else {
                        showViews(rlReadAaSet);
                        hideViews(rlReadMark);

                    }
                }

            }
        });

        findViewById(R.id.tvBookMark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isViewVisible(llbottom)) {
                    if (isViewVisible(rlReadMark)) {
                        hideViews(rlReadMark);
                    } else {
                        hideViews(rlReadAaSet);
                        // The bookmark list is reloaded from storage each time the panel opens.
                        updateMark();
                        showViews(rlReadMark);
                    }
                }
            }
        });

        mTvBookReadToc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The table-of-contents popup is built lazily on first use, so it picks up the
                // chapter list loaded by then.
                if (mTocListPopupWindow == null) {
                    initTocList();
                }
                mTocListPopupWindow.show();
                // Scrolls the list near the current chapter: chapters before 10 show the top,
                // chapters within the last 10 show the end, and otherwise the list starts 6
                // entries above; for example chapter 50 of 100 selects index 44.
                if (currentChapter < 10) {
                    mTocListPopupWindow.setSelection(0);
                } else {
                    if (currentChapter > mChapterList.size() - 10) {
                        mTocListPopupWindow.setSelection(mChapterList.size() - 1);
                    } else {
                        mTocListPopupWindow.setSelection(currentChapter - 6);
                    }
                }
                // The scroll listener is set again on each open; it records the last visible item
                // and the total count so that reaching the end triggers loading.
                mTocListPopupWindow.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        lastItem = firstVisibleItem + visibleItemCount;
                        totalItem = totalItemCount;
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Loading more happens only when the list comes to rest at its last item
                        // and no request is pending (isLoadMore is false while one runs).
                        if (lastItem == totalItem && scrollState == SCROLL_STATE_IDLE) {
                            if (isLoadMore) {
                                initNetChapter(false);
                            }
                        }
                    }
                });
            }
        });

        mIvBrightnessMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int bright = SettingManager.getInstance().getReadBrightness();
                // Steps brightness down by 2 on the 0..100 scale, and only while automatic
                // brightness is off and the level is above 5; for example 40 becomes 38.
                if (bright > 5 && !SettingManager.getInstance()
                        .isAutoBrightness()) {
                    int value = bright - 2;
                    seekbarLightness.setProgress(value);
                    ScreenUtils.saveScreenBrightnessInt100(value, ReadActivity.this);
                }
            }
        });

        mIvBrightnessPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int bright = SettingManager.getInstance().getReadBrightness();
                // Steps brightness up by 2 with no upper check here; the seek bar itself holds its
                // progress at its maximum of 100.
                if (!SettingManager.getInstance().isAutoBrightness()) {
                    int value = bright + 2;
                    seekbarLightness.setProgress(value);
                    ScreenUtils.saveScreenBrightnessInt100(value, ReadActivity.this);
                }
            }
        });

        mTvFontsizeMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calcFontSize ignores results outside 0..10, so the buttons stop at the ends of
                // the scale.
                calcFontSize(seekbarFontSize.getProgress() - 1);
            }
        });

        mTvFontsizePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calcFontSize(seekbarFontSize.getProgress() + 1);
            }
        });

        mTvBookReadMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideViews(rlReadAaSet, rlReadMark);
                // Switches to the opposite of the stored night flag; -1 keeps the saved theme.
                boolean daymode = !SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
                changedMode(daymode, -1);
            }
        });
        mTvBookReadDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        gvTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last grid entry means night mode; any other position is a day theme with
                // that index.
                changedMode((themes.size() - 1 <= position) ? true : false, position);
            }
        });

        mTvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog();
                Bundle args = new Bundle();
                args.putString("info", "您确定要删除全部书签吗？");
                dialog.setArguments(args);
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void confirm() {
                        // After the user confirms, every bookmark of this book is removed from
                        // storage and the visible list is reloaded.
                        MiSettManager.getInstance().clearBookMarks(articleId);
                        updateMark();
                    }
                });
                dialog.show(getFragmentManager(), "ConfirmDialog");
            }
        });

        mTvAddMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getReadPos returns chapter, start position and end position in that order; the
                // chapter is 1-based, so the title comes from index chapter - 1 only when it is in
                // range.
                int[] pos = mPageWidget.getReadPos();
                BookMark mark = new BookMark();
                mark.chapter = pos[0];
                mark.startPos = pos[1];
                mark.endPos = pos[2];
                if (mark.chapter >= 1 && mark.chapter <= mChapterList.size()) {
                    mark.title = mChapterList.get(mark.chapter - 1).chapterName;
                }
                mark.desc = mPageWidget.getHeadLine();
                // addBookMark returns false for a bookmark it already holds, which is reported as
                // already existing.
                if (MiSettManager.getInstance().addBookMark(articleId, mark)) {
                    ToastUtils.showSingleToast("添加书签成功");
                    updateMark();
                } else {
                    ToastUtils.showSingleToast("书签已存在");
                }
            }
        });
    }

    @Override
    public void finish() {
        // The cleanup runs after super.finish(); because backPressed does the same cleanup and
        // then calls finish on some paths, the null checks keep the timers from being handled
        // twice.
        super.finish();
        if (timer != null) {
            timer.cancel();
            if (remindRelaxDialog != null) {
                remindRelaxDialog.dismiss();
                remindRelaxDialog = null;
            }
            timer = null;
        }
        if (readtimer != null) {
            // Adds this session's elapsed time to the stored daily total; for example 10 minutes
            // already stored plus 4 minutes read gives 14 minutes.
            Readtime = System.currentTimeMillis() - time + Readtime;
            SharedPreferencesUtil.getInstance().putLong("norm_read", Readtime);
            readtimer.cancel();
            readtimer = null;
        }
    }

    /**
     * Decides, for a 1-based chapter order, whether the pay overlay should show; it runs only when
     * "check_info" is set, and every branch that does not show the overlay calls disspopu.
     */
    public void ispay(int chapterorder) {
        missuser = UserCenter.getCurrentUser();
        // Clamps the order into 1..size, so that index chapterorder - 1 stays inside the list; for
        // example 120 with 100 chapters becomes 100, and 0 becomes 1.
        if (chapterorder > mChapterList.size()) {
            chapterorder = mChapterList.size();
        }
        if (chapterorder <= 1) {
            chapterorder = 1;
        }
        chapterModel = mChapterList.get(chapterorder - 1);
        String userfree = SharedPreferencesUtil.getInstance().getString("check_info");
        String praise = SharedPreferencesUtil.getInstance().getString("app_praise");
        String appDate = SharedPreferencesUtil.getInstance().getString("first_load_app");
        if (!TextUtils.isEmpty(userfree)) {
            //好评检测
            if (chapterorder <= 25 && chapterorder >= 20) {
                // The rating prompt appears while reading chapters 20 to 25, once more than one
                // day has passed since the first launch and no rating has been recorded.
                int tian = DateUtils.getGapCount(DateUtils.longToDate(Long.parseLong(appDate)),
                        DateUtils.longToDate(System.currentTimeMillis()));
                if (tian > 1 && !("true".equals(praise))) {
                    BookUtil.showPraiseDialog(mContext);
                }
            }

            //付费检测
            if (!"0".equals(chapterModel.saleprice)) {
                // Charged chapters show the overlay only when order % 25 == 2, that is on chapters
                // 2, 27, 52 and so on.
                if (chapterorder % 25 == 2) {
                    // Sets up the overlay's buttons and banner before the decision, so that they
                    // are ready whether or not the overlay is shown.
                    handleLogic();
                    String videoData = SharedPreferencesUtil.getInstance().getString("video_Data");
                    if (!TextUtils.isEmpty(videoData)) {
                        long l = Long.parseLong(videoData);
                        // A video ad completed less than 5 minutes ago skips the paywall entirely.
                        if (System.currentTimeMillis() - l < 5 * 60 * 1000 && System.currentTimeMillis() - l > 0) {
                            getRead = false;
                            disspopu();
                            return;
                        }
                    }
                    // The default of 8 days means no share has been recorded, which counts as more
                    // than 7 days ago.
                    int tian = 8;
                    String shareData = SharedPreferencesUtil.getInstance().getString("Share_Data2");
                    if (!TextUtils.isEmpty(shareData)) {
                        tian = DateUtils.getGapCount(DateUtils.longToDate(Long.parseLong(shareData)),
                                DateUtils.longToDate(System.currentTimeMillis()));
                    }
                    // The overlay is shown only to non-VIP users whose first share was more than 7
                    // days ago or never happened; a share within the last 7 days lets them read
                    // on.
                    if (tian > 7 && !"1".equals(missuser.isVip)) {
                        showpayDialog();
                    } else {
                        getRead = false;
                        disspopu();
                    }
                } else {
                    getRead = false;
                    disspopu();
                }
            } else {
                getRead = false;
                disspopu();
            }
        }
    }

    private void handleLogic() {
        // The empty click handler makes the overlay consume taps, so they do not reach the page
        // underneath.
        poPayPup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView btnpay = (TextView) findViewById(R.id.btn_pay_chap);
        TextView share = (TextView) findViewById(R.id.btn_share);
        RelativeLayout dian = (RelativeLayout) findViewById(R.id.lay_dian_num);
        banlayout = (RelativeLayout) findViewById(R.id.read_ban);
        AdHelpers.getInstance().showReadBanner(banlayout);
        btnpay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnpay.getPaint().setAntiAlias(true);
        // The pay button is hidden for 2 seconds (2000 ms) and then made visible.
        btnpay.setVisibility(View.INVISIBLE);
        btnpay.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnpay.setVisibility(View.VISIBLE);
            }
        }, 2000);


        String sychannel = SharedPreferencesUtil.getInstance().getString("sy_channel");
        String videoData = SharedPreferencesUtil.getInstance().getString("video_Data");
        String date = null;
        // With a channel value present and no video reward yet, the share button is turned into a
        // video-ad offer; its tag, "video" or null, chooses the click path below.
        if (!TextUtils.isEmpty(sychannel) && TextUtils.isEmpty(videoData)) {
            share.setText("看完整视频赠送免广告特权(注意音量哦)");
            date = "video";
        }
        share.setTag(date);

        String get = SharedPreferencesUtil.getInstance().getString("Share_Data2");
        // Once a share date is stored, the share button is hidden for good.
        if (!TextUtils.isEmpty(get)) {
            share.setVisibility(View.GONE);
        }

        String check_info = SharedPreferencesUtil.getInstance().getString("check_info");
        String vip_channel = SharedPreferencesUtil.getInstance().getString("vip_channel");
        // The VIP entry is shown only when both "check_info" and "vip_channel" are set; without
        // "check_info" its visibility is left as it is.
        if (!TextUtils.isEmpty(check_info)) {

            if (!TextUtils.isEmpty(vip_channel)) {
                showViews(dian);
            } else {
                hideViews(dian);
            }
        }
        dian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                if (UserCenter.isLogin()) {
                    intent = new Intent(mContext, ActionVipActivity.class);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                }
                startActivity(intent);
                // Makes onResume run ispay again after returning from the VIP or login screen.
                ischanged = true;
            }
        });

        btnpay.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Clearing getRead first means disspopu only hides the overlay and does not close
                // the reader.
                getRead = false;
                disspopu();
            }
        });

        share.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Video path: any ad callback dismisses the overlay, but only a message containing
                // "onVideoComplete" hides the banner and stores the timestamp that grants 5
                // ad-free minutes.
                if (share.getTag() != null && "video".equals(share.getTag().toString())) {
                    AdHelpers.getInstance().showVideoAd(mContext, new AdHelpers.IAdCallback() {
                        @Override
                        public void onAdCallback(String code, String msg, int param) {
                            getRead = false;
                            disspopu();
                            if (!TextUtils.isEmpty(msg) && msg.contains("onVideoComplete")) {
                                ToastTool.showToast("观看视频完成，奖励5分钟免广告特权，仅限本次有效!");
                                layoutreadAd.setVisibility(View.GONE);
                                if (mPageWidget != null) {
                                    mPageWidget.resetHeight(ScreenUtils.getScreenHeight());
                                }
                                SharedPreferencesUtil.getInstance().putString("video_Data", System.currentTimeMillis() + "");
                            }
                        }
                    });
                    return;
                }
                PopWindowsHelp.popSharePanelRead(mContext, new int[]{1, 2, 3, 4},
                        "http://a.app.qq.com/o/simple.jsp?pkgname=com.book.novel",
                        getResources().getString(R.string.app_name), "海量免费言情小说，真正免费，不玩虚的，一起来吧!",
                        "http://static.example/appicon/icon_novel.png", new QQShareHelper.ITencentCallBack() {
                            @Override
                            public void onCallback(Object obj) {
                                if (UserCenter.isLogin()) {
                                    String ziped = SharedPreferencesUtil.getInstance().getString("Share_Data");
                                    // 每天分享奖励一次
                                    if (TextUtils.isEmpty(ziped) || !DateUtils.getToday().equals(ziped)) {
                                        MyHuoUrlUtils.normalShare(UserCenter.getCurrentUser().userName, new IHttpCallback() {
                                            @Override
                                            public void onResponse(Object input) {
                                                SharedPreferencesUtil.getInstance().putString("Share_Data", DateUtils.getToday());
                                            }
                                        });
                                    }
                                }
                                // "Share_Data2" records only the first share day; ispay compares
                                // against it when deciding on the 7-day pay exemption.
                                if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("Share_Data2"))) {
                                    SharedPreferencesUtil.getInstance().putString("Share_Data2", DateUtils.getToday());
                                }
                            }
                        });
                ischanged = true;
            }
        });

    }

    private void showpayDialog() {
        // Marks the overlay as active, which blocks volume-key page turns, and resumes its banner.
        getRead = true;
        poPayPup.setVisibility(View.VISIBLE);
        AdHelpers.getInstance().onResume(banlayout);
    }

    private void disspopu() {
        poPayPup.setVisibility(View.GONE);
        AdHelpers.getInstance().onDestroy();
        // Finishes the reader only when getRead is still true at the time of the call.
        if (getRead) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1001 is the book info screen opened from mTvInfo; a RESULT_OK from it closes the reader
        // as well.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else if (requestCode == 10103 || requestCode == 10104) {
            // These two request codes come back from the share SDK and are forwarded to
            // QQShareHelper.
            QQShareHelper.onActivityResult(intent);
        }
    }

    private void backPressed() {
        // Looks up the book on the bookshelf by article id; a hit means the progress is saved, and
        // a miss means the user is asked whether to add the book.
        Map condition = getCondition();
        List mList = CommDao.query(condition, NovLibModel.class);
        if (mList != null && mList.size() > 0) { // 在书架
            novLibModel = (NovLibModel) mList.get(0);
            if (!TextUtils.isEmpty(chapterId)) {
                // getReadProgress returns the saved position with the chapter first; that chapter
                // is stored as bookMarks.
                int[] position = MiSettManager.getInstance().getReadProgress(articleId);
                novLibModel.lastReadChapterId = chapterId;
                novLibModel.lastReadChapter = chapterName;
                novLibModel.bookMarks = position[0];
                novLibModel.lastTime = System.currentTimeMillis();
                // Saves the progress at once, then saves again when the search returns, so that
                // the row also gets the book's latest chapter name.
                KouActionUtils.getNovelsByZip("search", 1, 2, "", articleId,
                        new IOrmHttpCallback() {

                            @Override
                            public void onResponselist(List<? extends BaseOrmModel> mList) {
                                if (mList != null && mList.size() > 0) {
                                    NovelModel novel = (NovelModel) mList.get(0);
                                    novLibModel.lastupadtechap = novel.lastupdateChapter;
                                    CommDao.createOrUpdateByKeys(novLibModel, condition);

                                }
                            }

                        });
                // Resets "last_request_time2" to 0 before saving the row.
                SharedPreferencesUtil.getInstance().putLong("last_request_time2", 0);
                CommDao.createOrUpdateByKeys(novLibModel, condition);
            }
            finish();
            overridePendingTransition(R.anim.activity_fade_out, R.anim.close_right_out);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("添书");
            builder.setMessage("是否将本书加入书架");
            builder.setPositiveButton("加入书架", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int[] position = MiSettManager.getInstance().getReadProgress(articleId);
                    novLibModel.lastTime = System.currentTimeMillis();
                    novLibModel.articleId = articleId;
                    novLibModel.bookMarks = position[0];
                    novLibModel.lastReadChapter = chapterName;
                    novLibModel.lastReadChapterId = chapterId;
                    // The first-add reward request is sent only for a logged-in user who has never
                    // had it succeed; "first_add_lib" is written only on a "success!" reply.
                    if (UserCenter.isLogin() && TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("first_add_lib"))) {
                        MyHuoUrlUtils.firstBookshelf(UserCenter.getCurrentUser().userName, new IHttpCallback() {
                            @Override
                            public void onResponse(Object input) {
                                if (input.toString().equals("success!")) {
                                    SharedPreferencesUtil.getInstance().putString("first_add_lib", "0");
                                }
                            }
                        });
                    }
                    SharedPreferencesUtil.getInstance().putLong("last_request_time2", 0);
                    CommDao.createOrUpdateByKeys(novLibModel, condition);
                    finish();
                    overridePendingTransition(R.anim.activity_fade_out, R.anim.close_right_out);
                }
            });
            builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining drops the cached chapter list of this book and then closes.
                    MiSettManager.getInstance().clearChapters(articleId);
                    finish();
                    overridePendingTransition(R.anim.activity_fade_out, R.anim.close_right_out);
                }
            });
            // The dialog cannot be cancelled, so leaving requires choosing one of its two buttons.
            builder.setCancelable(false);
            builder.create().show();
        }

        // This cleanup runs as soon as backPressed is called, even while the add-to-shelf dialog
        // is still open.
        if (timer != null) {
            timer.cancel();
            if (remindRelaxDialog != null) {
                remindRelaxDialog.dismiss();
                remindRelaxDialog = null;
            }
            timer = null;
        }

        if (readtimer != null) {
            Readtime = System.currentTimeMillis() - time + Readtime;
            SharedPreferencesUtil.getInstance().putLong("norm_read", Readtime);
            readtimer.cancel();
            readtimer = null;
        }
    }

    /**
     * Shows the chapter with the given 1-based order: a cached chapter file opens at once,
     * otherwise the chapter is downloaded first; only the first list entry with that order is
     * used.
     */
    public void readCurrentChapter(final int currentChapter, final String chapterId) {
        for (ChapterModel model : mChapterList) {
            if (model.chapterorder != currentChapter) {
                continue;
            }
            if (BookUtil.getChapterFile(model.articleid, currentChapter) != null) {
                showChapterRead(currentChapter);
            } else {
                BookServer.getUnzipChapter(model, currentChapter, new IHttpCallback() {
                    @Override
                    public void onResponse(Object input) {
                        // A "-1" reply means the download failed and nothing is shown; on success
                        // the chapter is shown on the UI thread using the activity's
                        // currentChapter field at that moment.
                        if (!"-1".equals(input.toString())) {
                            BaseApplication.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showChapterRead(ReadActivity.this.currentChapter);
                                }
                            });
                        }
                    }
                });
            }
            break;
        }
    }

    /**
     * Replaces the chapter list with the given one and opens currentChapter; the page widget was
     * given the same list object, so it sees the change.
     */
    public void showBookToc(List<ChapterModel> mBookToc) {
        mChapterList.clear();
        mChapterList.addAll(mBookToc);

        readCurrentChapter(currentChapter, chapterId);
    }

    /**
     * Last visible item and total item count of the table-of-contents list, written by its scroll
     * listener.
     */
    private int lastItem;
    private int totalItem;

    public void showChapterRead(int chapter) {
        if (!startRead) {//防止启动多次
            startRead = true;
            // A widget that is not prepared restores the saved reading progress itself and
            // currentChapter is synced from storage; a prepared one jumps to the requested chapter
            // and the paywall is checked.
            if (!mPageWidget.isPrepared) {
                mPageWidget.init(curTheme); //初始化，传入curTheme
                int nowchapter = MiSettManager.getInstance().getReadProgress(articleId)[0];
                currentChapter = nowchapter;
            } else {
                mPageWidget.jumpToChapter(chapter, curTheme);
                ispay(chapter);
            }
        }
    }


    private void showBar() {
        showViews(lltop, llbottom);
        isShowBar = true;
    }

    private void hindBar() {
        hideViews(llbottom, lltop, rlReadAaSet, rlReadMark);
        isShowBar = false;
    }

    /**
     * 1 enables the brightness seek bar and its buttons, any other value disables them; in both
     * cases the bar's progress is reset to 50.
     */
    private void setSeekBarClickable(int clickable) {
        boolean enabled = true;
        if (clickable == 1) {
            seekbarLightness.setClickable(true);
            seekbarLightness.setEnabled(true);
        } else {
            enabled = false;
            seekbarLightness.setClickable(false);
            seekbarLightness.setEnabled(false);
        }
        seekbarLightness.setSelected(enabled);
        seekbarLightness.setFocusable(enabled);
        seekbarLightness.setProgress(50);
        mIvBrightnessPlus.setClickable(enabled);
        mIvBrightnessMinus.setClickable(enabled);
        cbAutoBrightness.setClickable(enabled);
    }

    // 初始化弹出菜单
    private void initTocList() {//打开当前章节列表
        mTocListAdapter = new TocListAdapter(ReadActivity.this, mChapterList, articleId, currentChapter);
        mTocListPopupWindow = new ListPopupWindow(this);
        mTocListPopupWindow.setAdapter(mTocListAdapter);
        mTocListPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mTocListPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mTocListPopupWindow.setAnchorView(lltop);

        Rect rect = new Rect();
        lltop.getGlobalVisibleRect(rect);
        // The popup fills the space from the bottom of the top bar down to the bottom of the
        // screen.
        int height = lltop.getResources().getDisplayMetrics().heightPixels - rect.bottom;
        mTocListPopupWindow.setHeight(height);
        mTocListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTocListPopupWindow.dismiss();
                // The list position is 0-based and chapter orders are 1-based, so position 0 opens
                // chapter 1.
                currentChapter = position + 1;
                mTocListAdapter.setCurrentChapter(currentChapter);
                // Clears the startRead guard so that showChapterRead accepts the new chapter.
                startRead = false;
                readCurrentChapter(currentChapter, mChapterList.get(currentChapter - 1).chapterId);
                mTocListAdapter.notifyDataSetChanged();
                LogUtils.d("点击目录item");
                hindBar();
            }
        });
        mTocListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Stores the night flag, selects the theme (a negative position keeps the saved theme), and
     * restyles the page, text colors, mode button and root background; night mode always gives the
     * page theme 5.
     */
    private void changedMode(boolean isNight, int position) {
        SharedPreferencesUtil.getInstance().putBoolean("isNight", isNight);
        curTheme = position < 0 ? SettingManager.getInstance().getReadTheme() : position;
        gvAdapter.select(curTheme);
        mPageWidget.setTheme(isNight ?
                5 :
                curTheme);
        int mChapterContentColor = ContextCompat.getColor(this, isNight ? R.color.chapter_content_night : R.color.chapter_content_day);
        int mChapterTitleColor = ContextCompat.getColor(this, isNight ? R.color.chapter_title_night : R.color.chapter_title_day);
        mPageWidget.setTextColor(mChapterContentColor, mChapterTitleColor);
        mTvBookReadMode.setText(getString(isNight ?
                R.string.book_read_mode_day_manual_setting :
                R.string.book_read_mode_night_manual_setting));
        Drawable drawable = ContextCompat.getDrawable(ReadActivity.this, isNight ?
                R.drawable.ic_menu_mode_day_manual :
                R.drawable.ic_menu_mode_night_manual);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvBookReadMode.setCompoundDrawables(null, drawable, null, null);
        ThemeManager.setReaderTheme(curTheme, findViewById(R.id.rlBookReadRoot));
    }

    /**
     * Maps progress 0..10 to 12 + progress * 1.7 dp, that is 12 dp up to 29 dp; for example
     * progress 4 gives 18.8 dp, which is converted to pixels.
     */
    private void calcFontSize(int progress) {
        if (progress < 0 || progress > 10) {
            return;
        }
        seekbarFontSize.setProgress(progress);
        mPageWidget.setFontSize(ScreenUtils.dpToPxInt(
                12 + progress * 1.7f));
    }


    /**
     * 获取列表的条件
     */
    private Map<String, Object> getCondition() {
        Map<String, Object> condition = new HashMap<>();
        condition.put("articleid", articleId);
        return condition;
    }


    /**
     * Turning on automatic brightness disables the manual seek bar.
     */
    private void startAutoLightness() {
        SettingManager.getInstance().saveAutoBrightness(true);
        ScreenUtils.startAutoBrightness(ReadActivity.this);
        seekbarLightness.setEnabled(false);
    }

    private void stopAutoLightness() {
        SettingManager.getInstance().saveAutoBrightness(false);
        ScreenUtils.stopAutoBrightness(ReadActivity.this);
        // Converts the system brightness from 0..255 to the 0..100 bar; for example 128 / 255 *
        // 100 = 50.2, shown as 50.
        seekbarLightness.setProgress((int) (ScreenUtils.getScreenBrightnessInt255() / 255.0f * 100));
        seekbarLightness.setEnabled(true);
    }

    /**
     * 跳转到本界面
     */
    public static void toRaedActivity(Context context, BaseOrmModel model, String chapterId) {
        // Builds the intent that initData reads: the book model and an optional chapter id.
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(ReadActivity.BASEORM_MODEL, model);
        intent.putExtra(ReadActivity.CHAPTER_ID, chapterId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right,
                R.anim.activity_fade_out);
    }

    private void updateMark() {
        // The adapter and its listeners are created once; every later call only reloads the data.
        if (mMarkAdapter == null) {
            mMarkAdapter = new BookMarkAdapter(ReadActivity.this, new ArrayList<BookMark>());
            mLvMark.setAdapter(mMarkAdapter);
            mLvMark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BookMark mark = (BookMark) mMarkAdapter.getData(position);
                    if (mark != null) {
                        // Jumps the widget to the stored chapter and text range, then hides the
                        // menus.
                        mPageWidget.setPosition(
                                new int[]{mark.chapter, mark.startPos, mark.endPos});
                        hindBar();
                    } else {
                        ToastUtils.showSingleToast("书签无效");
                    }
                }
            });
            mLvMark.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // mMarkList is in reversed (newest first) order, so after removing the pressed
                    // item all marks are cleared and written back from the end; for example stored
                    // A, B, C shows as C, B, A, and removing B stores A, C.
                    mMarkList.remove(position);
                    MiSettManager.getInstance().clearBookMarks(articleId);
                    for (int i = mMarkList.size() - 1; i >= 0; i--) {
                        MiSettManager.getInstance().addBookMark(articleId, mMarkList.get(i));// 写入缓存
                    }
                    updateMark();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

        mMarkAdapter.clear();
        mMarkList = MiSettManager.getInstance().getBookMarks(articleId);
        if (mMarkList != null && mMarkList.size() > 0) {
            // Shows the newest bookmark first.
            Collections.reverse(mMarkList);
            mMarkAdapter.addAll(mMarkList);
        }
    }

    private void getPromession() {
        // System-settings write permission exists only from Android M on, so earlier versions
        // never see the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setMessage("请求获取修改系统权限：");
                builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On one manufacturer's devices a vendor security screen is opened;
                        // everywhere else the standard write-settings screen for this package is
                        // used.
                        if (android.os.Build.MANUFACTURER.equals("Meizu")) {
                            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra("packageName", getPackageName());
                            startActivity(intent);
                        } else {
                            Uri uri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, uri);
                            startActivity(intent);
                        }
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the settings panel.
                        hideViews(rlReadAaSet);
                    }
                });
                builder.create().show();
            }
        }
    }

    private boolean isPromession() {
        // True before Android M, and on newer versions only when system-settings write permission
        // has been granted.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) ? false : true;
    }

    class Receiver extends BroadcastReceiver {
        ReadActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts until the page widget exists.
            if (null == activity.mPageWidget) {
                return;
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Passes the battery level and, on each minute tick, the current time to the
                // widget's status line.
                int level = intent.getIntExtra("level", 0);
                activity.mPageWidget.setBattery(level);
            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                activity.mPageWidget.setTime(activity.sdf.format(new Date()));
            }
        }
    }

    /**
     * check 监听器
     */
    private class ChechBoxChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // One listener serves both check boxes and tells them apart by view id.
            if (buttonView.getId() == cbVolume.getId()) {
                SettingManager.getInstance().saveVolumeFlipEnable(isChecked);
            } else if (buttonView.getId() == cbAutoBrightness.getId()) {
                if (isChecked) {
                    startAutoLightness();
                } else {
                    stopAutoLightness();
                    // Turning auto brightness off also stores the current system brightness as the
                    // app's brightness.
                    ScreenUtils.saveScreenBrightnessInt255(ScreenUtils.getScreenBrightnessInt255(),
                            RhythmApp.applicationContext);
                }
            }
        }
    }

    /**
     * seekbar监听器
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == seekbarFontSize.getId()) {
                // Only user drags change the font; calcFontSize sets the bar's progress itself,
                // and the fromUser check stops that from feeding back here.
                if (fromUser) {
                    calcFontSize(progress);
                }
            } else if (seekBar.getId() == seekbarLightness.getId()) {
                // Manual brightness is applied and saved only while automatic brightness is off.
                if (fromUser && !SettingManager.getInstance()
                        .isAutoBrightness()) {
                    ScreenUtils.saveScreenBrightnessInt100(progress,
                            ReadActivity.this);
                    SettingManager.getInstance().saveReadBrightness(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //do nothing
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //do nothing
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key is swallowed.
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // With volume flipping on, key down is swallowed so that the system volume does
                // not change; the page is turned on key up.
                if (SettingManager.getInstance().isVolumeFlipEnable()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (SettingManager.getInstance().isVolumeFlipEnable()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back closes things in order: the table of contents first, then any visible bar
                // or panel, and only then leaves through backPressed.
                if (mTocListPopupWindow != null && mTocListPopupWindow.isShowing()) {
                    mTocListPopupWindow.dismiss();
                    return true;
                } else if (isViewVisible(lltop) || isViewVisible(llbottom)
                        || isViewVisible(rlReadAaSet) || isViewVisible(rlReadMark)) {
                    hideViews(lltop, llbottom, rlReadAaSet, rlReadMark);
                    return true;
                }
                backPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (SettingManager.getInstance().isVolumeFlipEnable()) {
                // While the pay overlay is up, volume keys neither turn the page nor change the
                // volume.
                if (getRead) return true;
                mPageWidget.nextPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (SettingManager.getInstance().isVolumeFlipEnable()) {
                if (getRead) return true;
                mPageWidget.prePage();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Stops both timers and stores the elapsed reading time, so a backgrounded reader does not
        // count as reading time.
        super.onPause();
        if (timer != null) {
            timer.cancel();
            if (remindRelaxDialog != null) {
                remindRelaxDialog.dismiss();
                remindRelaxDialog = null;
            }
            timer = null;
        }
        if (readtimer != null) {
            Readtime = System.currentTimeMillis() - time + Readtime;
            SharedPreferencesUtil.getInstance().putLong("norm_read", Readtime);
            readtimer.cancel();
            readtimer = null;
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Restarts the reading-time count from now, and the rest reminder 200 ms later if it is
        // enabled.
        initTimer();
        if (SharedPreferencesUtil.getInstance().getBoolean("isRemindRelax", false)) {
            RhythmApp.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        initRemindRelax();
                    }
                }
            }, 200);
        }
        // Runs the paywall check again after the user returns from the VIP, login or share flow
        // started in the overlay.
        if (ischanged) {
            ispay(currentChapter);
            ischanged = false;
        }
    }

    private void initNetChapter(final boolean isShow) {
        // Blocks further paging until this request returns with chapters; an empty reply leaves
        // paging blocked.
        isLoadMore = false;
        int chapterOrder = 0;
        if (mChapterList.size() > 0) {
            // Pages from the order of the last loaded chapter, or from 0 when nothing is loaded
            // yet.
            chapterOrder = mChapterList.get(mChapterList.size() - 1).chapterorder;
        }
        KouActionUtils.getAllChapters(articleId, chapterOrder, pageSize, new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> chapters) {
                List<ChapterModel> mBookToc = new ArrayList<>();
                if (chapters.size() > 0) {
                    mBookToc.addAll((List<? extends ChapterModel>) chapters);
                    for (int i = 0; i < mBookToc.size(); i++) {
                        // As in initData, the first chapter is chosen when none is given;
                        // currentChapter follows the chapter whose id matches.
                        if (i == 0 && TextUtils.isEmpty(chapterId)) {
                            chapterId = mBookToc.get(i).chapterId;
                            chapterName = mBookToc.get(i).chapterName;
                        }
                        if (chapterId.equals(mBookToc.get(i).chapterId)) {
                            currentChapter = mBookToc.get(i).chapterorder;
                        }
                    }
                    if (mBookToc.get(mBookToc.size() - 1).chapterorder > lastChapterOrder) {
                        lastChapterOrder = mBookToc.get(mBookToc.size() - 1).chapterorder;
                    }
                    isLoadMore = true;
                    // isShow opens currentChapter with the new list; otherwise the list is swapped
                    // in place and the table of contents is refreshed.
                    if (isShow) {
                        showBookToc(mBookToc);
                    } else {
                        mChapterList.clear();
                        mChapterList.addAll(mBookToc);
                        if (mTocListAdapter != null) {
                            mTocListAdapter.bindChapterList(mChapterList);
                            mTocListAdapter.notifyDataSetChanged();
                        }
                    }

                    // Caches the list that is now current so that the next opening of the book can
                    // skip the network.
                    MiSettManager.getInstance().addBookChapters(articleId, mChapterList);
                }
            }
        });
    }

    private void initPagerWidget() {
        // flipStyle chooses the page animation, with 2 (NoAimWidget) as the default; each widget
        // gets the same chapter list object and a new ReadListener.
        switch (SharedPreferencesUtil.getInstance().getInt("flipStyle", 2)) {
            case 0://覆盖
                mPageWidget = new OverlappedWidget(ReadActivity.this, articleId, novLibModel.articleName,
                        mChapterList, new ReadListener());
                break;
            case 1:
                mPageWidget = new PageWidget(this, articleId, novLibModel.articleName, mChapterList,
                        new ReadListener());
                break;
            case 2:
                mPageWidget = new NoAimWidget(this, articleId, novLibModel.articleName, mChapterList, new ReadListener());
                break;
        }
        boolean night = SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
        int mChapterContentColor = ContextCompat.getColor(this, night ? R.color.chapter_content_night : R.color.chapter_content_day);
        int mChapterTitleColor = ContextCompat.getColor(this, night ? R.color.chapter_title_night : R.color.chapter_title_day);
        mPageWidget.setTextColor(mChapterContentColor, mChapterTitleColor);
        // The page widget is always the first child of flReadWidget; the guide and the native ad
        // view are added above it.
        flReadWidget.removeAllViews();
        flReadWidget.addView(mPageWidget);
        final View guideView = LayoutInflater.from(mContext).inflate(R.layout.view_novel_guide, null);
        // The guide overlay appears until it is tapped once, which stores "FIRST_READ".
        if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("FIRST_READ"))) {
            flReadWidget.addView(guideView);
            guideView.setOnClickListener(new NoDoubleViewClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    SharedPreferencesUtil.getInstance().putString("FIRST_READ", "1");
                    hideViews(guideView);
                }
            });
        }
    }

    /**
     * Receives callbacks from the page widget; chapter numbers passed here are 1-based orders.
     */
    private class ReadListener implements OnReadStateChangeListener {
        @Override
        public void onCenterClick() {
            if (isShowBar) {
                hindBar();
            } else {
                showBar();
            }
        }

        @Override
        public void onFlip() {
            hindBar();
        }

        @Override
        public void onLoadChapterFailure(final int chapterIndex) {
            // When a chapter fails to load, the reader moves on to the next one; if that one is
            // not cached either, a loading dialog stays up for 2 seconds before the jump.
            if (BookUtil.getChapterFile(articleId, chapterIndex + 1) != null) {
                mPageWidget.jumpToChapter(chapterIndex + 1, curTheme);
            } else {
                showDialog();
                BaseApplication.runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        mPageWidget.jumpToChapter(chapterIndex + 1, curTheme);
                    }
                }, 2000);
            }
        }

        @Override
        public void onPageChanged(final int chapterIndex, int pageIndex) {
            currentPage = pageIndex;
            String pageAction = SharedPreferencesUtil.getInstance().getString("PAGE_ACTION");

            if ("-1".equals(pageAction)) {
                if (!getRead) {
                }
            } else {
                if (!getRead) {
                }
            }

            //付费检测
            if (pageIndex == 1) {
                ispay(chapterIndex);
            }

            // For non-VIP users, and only after a chapter has been checked, page 3 loads a native
            // ad and any other page removes the child at index 1 above the page widget.
            if (chapterModel != null && !"1".equals(UserCenter.getCurrentUser().isVip)) {
                if (currentPage == 3) {
                    AdHelpers.getInstance().loadSYNativeAd(1);
                } else if (flReadWidget.getChildCount() > 1) {
                    flReadWidget.removeViewAt(1);
                }
            }

            currentChapter = chapterIndex;
            // chapterIndex is 1-based, so the chapter's name, id and order are read from index
            // chapterIndex - 1.
            chapterName = mChapterList.get(currentChapter - 1).chapterName;
            chapterId = mChapterList.get(currentChapter - 1).chapterId;
            lastChapterOrder = mChapterList.get(currentChapter - 1).chapterorder;

            LogUtils.i("onPageChanged:" + chapterIndex + "-" + pageIndex);
        }

        @Override
        public void onChapterChanged(int chapterIndex) {
            LogUtils.i("onChapterChanged:" + chapterIndex);
            // 预加载前后章节
            for (int i = chapterIndex - 1; i <= chapterIndex + 3 && i < mChapterList.size(); i++) {
                if (i > 0 && i != chapterIndex) {
                    if (BookUtil.getChapterFile(articleId, i) == null) {
                        readCurrentChapter(i, mChapterList.get(i - 1).chapterId);
                    }
                }
            }

            // Asks for the next page of chapters within 5 chapters of lastChapterOrder, when no
            // request is pending.
            if (chapterIndex >= lastChapterOrder - 5 && isLoadMore) {
                initNetChapter(true);
            }

            if ("1".equals(UserCenter.getCurrentUser().isVip))
                return;
            AdHelpers.getInstance().getSYNativeAd(ReadActivity.this, "YOUR_AD_SLOT_ID", new AdHelpers.INativeAdCallback() {
                @Override
                public void onNativeAdCallback(List<NativeAdItem> list) {
                    // The native ad callback uses the first item of the list.
                    setAdData(list.get(0));
                }
            });

            String videoData = SharedPreferencesUtil.getInstance().getString("video_Data");
            if (!TextUtils.isEmpty(videoData)) {
                long l = Long.parseLong(videoData);
                // No banner comes back within the 5-minute reward window after a completed video
                // ad.
                if (System.currentTimeMillis() - l < 5 * 60 * 1000 && System.currentTimeMillis() - l > 0) {
                    return;
                }
            }
            // Brings the banner back if it was hidden, shrinks the page by 60 dp and reloads the
            // banner.
            if (layoutreadAd.getVisibility() == View.GONE) {
                layoutreadAd.setVisibility(View.VISIBLE);
                if (mPageWidget != null) {
                    mPageWidget.resetHeight(ScreenUtils.getScreenHeight() - DisplayUtil.dip2px(60));
                }

                AdHelpers.getInstance().reloadReadBanner1();
            }
        }
    }

    private void setAdData(NativeAdItem jimg) {
        final View adView;
        adView = LayoutInflater.from(ReadActivity.this).inflate(R.layout.view_inter, null);
        ThemeManager.setReaderTheme(SettingManager.getInstance().getReadTheme(), adView);
        // The ad view is added only when the page widget is the only child, so at most one overlay
        // sits above it.
        if (flReadWidget.getChildCount() == 1) {
            flReadWidget.addView(adView);
        }
        adView.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Tapping the ad removes its overlay half a second later (500 ms).
                adView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (flReadWidget.getChildCount() > 1) {
                            flReadWidget.removeView(adView);
                        }
                    }
                }, 500);
            }
        });
        mAQuery = new AQuery2(ReadActivity.this);

        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.tv_native_ad_title);
        nativeAdTitle.setText(jimg.getTitle());

        TextView nativeAdDesc = (TextView) adView.findViewById(R.id.tv_native_ad_desc);
        nativeAdDesc.setText(jimg.getDescription());

        Button close = (Button) adView.findViewById(R.id.img_native_dislike);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flReadWidget.getChildCount() > 1) {
                    flReadWidget.removeView(adView);
                }
            }
        });

        //载入大图
        if (jimg.getImageList() != null && !jimg.getImageList().isEmpty()) {
            final JImage ji = (JImage) jimg.getImageList().get(0);
            if (ji != null && ji.isValid())
                mAQuery.id(adView.findViewById(R.id.iv_native_image)).image(ji.getUrl());
        }
        //使用adLogo显示logo
        ImageView logo = (ImageView) adView.findViewById(R.id.logo);
        Bitmap bm = jimg.getAdLogo();
        if (bm != null) {
            logo.setVisibility(View.VISIBLE);
            logo.setImageBitmap(bm);
        } else {
            logo.setVisibility(View.GONE);
        }
        // Registers the ad container so that the ad library can handle impressions and clicks.
        jimg.registerViewForInteraction((RelativeLayout) (adView.findViewById(R.id.layoutAd)));
    }

    private void initTimer() {
        // Reading time is tracked only for logged-in users.
        if (UserCenter.isLogin()) {
            ReadFirstTime = SharedPreferencesUtil.getInstance().getString("norm_first_read", "0");
            // A missing day stamp or a stamp from another day starts a new day with a total of 0;
            // otherwise the stored total is carried on.
            if (ReadFirstTime.equals("0") || DateUtils.getBeforeDay(ReadFirstTime, 0) != 0) {
                ReadFirstTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
                SharedPreferencesUtil.getInstance().putString("norm_first_read", ReadFirstTime);
                Readtime = 0l;
                SharedPreferencesUtil.getInstance().putLong("norm_read", Readtime);
            } else {
                Readtime = SharedPreferencesUtil.getInstance().getLong("norm_read", 0l);
            }
            // With 30 minutes already reached today, no timer is started.
            if (Readtime < 30 * 60 * 1000) {//大于30分钟不执行定时器
                time = System.currentTimeMillis();
                if (readtimer == null) {
                    readtimer = new Timer();
                }
                readtimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Checks once a minute, starting one minute after the schedule call,
                        // whether stored plus current-session time passes 30 minutes; for example
                        // 25 stored plus 6 in this session gives 31 and sends the report.
                        if (System.currentTimeMillis() - time + Readtime > 30 * 60 * 1000) {
                            //30分钟上报一次
                            MyHuoUrlUtils.readingTickets(missuser.userName, new IHttpCallback() {
                                @Override
                                public void onResponse(Object input) {
                                    // Only a "success!" reply stores the total and stops the
                                    // timer; any other reply leaves the timer running, so the
                                    // report is sent again on the next tick.
                                    if (input.toString().equals("success!")) {
                                        Readtime = System.currentTimeMillis() - time + Readtime;
                                        SharedPreferencesUtil.getInstance().putLong("norm_read", Readtime);
                                        if (readtimer != null) {
                                            readtimer.cancel();
                                            readtimer = null;
                                        }
                                    }
                                }
                            });
                        }
                    }
                }, 1 * 60 * 1000, 1 * 60 * 1000);
            }
        }
    }

    private void initRemindRelax() {
        // Replaces any running reminder timer so that only one is scheduled.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long mTime = SharedPreferencesUtil.getInstance().getLong("dialog_notice", 0l);
                // First check after 20 minutes, then every minute; a dialog is shown when more
                // than 20 minutes have passed since the time stored under "dialog_notice" and no
                // reminder dialog is currently up.
                if (System.currentTimeMillis() - mTime > 20 * 60 * 1000 && mContext != null && !isFinishing() && flag != 1) {
                    remindRelaxDialog = new RemindRelaxDialog();
                    final RemindRelaxDialog dialog = remindRelaxDialog;
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is added on the UI thread with commitAllowingStateLoss,
                            // so a commit made after the state is saved does not throw.
                            getSupportFragmentManager().beginTransaction().add(dialog, RemindRelaxDialog.TAG).commitAllowingStateLoss();
                        }
                    });
                    remindRelaxDialog.addDissListener(new RemindRelaxDialog.IdissListener() {
                        @Override
                        public void setdismiss() {
                            flag = -1;
                        }
                    });
                    // flag is set to 1 at once, so the next tick does not stack another dialog
                    // before the user dismisses this one.
                    flag = 1;
                }
            }
        }, 20 * 60 * 1000, 1 * 60 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            if (remindRelaxDialog != null) {
                remindRelaxDialog.dismiss();
                remindRelaxDialog = null;
            }
            timer = null;
        }
        if (readtimer != null) {
            Readtime = System.currentTimeMillis() - time + Readtime;
            SharedPreferencesUtil.getInstance().putLong("norm_read", Readtime);
            readtimer.cancel();
            readtimer = null;
        }

        // Releases the ad helper's resources along with the timers.
        AdHelpers.getInstance().onDestroy();
    }
}
