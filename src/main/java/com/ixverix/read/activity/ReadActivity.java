/*
 * Runs the novel reading screen. It takes a book model and an optional chapter id from the
 * launching intent, loads the chapter list from the local cache or from the server in pages of
 * 100, and hands that list to one of three page-turning widgets that draw the text. The widget
 * reports back through ReadListener, which drives prefetching of nearby chapters, loading of
 * further chapter pages, read reports and the pay-overlay check in ispay. Menus around the widget
 * change theme, night mode, font size, brightness, bookmarks and the table of contents. Two timers
 * track daily reading time and rest reminders; each exit path saves the elapsed time and stops
 * them, and leaving may offer to add the book to the shelf.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.StatusBarUtil;
import com.quavatra.base.util.ThreadPool;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.adapter.BookMarkAdapter;
import com.ixverix.read.adapter.ReadThemeAdapter;
import com.ixverix.read.adapter.TocListAdapter;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.db.CommDao;
import com.ixverix.read.model.ChapterModel;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.model.OrderModel;
import com.ixverix.read.net.BookServer;
import com.ixverix.read.utils.AdamHelpers;
import com.ixverix.read.utils.DateUtils;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.utils.LogUtils;
import com.ixverix.read.utils.MiSettManager;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.ixverix.read.utils.ScreenUtils;
import com.ixverix.read.utils.StatusBarCompat;
import com.ixverix.read.utils.ToastUtils;
import com.ixverix.read.view.ConfirmDialog;
import com.ixverix.read.view.RemindRelaxDialog;
import com.ixverix.read.view.readview.BaseReadView;
import com.ixverix.read.view.readview.NoAimWidget;
import com.ixverix.read.view.readview.OnReadStateChangeListener;
import com.ixverix.read.view.readview.OverlappedWidget;
import com.ixverix.read.view.readview.PageWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ReadActivity extends BaseNoSwipActivity {

    /**
     * Keys for the launching intent's extras; toRaedActivity fills both and initData reads them
     * back.
     */
    public static final String CHAPTER_ID = "ChapterId";
    public static final String BASEORM_MODEL = "baseorm_model";
    /**
     * Index into the reading theme grid. initData and changedMode replace it, and it is passed to
     * the widget whenever a chapter is laid out or jumped to.
     */
    private int curTheme = -1; // 阅读界面当前模式,初始化

    private String articleId; //文章id
    /**
     * Shelf record for this book. It starts empty, initData fills it from a NovelModel, and
     * backPressed may replace it with the stored row before saving.
     */
    private NovLibModel novLibModel = new NovLibModel(); //当前的收藏实体类
    private TextView mTvBookReadToc;//目录数
    private TextView mTvBookReadTocTitle;//标题
    private GridView gvTheme; // 阅读模式
    private ReadThemeAdapter gvAdapter;
    private List<ReadTheme> themes;
    private FrameLayout flReadWidget;
    private LinearLayout llbottom;
    private LinearLayout lltop;
    /**
     * The page-turning view that draws chapters; initPagerWidget picks its concrete class once,
     * from the saved flip style.
     */
    private BaseReadView mPageWidget;
    /**
     * Book model passed in the intent. Its concrete type decides how initData fills novLibModel
     * and what the info button does.
     */
    private BaseOrmModel obj;
    private TextView mTvInfo;
    private TextView mTvBookReadDownload;

    private TextView mTvBookReadMode;
    private TextView mTvFontsizeMinus;
    private TextView mTvFontsizePlus;
    private ImageView mIvBrightnessMinus;
    private ImageView mIvBrightnessPlus;
    private CheckBox cbVolume, cbAutoBrightness;
    private SeekBar seekbarFontSize;
    private SeekBar seekbarLightness;
    /**
     * Wall-clock milliseconds at which the current reading-time span began, set when initTimer
     * schedules the timer; each save adds now minus this value to Readtime.
     */
    private Long time;
    private MissUser missuser;
    private OrderModel oreder;

    /**
     * Chapter list shared with the page widget and the contents adapter. It is cleared and
     * refilled in place, so both keep seeing the same list object. Chapter order n is read from
     * index n - 1.
     */
    private List<ChapterModel> mChapterList = new ArrayList<>();

    private ListPopupWindow mTocListPopupWindow;

    private TocListAdapter mTocListAdapter;

    /**
     * Chapter order being read, 1-based, so mChapterList.get(currentChapter - 1) is its entry.
     */
    private int currentChapter = 0;
    private String chapterName = "";
    private String chapterId;

    private LinearLayout rlReadAaSet;
    private LinearLayout rlReadMark;
    private boolean isShowBar = false;
    private int statusBarColor = 0;
    private View statusBarView = null;
    /**
     * Lets showChapterRead act only once until it is cleared again; a click in the contents list
     * clears it so the chosen chapter can be opened.
     */
    private boolean startRead = false;
    private int SETTINGS_REQUEST_CODE = 1;


    private TextView mTvClear;
    private TextView mTvAddMark;
    private BookMarkAdapter mMarkAdapter;
    private List<BookMark> mMarkList;
    private ListView mLvMark;

    /**
     * Clock format for the widget header, used by Receiver on each time tick.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    private int page = 0;
    /**
     * Cleared while a chapter page request is in flight and set again only when a non-empty page
     * arrives, so an empty page stops any further loading.
     */
    private boolean isLoadMore = false;   //是否可以加载更多章节
    private final int pageSize = 100;

    /**
     * Highest chapter order seen so far; onChapterChanged asks for the next page once reading gets
     * within 5 of it.
     */
    private int lastChapterOrder = 0;  //章节记录

    private LinearLayout poPayPup;
    private ChapterModel chapter;
    private RelativeLayout banlayout;
    /**
     * True while the pay overlay is up. Volume-key page turns are ignored while it is set, and
     * disspopu finishes the screen if it is still set.
     */
    private Boolean getRead = false;
    /**
     * Set when the user leaves for the member screen or shares from the overlay, so onResume runs
     * ispay again for the current chapter.
     */
    private boolean ischanged = false;
    private Timer timer;
    /**
     * Counts daily reading time toward a 30-minute mark. It is null when not running, and each
     * stopping path nulls it after saving, so a span is added to Readtime only once.
     */
    private Timer readtimer;
    /**
     * Milliseconds read today before the current span, mirrored in the norm_read preference.
     */
    private Long Readtime;
    /**
     * Day the daily count belongs to, as yyyyMMdd text, or "0" when none is stored.
     */
    private String ReadFirstTime;
    private int lastItem;  //列表滚动到最后一条记录
    /**
     * Row count from the contents list's latest scroll; when it equals lastItem, the end of the
     * list is on screen.
     */
    private int totalItem;

    /**
     * Rest reminder added by the initRemindRelax timer; every exit path dismisses it and clears
     * the field.
     */
    private RemindRelaxDialog remindRelaxDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read;
    }

    @Override
    protected void initHolder() {

        // Status bar colour: 0 uses the menu background colour, -1 adds no coloured bar view, and
        // any other value is used as is. statusBarView keeps the added view so that hideStatusBar
        // and showStatusBar can recolour it.
        StatusBarUtil.setStatusBarLightMode(getWindow());
        if (statusBarColor == 0) {
            statusBarView = StatusBarCompat.compat(this, ContextCompat.getColor(this, R.color.reader_menu_bg_color));
        } else if (statusBarColor != -1) {
            statusBarView = StatusBarCompat.compat(this, statusBarColor);
        }

        Window window = getWindow();
        // Full screen hides the system status bar over the reading page.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        gvTheme = findViewById(R.id.gvTheme);
        mTvBookReadMode = findViewById(R.id.tvBookReadMode);
        mTvFontsizeMinus = findViewById(R.id.tvFontsizeMinus);
        mTvFontsizePlus = findViewById(R.id.tvFontsizePlus);
        mIvBrightnessMinus = findViewById(R.id.ivBrightnessMinus);
        mIvBrightnessPlus = findViewById(R.id.ivBrightnessPlus);
        mTvBookReadToc = findViewById(R.id.tvBookReadToc);
        mTvBookReadDownload = findViewById(R.id.tvBookReadDownload);
        mTvBookReadDownload.setVisibility(View.GONE);
        mTvBookReadTocTitle = findViewById(R.id.tvBookReadTocTitle);
        mTvInfo = findViewById(R.id.tvInfo);
        rlReadAaSet = findViewById(R.id.rlReadAaSet);
        rlReadMark = findViewById(R.id.rlReadMark);
        flReadWidget = findViewById(R.id.flReadWidget);
        lltop = findViewById(R.id.llBookReadTop);
        llbottom = findViewById(R.id.llBookReadBottom);
        cbVolume = findViewById(R.id.cbVolume);
        // Both check boxes start from saved settings and share one listener type, which tells them
        // apart by view id.
        cbVolume.setChecked(SettingManager.getInstance().isVolumeFlipEnable());
        cbVolume.setOnCheckedChangeListener(new ChechBoxChangeListener());

        cbAutoBrightness = findViewById(R.id.cbAutoBrightness);
        cbAutoBrightness.setChecked(SettingManager.getInstance().isAutoBrightness());
        cbAutoBrightness.setOnCheckedChangeListener(new ChechBoxChangeListener());
        seekbarLightness = findViewById(R.id.seekbarLightness);
        seekbarFontSize = findViewById(R.id.seekbarFontSize);
        // The font bar runs from 0 to 10 and maps to 12 + 1.7 × progress dp, as in calcFontSize.
        // Here the mapping runs backwards: a saved size of 20 dp gives (20 - 12) / 1.7 = 4.7, cut
        // to 4, so the bar can sit one step below the stored size.
        seekbarFontSize.setMax(10);
        int pxToDpInt = ScreenUtils.pxToDpInt(SettingManager.getInstance().getReadFontSize());
        int progress = pxToDpInt - 12;
        seekbarFontSize.setProgress((int) (progress / 1.7f));
        seekbarFontSize.setOnSeekBarChangeListener(new SeekBarChangeListener());
        // The brightness bar uses a 0..100 scale. Setting it here reaches the listener with
        // fromUser false, so nothing is saved.
        seekbarLightness.setMax(100);
        seekbarLightness.setOnSeekBarChangeListener(new SeekBarChangeListener());
        seekbarLightness.setProgress(ScreenUtils.getScreenBrightness());
        mTvAddMark = findViewById(R.id.tvAddMark);
        mTvClear = findViewById(R.id.tvClear);

        themes = ThemeManager.getReaderThemeData(curTheme);
        gvAdapter = new ReadThemeAdapter(this, themes, curTheme);
        gvTheme.setAdapter(gvAdapter);
        mLvMark = findViewById(R.id.lvMark);
        // All bars and panels start hidden; onCenterClick toggles the bars later.
        hindBar();

        // Starts the daily reading-time timer; onResume calls it again after each pause.
        initTimer();

        boolean isRemindRelax = SharedPreferencesUtil.getInstance().getBoolean("isRemindRelax", false);
        if (isRemindRelax) {
            initRemindRelax();
        }
        // Counts how many times the reading screen has been opened, under alreadyReadNovel.
        int num = SharedPreferencesUtil.getInstance().getInt("alreadyReadNovel", 0) + 1;
        SharedPreferencesUtil.getInstance().putInt("alreadyReadNovel", num);

        poPayPup = findViewById(R.id.chappaypop);
        poPayPup.setVisibility(View.GONE);
        // The mode button shows the mode it would switch to: day text and icon while night is on,
        // night ones otherwise. changedMode repeats this same choice.
        boolean isNight = SharedPreferencesUtil.getInstance().getBoolean("isNight");
        mTvBookReadMode.setText(getString(isNight ? R.string.book_read_mode_day_manual_setting : R.string.book_read_mode_night_manual_setting));
        Drawable drawable = ContextCompat.getDrawable(this, isNight ? R.drawable.ic_menu_mode_day_manual : R.drawable.ic_menu_mode_night_manual);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvBookReadMode.setCompoundDrawables(null, drawable, null, null);

    }

    @Override
    protected void initData() {
        // Cached user for the reading-time and read reports; ispay refreshes it on each call.
        missuser = UserCenter.getCurrentUser();

        // Applies the saved theme to the page container before the widget is created.
        curTheme = SettingManager.getInstance().getReadTheme();
        ThemeManager.setReaderTheme(curTheme, flReadWidget);

        chapterId = getIntent().getStringExtra(CHAPTER_ID);
        obj = (BaseOrmModel) getIntent().getSerializableExtra(BASEORM_MODEL);

        // A NovLibModel is already the shelf row. Any other model is cast to NovelModel and its
        // fields are copied into the fresh novLibModel, with the word count kept as text in
        // field1, so backPressed can save it.
        if (obj != null) {
            if (obj instanceof NovLibModel) {
                novLibModel = (NovLibModel) obj;
                articleId = novLibModel.articleId;
                mTvBookReadTocTitle.setText(novLibModel.articleName);
            } else {
                final NovelModel novelModel = (NovelModel) obj;
                articleId = novelModel.articleid;
                novLibModel.articleId = articleId;
                novLibModel.cover = novelModel.cover;
                novLibModel.articleName = novelModel.articlename;
                novLibModel.field1 = novelModel.wordCount + "";
                novLibModel.field2 = novelModel.field2;
                novLibModel.field3 = novelModel.field3;
                novLibModel.field4 = novelModel.field4;
                novLibModel.field5 = novelModel.field5;
                mTvBookReadTocTitle.setText(novLibModel.articleName);
            }
        } else {
            finish();
        }

        // The widget must exist before setBattery is called and before any chapter is shown below.
        initPagerWidget();

        int level = 0; //获取当前电量
        // 获取系统电池信息
        if (Build.VERSION.SDK_INT >= 21) {
            // Runs on API 21 and above only, giving the charge as a percentage; on older systems
            // the level passed to the widget is 0.
            BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
            level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        mPageWidget.setBattery(level);

        // A chapter id from the intent marks the widget as prepared, so showChapterRead jumps
        // straight to that chapter; without one, the widget restores the saved reading position
        // instead.
        if (!TextUtils.isEmpty(chapterId)) mPageWidget.isPrepared = true;

        List<ChapterModel> chapters = MiSettManager.getInstance().getBookChapters(articleId);
        // Cached-list path. With no chapter id the first cached chapter is chosen, and the entry
        // whose id matches sets currentChapter and chapterName. Example: no id and cached orders
        // 1..50 give chapter 1, loading more stays allowed, and lastChapterOrder becomes 50.
        if (chapters != null && chapters.size() > 0) { //初始化章节
            for (int i = 0; i < chapters.size(); i++) {
                ChapterModel chapter = chapters.get(i);
                if (i == 0 && TextUtils.isEmpty(chapterId)) chapterId = chapter.chapterId;
                if (chapterId.equals(chapter.chapterId)) {
                    currentChapter = chapter.chapterorder;
                    chapterName = chapter.chapterName;
                }
            }
            isLoadMore = true;
            if (chapters.get(chapters.size() - 1).chapterorder > lastChapterOrder)
                lastChapterOrder = chapters.get(chapters.size() - 1).chapterorder;
            showBookToc(chapters);
        } else {
            // Nothing cached: fetch the first page from the server, which also opens the chosen
            // chapter through showBookToc.
            initNetChapter(true);
        }

        //加入点击数
        MyHuoUrlUtils.addHitNum(articleId);
    }

    /**
     * Only logged-in users are timed.
     */
    private void initTimer() {
        if (UserCenter.isLogin()) {
            ReadFirstTime = SharedPreferencesUtil.getInstance().getString("norm_first_read", "0");
            // Day rollover: when nothing is stored, or DateUtils.getBeforeDay gives a nonzero
            // result for the stored day, today's date and a zero count are written; otherwise
            // today's count is read back.
            if (ReadFirstTime.equals("0") || (DateUtils.getBeforeDay(ReadFirstTime, 0)) != 0) {
                // 记录本地信息
                ReadFirstTime = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
                SharedPreferencesUtil.getInstance().putString("norm_first_read", ReadFirstTime);
                Readtime = 0L;
                SharedPreferencesUtil.getInstance().putLong("norm_read", Readtime);
            } else {
                Readtime = SharedPreferencesUtil.getInstance().getLong("norm_read", 0L);
            }
            // 1,800,000 ms is 30 minutes; once today's count has reached it, nothing is scheduled.
            if (Readtime < 1800000L) {
                time = System.currentTimeMillis();
                if (readtimer == null)
                    readtimer = new Timer();
                // Checks once a minute, starting one minute in, whether the stored time plus this
                // span passes 30 minutes. Example: 1,500,000 ms stored and 301 seconds into the
                // span gives 1,801,000, so MyHuoUrlUtils.readingTickets is called.
                readtimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() - time + Readtime > 1800000L) {
                            MyHuoUrlUtils.readingTickets(missuser.userName, new IHttpCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    // Only a "success!" reply saves the total and stops the timer;
                                    // any other reply leaves it running, so the check and the call
                                    // repeat each minute.
                                    if (response.toString().equals("success!")) {
                                        Readtime = (System.currentTimeMillis() - time + Readtime);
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
                }, 60 * 1000, 60 * 1000);
            }
        }

    }


    /**
     * 是否加载最新的章节数据
     *
     * @param isUpdate
     */
    private void initNetChapter(final boolean isUpdate) {
        // Loading is switched off for the length of the request, so scroll and chapter events
        // don't start a second one.
        isLoadMore = false;
        // sst is the order of the last chapter held, or 0 when the list is empty, and is sent as
        // the start of the page.
        int sst = 0;
        if (mChapterList.size() > 0) {
            sst = mChapterList.get(mChapterList.size() - 1).chapterorder;
        }
        KouActionUtils.getAllChapters(articleId, sst, pageSize, new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> response) {
                List<ChapterModel> chapters = new ArrayList<>();
                // An empty page leaves isLoadMore false, so no later page is requested.
                if (response.size() > 0) {
                    chapters.addAll((List<ChapterModel>) response);
                    for (int i = 0; i < chapters.size(); i++) {
                        // Same choice as the cached path: with no chapter id, the first chapter of
                        // the page is taken and its name kept.
                        if (i == 0 && TextUtils.isEmpty(chapterId)) {
                            chapterId = chapters.get(i).chapterId;
                            chapterName = chapters.get(i).chapterName;
                        }
                        if (chapterId.equals(chapters.get(i).chapterId)) {
                            currentChapter = chapters.get(i).chapterorder;
                        }
                    }
                    if (chapters.get(chapters.size() - 1).chapterorder > lastChapterOrder)
                        lastChapterOrder = chapters.get(chapters.size() - 1).chapterorder;
                    isLoadMore = true;
                    // isUpdate true replaces the list and opens the current chapter through
                    // showBookToc; false only replaces the list and refreshes the contents adapter
                    // if one exists. Either way the list then holds just this page: with orders
                    // 1..100 held, the next call starts at 100 and its reply replaces them.
                    if (isUpdate) {
                        showBookToc(chapters);
                    } else {
                        mChapterList.clear();
                        mChapterList.addAll(chapters);
                        if (mTocListAdapter != null) {
                            mTocListAdapter.bindChapterList(mChapterList);
                            mTocListAdapter.notifyDataSetChanged();
                        }
                    }
                    // The cache is written from mChapterList, which both branches have just filled
                    // with this page.
                    MiSettManager.getInstance().addBookChapters(articleId, mChapterList);
                }
            }
        });
    }

    private void initPagerWidget() {
        // Flip style 0, 1 or 2 picks the widget class, 2 when nothing is saved. All three get the
        // same shared chapter list and a new ReadListener.
        int flipStyle = SharedPreferencesUtil.getInstance().getInt("flipStyle", 2);
        switch (flipStyle) {
            case 0:
                mPageWidget = new OverlappedWidget(this, articleId, novLibModel.articleName, mChapterList, new ReadListener());
                break;
            case 1:
                mPageWidget = new PageWidget(this, articleId, novLibModel.articleName, mChapterList, new ReadListener());
                break;
            case 2:
                mPageWidget = new NoAimWidget(this, articleId, novLibModel.articleName, mChapterList, new ReadListener());
                break;
        }
        boolean is_night_mode = SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
        // Night mode picks the night content and title colours, the same pair changedMode uses.
        mPageWidget.setTextColor(ContextCompat.getColor(this, is_night_mode ? R.color.chapter_content_night : R.color.chapter_content_day),
                ContextCompat.getColor(this, is_night_mode ? R.color.chapter_title_night : R.color.chapter_title_day));
        // Clearing first keeps a single widget in the container when this runs again.
        flReadWidget.removeAllViews();
        //添加阅读界面
        flReadWidget.addView(mPageWidget);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_novel_guide, null);
        // The guide overlay sits above the widget until the first tap, which stores FIRST_READ so
        // the overlay is not added again.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("FIRST_READ"))) {
            flReadWidget.addView(view);
            view.setOnClickListener(new NoDoubleViewClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    SharedPreferencesUtil.getInstance().putString("FIRST_READ", "1");
                    gone(view);
                }
            });
        }
    }

    @Override
    protected void bindListener() {
        // The back arrow goes through the same shelf check as the back key.
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        mTvInfo.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // For a shelf row, the full book record is searched by article id and the info
                // screen opened with request 1001; onActivityResult closes the reader when that
                // screen returns OK. For any other model the reader just closes.
                if (obj instanceof NovLibModel) {
                    KouActionUtils.getNovelsByZip("search", 1, 5, "", articleId, new IOrmHttpCallback() {
                        @Override
                        public void onResponselist(List<? extends BaseOrmModel> response) {
                            if (response.size() > 0) {
                                List<NovelModel> novelList = new ArrayList<>();
                                novelList.addAll((List<NovelModel>) response);
                                Intent intent = new Intent(mContext, NovelInfoActivity.class);
                                intent.putExtra("article", novelList.get(0));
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
                // The settings panel opens only while the bottom bar shows, and opening it hides
                // the bookmark panel.
                if (isVisible(llbottom)) {
                    // Asks for write-settings permission when it is missing, then makes the
                    // brightness controls clickable only if it is granted; in both cases the bar
                    // is moved to 50.
                    getPromession();
                    if (isPromession()) {
                        setSeekBarClickable(1);
                    } else
                        setSeekBarClickable(0);

                    if (isVisible(rlReadAaSet)) {
                        gone(rlReadAaSet);
                    } else {
                        visible(rlReadAaSet);
                        gone(rlReadMark);
                    }
                }
            }
        });
        findViewById(R.id.tvBookMark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark panel likewise needs the bottom bar; it hides the settings panel
                // and reloads the bookmarks before showing.
                if (isVisible(llbottom)) {
                    if (isVisible(rlReadMark)) {
                        gone(rlReadMark);
                    } else {
                        gone(rlReadAaSet);
                        updateMark();
                        visible(rlReadMark);
                    }
                }
            }
        });
        mTvBookReadToc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on first use and reused afterwards.
                if (mTocListPopupWindow == null) {
                    initTocList();
                }
                // Scroll position with 100 chapters: chapter 5 shows the top, chapter 95 shows the
                // last row, and chapter 40 selects row 34, which the click handler's position + 1
                // rule reads as chapter 35.
                mTocListPopupWindow.show();
                //默认显示当前章节列表
                if (currentChapter < 10) {//若是前10就显示列表的顶部
                    mTocListPopupWindow.setSelection(0);
                } else if (currentChapter > mChapterList.size() - 10) {
                    mTocListPopupWindow.setSelection(mChapterList.size() - 1);
                } else {//移动到当前章节的第5个位置
                    mTocListPopupWindow.setSelection(currentChapter - 6);
                }
                //滚动监听
                mTocListPopupWindow.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                    // A new scroll listener replaces the old one each time the list is shown. When
                    // the last visible row is the last row and scrolling stops, the next chapter
                    // page is fetched, but only while isLoadMore allows it.
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        //加载更多
                        if (lastItem == totalItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (isLoadMore) {
                                initNetChapter(false);
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Example: first visible row 90 with 10 rows visible out of 100 gives
                        // lastItem 100, equal to totalItem.
                        lastItem = firstVisibleItem + visibleItemCount;
                        totalItem = totalItemCount;
                    }
                });
            }
        });
        mIvBrightnessMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps of 2 on the 0..100 scale, in manual mode only, and minus stops once the
                // saved brightness is 5 or less. The bar is moved in code, so its listener saves
                // nothing; saveScreenBrightnessInt100 applies the new value.
                int screenBrightness = SettingManager.getInstance().getReadBrightness();
                if (screenBrightness > 5 && !SettingManager.getInstance().isAutoBrightness()) {
                    seekbarLightness.setProgress(screenBrightness - 2);
                    ScreenUtils.saveScreenBrightnessInt100(screenBrightness - 2, ReadActivity.this);
                }
            }
        });
        mIvBrightnessPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int screenBrightness = SettingManager.getInstance().getReadBrightness();
                // Plus has no upper check of its own; the seek bar keeps its display within its
                // maximum of 100.
                if (!SettingManager.getInstance().isAutoBrightness()) {
                    seekbarLightness.setProgress(screenBrightness + 2);
                    ScreenUtils.saveScreenBrightnessInt100(screenBrightness + 2, ReadActivity.this);
                }
            }
        });
        mTvFontsizeMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button moves one font level; calcFontSize ignores results outside 0..10.
                int progress = seekbarFontSize.getProgress();
                calcFontSize(progress - 1);
            }
        });
        mTvFontsizePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekbarFontSize.getProgress();
                calcFontSize(progress + 1);
            }
        });
        mTvBookReadMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes both panels and flips the saved night flag; -1 tells changedMode to keep
                // the saved day theme.
                gone(rlReadAaSet, rlReadMark);
                boolean is_night_mode = SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
                boolean isNight = !is_night_mode;
                changedMode(isNight, -1);
            }
        });
        mTvBookReadDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        gvTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last grid item is night; any earlier position is a day theme whose index
                // becomes curTheme.
                if (position < themes.size() - 1) {//选择的白天模式
                    changedMode(false, position);
                } else {//选择黑夜模式
                    changedMode(true, position);
                }
            }

        });
        mTvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting all bookmarks asks for confirmation first; the list reloads after
                // confirm.
                ConfirmDialog dialog = new ConfirmDialog();
                Bundle bundle = new Bundle();
                bundle.putString("info", "您确定要删除全部书签吗？");
                dialog.setArguments(bundle);
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        MiSettManager.getInstance().clearBookMarks(articleId);
                        updateMark();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog.show(getFragmentManager(), "ConfirmDialog");
            }
        });
        mTvAddMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getReadPos gives chapter, start and end offsets. A title is added only for
                // orders 1..list size, e.g. chapter 3 takes the name at index 2. addBookMark
                // returns false for a mark that already exists.
                int[] pos = mPageWidget.getReadPos();
                BookMark mark = new BookMark();
                mark.chapter = pos[0];
                mark.startPos = pos[1];
                mark.endPos = pos[2];
                if (mark.chapter >= 1 && mark.chapter <= mChapterList.size()) {
                    mark.title = mChapterList.get(mark.chapter - 1).chapterName;
                }
                mark.desc = mPageWidget.getHeadLine();
                if (MiSettManager.getInstance().addBookMark(articleId, mark)) {
                    ToastUtils.showSingleToast("添加书签成功");
                    updateMark();
                } else {
                    ToastUtils.showSingleToast("书签已存在");
                }

            }
        });
    }

    private void changedMode(boolean isNight, int theme) {

        // theme 0 or above comes from the grid; -1 keeps the saved day theme from SettingManager.
        SharedPreferencesUtil.getInstance().putBoolean("isNight", isNight);
        if (theme >= 0) {
            curTheme = theme;
        } else {
            curTheme = SettingManager.getInstance().getReadTheme();
        }

        // Marks the chosen theme in the grid before the widget and the root view are recoloured.
        gvAdapter.select(curTheme);
        // curTheme keeps the day theme index while night mode is on.
        mPageWidget.setTheme(isNight ? ThemeManager.NIGHT : curTheme);
        mPageWidget.setTextColor(ContextCompat.getColor(this, isNight ? R.color.chapter_content_night : R.color.chapter_content_day),
                ContextCompat.getColor(this, isNight ? R.color.chapter_title_night : R.color.chapter_title_day));
        mTvBookReadMode.setText(getString(isNight ? R.string.book_read_mode_day_manual_setting : R.string.book_read_mode_night_manual_setting));
        Drawable drawable = ContextCompat.getDrawable(ReadActivity.this, isNight ? R.drawable.ic_menu_mode_day_manual : R.drawable.ic_menu_mode_night_manual);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvBookReadMode.setCompoundDrawables(null, drawable, null, null);

        // Applies curTheme to the whole root view, not just the page container used in initData.
        ThemeManager.setReaderTheme(curTheme, findViewById(R.id.rlBookReadRoot));
    }


    /**
     * Builds the adapter and its two listeners on the first call only, then reloads the bookmarks
     * from storage each time.
     */
    private void updateMark() {
        if (mMarkAdapter == null) {
            mMarkAdapter = new BookMarkAdapter(this, new ArrayList<BookMark>());
            mLvMark.setAdapter(mMarkAdapter);
            mLvMark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BookMark data = mMarkAdapter.getData(position);
                    if (data != null) {
                        // A tap moves the widget to the stored chapter and offsets and hides the
                        // bars.
                        mPageWidget.setPosition(new int[]{data.chapter, data.startPos, data.endPos});
                        hindBar();
                    } else {
                        ToastUtils.showSingleToast("书签无效");
                    }
                }
            });
            mLvMark.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Long press rewrites storage without the removed mark. mMarkList is in
                    // display order, so it is re-added from the end backwards. Example: storage
                    // [A, B, C] shows as [C, B, A]; removing B leaves [C, A], and adding A then C
                    // restores storage as [A, C].
                    mMarkList.remove(position);
                    MiSettManager.getInstance().clearBookMarks(articleId);
                    for (int i = mMarkList.size() - 1; i >= 0; i--) {
                        MiSettManager.getInstance().addBookMark(articleId, mMarkList.get(i));
                    }
                    updateMark();
                    return false;
                }
            });
        }
        // Bookmarks come back reversed, so the adapter shows storage order back to front.
        mMarkAdapter.clear();
        mMarkList = MiSettManager.getInstance().getBookMarks(articleId);
        if (mMarkList != null && mMarkList.size() > 0) {
            Collections.reverse(mMarkList);
            mMarkAdapter.addAll(mMarkList);
        }
    }

    /**
     * 显示目录列表
     */
    public void showBookToc(List<ChapterModel> chapterList) {

        // Replaces the shared list in place so the widget and adapter see the new chapters, then
        // opens the current chapter.
        mChapterList.clear();
        mChapterList.addAll(chapterList);

        readCurrentChapter(currentChapter, chapterId);
    }

    /**
     * 加载选择章节进行阅读
     */
    public void readCurrentChapter(int currentChapter, String chapterId) {

        // Only the first entry with the wanted order is used, and no match does nothing. A chapter
        // file already on disk is shown at once; otherwise it is downloaded and, unless the reply
        // is "-1", shown on the UI thread.
        for (final ChapterModel chapter : mChapterList) {
            if (chapter.chapterorder != currentChapter) continue;
            //检查章节是否存在
            if (BookUtil.getChapterFile(chapter.articleid, currentChapter) != null) {
                showChapterRead(currentChapter);
            } else {
                //章节不存在则从网络加载
                BookServer.getUnzipChapter(chapter, currentChapter, new IHttpCallback() {
                    @Override
                    public void onResponse(Object response) {
                        if (!"-1".equals(response.toString())) {
                            YueMinAppSDK.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the field currentChapter at reply time, not the order
                                    // asked for. Prefetches from onChapterChanged reach here too,
                                    // and the startRead gate in showChapterRead decides whether
                                    // anything changes.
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
     * Shelf rows are matched by article id alone; backPressed uses this map both as the query and
     * as the key for saving.
     */
    private Map<String, Object> getCondition() {
        Map<String, Object> condition = new HashMap<>();
        condition.put("articleid", articleId);
        return condition;
    }

    /**
     * Opens the first chapter once per gate. With no chapter id given, the widget lays out with
     * the theme and currentChapter comes from the saved reading progress; with one, the widget
     * jumps to the chapter and the pay check runs.
     */
    public void showChapterRead(int chapter) {
        if (startRead) return;
        startRead = true;
        // 是否是第一次，阅读是否从头开始
        if (!mPageWidget.isPrepared) {
            mPageWidget.init(curTheme);
            int[] pos = MiSettManager.getInstance().getReadProgress(articleId);
            currentChapter = pos[0];
        } else {
            mPageWidget.jumpToChapter(chapter, curTheme);
            ispay(chapter);
        }
    }


    /**
     * 阅读小说
     *
     * @param context
     * @param object
     * @param readThemeId
     */
    public static void toRaedActivity(Context context, BaseOrmModel object, String readThemeId) {
        // readThemeId is stored as the chapter id extra. context must be an Activity, because it
        // is cast below to set the transition.
        Intent Intent = new Intent(context, ReadActivity.class);
        Intent.putExtra(BASEORM_MODEL, object);
        Intent.putExtra(ReadActivity.CHAPTER_ID, readThemeId);
        context.startActivity(Intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
    }

    /**
     * A book already on the shelf has its row updated and saved; otherwise a dialog offers to add
     * it. Both paths close the screen. The timers are stopped at the end straight away, even while
     * that dialog is still open.
     */
    private void backPressed() {
        final Map<String, Object> condition = getCondition();
        List<NovLibModel> novLibList = CommDao.query(condition, NovLibModel.class);
        if (novLibList != null && novLibList.size() > 0) {
            novLibModel = novLibList.get(0); //已经加入书架的
            // Progress fields are written only when a chapter id is known; bookMarks takes the
            // chapter index from stored progress.
            if (!TextUtils.isEmpty(chapterId)) {
                int[] pos = MiSettManager.getInstance().getReadProgress(articleId);
                novLibModel.lastReadChapterId = chapterId;
                novLibModel.lastReadChapter = chapterName;
                novLibModel.bookMarks = pos[0];
                novLibModel.lastTime = System.currentTimeMillis();
                //刷新记录
                KouActionUtils.getNovelsByZip("search", 1, 2, "", articleId, new IOrmHttpCallback() {
                    @Override
                    public void onResponselist(List<? extends BaseOrmModel> response) {
                        // Only a non-empty search reply adds the latest chapter name and saves the
                        // row again; the save below runs first without waiting for it.
                        if (response != null && response.size() > 0) {
                            List<NovelModel> novlist = new ArrayList<>();
                            novlist.addAll((List<NovelModel>) response);
                            NovelModel novel = novlist.get(0);
                            novLibModel.lastupadtechap = novel.lastupdateChapter;
                            CommDao.createOrUpdateByKeys(novLibModel, condition);
                        }
                    }
                });

                // last_request_time2 is zeroed each time the shelf row is saved here.
                SharedPreferencesUtil.getInstance().putLong("last_request_time2", 0);
                CommDao.createOrUpdateByKeys(novLibModel, condition);
            }
            finish();
            overridePendingTransition(R.anim.activity_fade_out, R.anim.close_right_out);

        } else {
            // The dialog can't be cancelled, so the user must pick add or decline.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertBuilder.setTitle("添书");
            alertBuilder.setMessage("是否将本书加入书架");
            alertBuilder.setPositiveButton("加入书架", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int[] pos = MiSettManager.getInstance().getReadProgress(articleId);
                    novLibModel.lastTime = System.currentTimeMillis();
                    novLibModel.articleId = articleId;
                    novLibModel.bookMarks = pos[0]; //章节数
                    novLibModel.lastReadChapter = chapterName;
                    novLibModel.lastReadChapterId = chapterId;
                    //领取完加入书架的奖励
                    if (UserCenter.isLogin()) {
                        // first_add_lib stays empty until a firstBookshelf call gets a "success!"
                        // reply, so the call is repeated on later adds until then.
                        if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("first_add_lib"))) {
                            MyHuoUrlUtils.firstBookshelf(UserCenter.getCurrentUser().userName, new IHttpCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    if (response.toString().equals("success!")) {
                                        SharedPreferencesUtil.getInstance().putString("first_add_lib", "0");
                                    }
                                }
                            });
                        }
                    }

                    SharedPreferencesUtil.getInstance().putLong("last_request_time2", 0);
                    CommDao.createOrUpdateByKeys(novLibModel, condition);
                    finish();
                    overridePendingTransition(R.anim.activity_fade_out, R.anim.close_right_out);

                }
            });
            alertBuilder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //删除已经下载的小说章节
                    MiSettManager.getInstance().clearChapters(articleId);
                    finish();
                    overridePendingTransition(R.anim.activity_fade_out, R.anim.close_right_out);
                }
            });
            alertBuilder.setCancelable(false);
            AlertDialog alert = alertBuilder.create();
            alert.show();
        }

        // Stops both timers and saves the reading span, as onPause, finish and onDestroy also do.
        if (timer != null) timer.cancel();
        if (readtimer != null) {
            Readtime = (System.currentTimeMillis() - time + Readtime);
            SharedPreferencesUtil.getInstance().putLong("norm_read", Readtime);
            if (remindRelaxDialog != null) {
                remindRelaxDialog.dismiss();
                remindRelaxDialog = null;
            }
            readtimer.cancel();
            readtimer = null;
        }

    }

    /**
     * Shows only the two bars; the panels open from their own buttons.
     */
    private void showBar() {
        visible(lltop, llbottom);
        isShowBar = true;
    }

    /**
     * Hides both bars and both panels and records that the bars are down for onCenterClick.
     */
    private void hindBar() {
        gone(llbottom, lltop,rlReadAaSet,rlReadMark);
        isShowBar = false;
    }

    /**
     * Sets full screen and makes the coloured bar view transparent.
     */
    protected void hideStatusBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);

        if (statusBarView != null) {
            statusBarView.setBackgroundColor(0);
        }
    }

    /**
     * Clears full screen and gives the bar view statusBarColor again.
     */
    protected void showStatusBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);

        if (statusBarView != null) {
            statusBarView.setBackgroundColor(statusBarColor);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With volume flipping on, release turns the page, but not while the pay overlay is up;
        // the key is consumed either way. With flipping off, default handling runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (SettingManager.getInstance().isVolumeFlipEnable()) {
                    if (!getRead) {
                        mPageWidget.nextPage();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (SettingManager.getInstance().isVolumeFlipEnable()) {
                    if (!getRead) {
                        mPageWidget.prePage();
                    }
                    return true;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume presses are consumed while flipping is on, so the system volume doesn't change.
        // Back dismisses the contents list, else hides any bar or panel, else runs backPressed; it
        // always returns true, so default back handling never runs. Menu is swallowed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (SettingManager.getInstance().isVolumeFlipEnable()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (SettingManager.getInstance().isVolumeFlipEnable()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (mTocListPopupWindow != null && mTocListPopupWindow.isShowing()) {
                    mTocListPopupWindow.dismiss();
                    return true;
                } else {
                    if (isVisible(lltop) || isVisible(llbottom) || isVisible(rlReadAaSet)||isVisible(rlReadMark)) {
                        gone(lltop,llbottom,rlReadAaSet,rlReadMark);
                        return true;
                    }
                    backPressed();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTocList() {
        // The adapter gets the shared chapter list, so initNetChapter's refills show up after
        // notifyDataSetChanged.
        mTocListAdapter = new TocListAdapter(this, mChapterList, articleId, currentChapter);
        mTocListPopupWindow = new ListPopupWindow(this);
        mTocListPopupWindow.setAdapter(mTocListAdapter);
        mTocListPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mTocListPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mTocListPopupWindow.setAnchorView(lltop);
        Rect rect = new Rect();
        lltop.getGlobalVisibleRect(rect);
        int height = lltop.getResources().getDisplayMetrics().heightPixels - rect.bottom;
        // This height replaces the MATCH_PARENT set above: screen height minus the bottom of the
        // top bar, e.g. 1920 - 210 = 1710 pixels, so the list fills the space below the bar.
        mTocListPopupWindow.setHeight(height);
        mTocListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTocListPopupWindow.dismiss();
                // Positions are 0-based and chapter orders 1-based. startRead is cleared so
                // showChapterRead accepts the jump.
                currentChapter = position + 1;
                mTocListAdapter.setCurrentChapter(currentChapter);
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
     * Restarts the reading-time span, shows the rest reminder 200 ms later unless finishing, and
     * reruns the pay check after a visit to the member or share flow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        initTimer();
        boolean isRemindRelax = SharedPreferencesUtil.getInstance().getBoolean("isRemindRelax", false);
        if (isRemindRelax) {
            YueMinAppSDK.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        initRemindRelax();
                }
            }, 200);
        }

        if (ischanged) {
            ispay(currentChapter);
            ischanged = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reminder timer is cancelled but kept, and initRemindRelax replaces it on the next
        // resume.
        if (timer != null) { //阅读时间
            timer.cancel();
        }
        // Adds this span to today's total before the timer is dropped; onResume starts a new span.
        if (readtimer != null) {
            Readtime = (System.currentTimeMillis() - time + Readtime);
            SharedPreferencesUtil.getInstance().putLong("norm_read", Readtime);
            readtimer.cancel();
            if (remindRelaxDialog != null) {
                remindRelaxDialog.dismiss();
                remindRelaxDialog=null;
            }
            readtimer = null;
        }
        MobclickAgent.onPause(this);
    }


    /**
     * Receives the widget's reading events and keeps the activity's chapter fields in step with
     * it.
     */
    private class ReadListener implements OnReadStateChangeListener {

        @Override
        public void onChapterChanged(int chapter) {
            LogUtils.i("onChapterChanged:" + chapter);
            // This prefetches the previous chapter and the next three, skipping the current one.
            // For chapter 10 it checks 9, 11, 12 and 13. Only orders from 1 to the list size are
            // tried.
            int start = chapter - 1;
            int end = chapter + 3;
            for (int i = start; i <= end; i++) {
                if (i <= mChapterList.size() && i > 0 && i != chapter) {
                    if (BookUtil.getChapterFile(articleId, i) == null) {
                        readCurrentChapter(i, mChapterList.get(i - 1).chapterId);
                    }
                }
            }
            // After prefetching, the next chapter page is fetched once reading is within 5 of
            // lastChapterOrder, e.g. chapter 95 with 100 held. onPageChanged also sets
            // lastChapterOrder to the current chapter's order.
            if (chapter >= (lastChapterOrder - 5) && isLoadMore) {
                initNetChapter(true);
            }
        }

        @Override
        public void onPageChanged(int chapter, int state) {
            // A read report is sent before the fields below change.
            isReadFinish(chapter, state);

            if ("-1".equals(SharedPreferencesUtil.getInstance().getString("PAGE_ACTION"))) {
                getRead.booleanValue();
            }
            getRead.booleanValue();
            // State 1 runs the pay check; isReadFinish treats the same state as a finished
            // chapter.
            if (state == 1) {
                ispay(chapter);
            }
            // Updates the fields that backPressed saves, taking name, id and order from index
            // chapter - 1.
            currentChapter = chapter;
            chapterName = mChapterList.get(currentChapter - 1).chapterName;
            chapterId = mChapterList.get(currentChapter - 1).chapterId;
            lastChapterOrder = mChapterList.get(currentChapter - 1).chapterorder;
            LogUtils.i("onPageChanged:" + chapter + "-" + state);
        }

        @Override
        public void onLoadChapterFailure(final int chapter) {
            // A failed chapter skips to the next one: at once if its file is on disk, otherwise
            // after a 2-second loading dialog, whether or not the file has arrived by then.
            if (BookUtil.getChapterFile(articleId, chapter + 1) != null) {
                mPageWidget.jumpToChapter(chapter + 1, curTheme);
            } else {
                showDialog();
                YueMinAppSDK.runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // 加载下一章节
                        mPageWidget.jumpToChapter(chapter + 1, curTheme);
                    }
                }, 2000);

            }
        }

        @Override
        public void onCenterClick() {
            // A tap in the middle of the page toggles the bars; any page turn hides them.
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
    }


    private class ChechBoxChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Volume flipping is saved straight away and read again on every key event.
            if (buttonView.getId() == cbVolume.getId()) {
                SettingManager.getInstance().saveVolumeFlipEnable(isChecked);
            }
            if (buttonView.getId() == cbAutoBrightness.getId()) {
                if (isChecked) {
                    startAutoLightness();
                } else {
                    stopAutoLightness();
                    // Leaving auto mode writes the current system brightness back as the manual
                    // value.
                    ScreenUtils.saveScreenBrightnessInt255(ScreenUtils.getScreenBrightnessInt255(), YueMinAppSDK.getApp());
                }
            }
        }
    }

    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser keeps changes made in code, from calcFontSize or setSeekBarClickable, from
            // saving again or looping back here. Brightness is also ignored while auto mode is on.
            if (seekBar.getId() == seekbarFontSize.getId() && fromUser) {
                calcFontSize(progress);
            } else if (seekBar.getId() == seekbarLightness.getId() && fromUser && !SettingManager.getInstance().isAutoBrightness()) {
                ScreenUtils.saveScreenBrightnessInt100(progress, ReadActivity.this);
                SettingManager.getInstance().saveReadBrightness(progress);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    }


    /**
     * Saves auto mode, hands brightness to the system and locks the bar.
     */
    private void startAutoLightness() {
        SettingManager.getInstance().saveAutoBrightness(true);
        ScreenUtils.startAutoBrightness(this);
        seekbarLightness.setEnabled(false);
    }

    private void stopAutoLightness() {
        SettingManager.getInstance().saveAutoBrightness(false);
        ScreenUtils.stopAutoBrightness(this);
        // Converts the 0..255 system value to the bar's 0..100 scale: 128 gives 128 / 255 × 100 =
        // 50.2, cut to 50.
        seekbarLightness.setProgress((int) ((float) ScreenUtils.getScreenBrightnessInt255() / (float) 255 * 100));
        seekbarLightness.setEnabled(true);
    }

    /**
     * Accepts levels 0..10 only. Level 5 gives 12 + 5 × 1.7 = 20.5 dp, converted to pixels for the
     * widget. The bar is moved first so the buttons keep it in step; that reaches the listener
     * with fromUser false, so nothing loops.
     */
    private void calcFontSize(int progress) {
        if (progress < 0) return;
        if (progress > 10) return;
        seekbarFontSize.setProgress(progress);
        int fontpx = ScreenUtils.dpToPxInt(12 + progress * 1.7f);
        mPageWidget.setFontSize(fontpx);
    }

    /**
     * 时间提醒对话框
     */
    private void initRemindRelax() {

        // Cancels any earlier reminder timer so that only one runs.
        if (timer != null) timer.cancel();
        timer = new Timer();

        // First check after 1,200,000 ms (20 minutes), then every minute. The dialog is added when
        // more than 20 minutes have passed since dialog_notice, which reads as 0 when never
        // stored, so the first check then passes.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long diff = System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getLong("dialog_notice", 0);
                if (diff > 1200000L) {   //20分钟进度提示一次
                    YueMinAppSDK.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            remindRelaxDialog = new RemindRelaxDialog();
                            // Runs on the UI thread and is skipped while finishing;
                            // commitAllowingStateLoss lets the dialog be added even after state
                            // has been saved.
                            if (null != mContext && !ReadActivity.this.isFinishing()) {
                                getFragmentManager().beginTransaction().add(remindRelaxDialog, "20").commitAllowingStateLoss();
                            }
                        }
                    });
                }
            }
        }, 1200000L, 60 * 1000);
    }

    /**
     * 申请修改系统权限
     */
    private void getPromession() {
        // From API 23, writing system brightness needs the write-settings grant. The settings
        // button opens the grant screen for this package, or a vendor security screen on one
        // manufacturer; cancel closes the settings panel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alertBuilder.setMessage("请求获取修改系统权限：");
                alertBuilder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.MANUFACTURER.equals("Meizu")) {
                            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra("packageName", getPackageName());
                            startActivity(intent);
                        } else {
                            Uri selfPackageUri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, selfPackageUri);
                            startActivity(intent);
                        }
                    }
                });
                alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gone(rlReadAaSet);
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        }
    }

    /**
     * Below API 23 the grant isn't needed, so this returns true.
     */
    private boolean isPromession() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                return false;
            } else
                return true;
        } else {
            return true;
        }
    }

    /**
     * 设置灯光是否可以点击
     *
     * @param mode
     */
    private void setSeekBarClickable(int mode) {
        // Mode 1 makes the brightness controls usable. Any other mode only makes them unclickable
        // and unfocusable and leaves the bar enabled. Both set 50 in code, so the listener saves
        // nothing.
        if (mode == 1) {
            seekbarLightness.setClickable(true);
            seekbarLightness.setEnabled(true);
            seekbarLightness.setSelected(true);
            seekbarLightness.setFocusable(true);
            seekbarLightness.setProgress(50);   //调出可以点击后固定一个亮度
            mIvBrightnessPlus.setClickable(true);
            mIvBrightnessMinus.setClickable(true);
            cbAutoBrightness.setClickable(true);
        } else {
            seekbarLightness.setClickable(false);
            seekbarLightness.setSelected(false);
            seekbarLightness.setFocusable(false);
            seekbarLightness.setProgress(50);
            mIvBrightnessPlus.setClickable(false);
            mIvBrightnessMinus.setClickable(false);
            cbAutoBrightness.setClickable(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the info screen opened from the info button. 10103 and 10104 are handed to the
        // share helper.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {  //关闭阅读页面
                finish();
            }
        } else if (requestCode == 10103 || requestCode == 10104) {
            QQShareHelper.onActivityResult(data);
        }
    }

    @Override
    public void finish() {
        // The parent finish runs first; then timers stop and the span is saved, unless an earlier
        // path already nulled readtimer.
        super.finish();
        if (timer != null) { //阅读时间
            timer.cancel();
        }
        if (readtimer != null) {
            Readtime = (System.currentTimeMillis() - time + Readtime);
            SharedPreferencesUtil.getInstance().putLong("norm_read", Readtime);
            readtimer.cancel();
            if (remindRelaxDialog != null) {
                remindRelaxDialog.dismiss();
                remindRelaxDialog=null;
            }
            readtimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) { //阅读时间
            timer.cancel();
        }
        if (readtimer != null) {
            Readtime = System.currentTimeMillis() - time + Readtime;
            SharedPreferencesUtil.getInstance().putLong("norm_read", Readtime);
            if (remindRelaxDialog != null) {
                remindRelaxDialog.dismiss();
                remindRelaxDialog=null;
            }
            readtimer.cancel();
            readtimer = null;
        }
        // Releases AdamHelpers, as disspopu also does.
        AdamHelpers.getInstance().onDestroy();
    }


    public void ispay(int index) {    //检查是否可以付费章节
        missuser = UserCenter.getCurrentUser();
        // Clamps the index into 1..list size, e.g. 130 with 100 chapters becomes 100 and 0 becomes
        // 1, then keeps that chapter in the chapter field.
        if (index > mChapterList.size()) {
            index = mChapterList.size();
        }
        if (index <= 1) index = 1;
        chapter = mChapterList.get(index - 1);
        String luomi = SharedPreferencesUtil.getInstance().getString("luomi_channel");
        String praise = SharedPreferencesUtil.getInstance().getString("app_praise");
        String first_load_app_data = SharedPreferencesUtil.getInstance().getString("first_load_app");
        // The whole check runs only when luomi_channel is stored; otherwise nothing changes.
        if (!TextUtils.isEmpty(luomi)) {
            // Chapters 1 to 25 never show the pay overlay. They only ask for a rating once more
            // than 3 days have passed since first_load_app (a millisecond timestamp string); a
            // first load that was never recorded gives no day count, so nothing is asked.
            if (index <= 25) {  //只针对落米渠道切没有好评的渠道处理
                // first_load_app is parsed as a millisecond timestamp; more than 3 days since it,
                // with no stored praise, shows the rating dialog.
                if (TextUtils.isEmpty(first_load_app_data)) return;
                int gapCount = DateUtils.getGapCount(DateUtils.longToDate(Long.parseLong(first_load_app_data)), DateUtils.longToDate(System.currentTimeMillis()));
                if (gapCount > 3 && !"true".equals(praise)) {
                    BookUtil.showPraiseDialog(mContext);
                }
            } else {
                // Past chapter 25 the overlay is built, then hidden if a share was recorded within
                // 7 days or the user's isVip is "1", and shown otherwise. With no share stored,
                // gapCount stays 8, so only VIP hides it. Example: shared 3 days ago gives 3,
                // which is 7 or less, so it is hidden.
                handleLogic();
                int gapCount = 8;
                String share = SharedPreferencesUtil.getInstance().getString("Share_Data2");
                if (!TextUtils.isEmpty(share)) {
                    gapCount = DateUtils.getGapCount(DateUtils.longToDate(Long.parseLong(share)), DateUtils.longToDate(System.currentTimeMillis()));
                }
                if (gapCount <= 7) {
                    getRead = false;
                    disspopu();
                } else if ("1".equals(missuser.isVip)) {
                    getRead = false;
                    disspopu();
                } else {
                    showpayDialog();
                }
            }
        }
    }

    /**
     * 显示付费对话框
     */
    private void showpayDialog() {
        // Setting getRead blocks volume-key turns until the overlay is closed.
        getRead = true;
        poPayPup.setVisibility(View.VISIBLE);
        //显示阅读页广告
        AdamHelpers.getInstance().onResume(banlayout);
    }

    /**
     * 分享，领取礼包
     */
    private void handleLogic() {

        // An empty click handler makes the overlay take taps, so they don't reach the page widget
        // underneath.
        poPayPup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        // Views are looked up again and listeners reattached on every call; each call replaces the
        // previous handlers.
        TextView chap_tickets = findViewById(R.id.chap_num_tickets);
        TextView tickets_points = findViewById(R.id.tcikets_quan_num);
        TextView tickets_dian_num = findViewById(R.id.tickets_dian_num);
        TextView btn_pay_chap = findViewById(R.id.btn_pay_chap);
        TextView btn_share = findViewById(R.id.btn_share);
        RelativeLayout lay_dianta = findViewById(R.id.lay_dian_num);
        banlayout = findViewById(R.id.read_ban);
        AdamHelpers.getInstance().showhasReadBanner(banlayout);
        btn_pay_chap.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btn_pay_chap.getPaint().setAntiAlias(true);
        //只能分享一次
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("Share_Data2"))) {
            btn_share.setVisibility(View.GONE);
        }
        btn_share.setVisibility(View.GONE);

        String checkinfo = SharedPreferencesUtil.getInstance().getString("check_info");
        String VIPlist = SharedPreferencesUtil.getInstance().getString("vip_channel");
        // The member entry shows only when both check_info and vip_channel are stored; with
        // check_info empty, its visibility is left as laid out.
        if (!TextUtils.isEmpty(checkinfo)) {
            if (!TextUtils.isEmpty(VIPlist))
                visible(lay_dianta);
            else
                gone(lay_dianta);
        }

        lay_dianta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //会员入口
                if (UserCenter.isLogin()) {
                    Intent vip = new Intent(mContext, ActionVipActivity.class);
                    startActivity(vip);
                } else {
                    Intent login = new Intent(mContext, MsLoginActivity.class);
                    startActivity(login);
                }
                // Set so that returning to this screen reruns ispay with the new member state.
                ischanged = true;
            }
        });

        btn_pay_chap.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // getRead is cleared first, so disspopu hides the overlay without finishing the
                // screen.
                getRead = false;
                disspopu();   //点关闭
            }
        });

        btn_share.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 分享
                String imagepath = "http://book.example/appicon/icon_novel.png";
                String targetUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=" + CommonData.PACKAGENAME;
                String summery = "海量免费言情小说，真正免费，不玩虚的，一起来吧!";
                String title = getResources().getString(R.string.app_name);

                PopWindowsHelp.popSharePanelRead(mContext,
                        new int[]{1, 2, 3, 4},
                        targetUrl,
                        title, summery, imagepath, new QQShareHelper.ITencentCallBack() {
                            @Override
                            public void onCallback(Object response) {
                                if (UserCenter.isLogin()) {
                                    String share = SharedPreferencesUtil.getInstance().getString("Share_Data");
                                    if (TextUtils.isEmpty(share) && !DateUtils.getToday().equals(share)) { //第一次分享
                                        MyHuoUrlUtils.normalShare(UserCenter.getCurrentUser().userName, new IHttpCallback() {
                                            @Override
                                            public void onResponse(Object response) {
                                                SharedPreferencesUtil.getInstance().putString("Share_Data", DateUtils.getToday());
                                            }
                                        });
                                    }
                                }
                                // Share_Data2 records the first share time once; ispay measures
                                // its 7-day window from it.
                                if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("Share_Data2"))) {
                                    SharedPreferencesUtil.getInstance().putString("Share_Data2", System.currentTimeMillis() + "");
                                }
                            }
                        });
                ischanged = true;
            }
        });
    }

    /**
     * 这章销毁付费对话框
     */
    private void disspopu() {
        // Hides the overlay and releases AdamHelpers; the screen finishes only if getRead is still
        // true at this point.
        poPayPup.setVisibility(View.GONE);
        AdamHelpers.getInstance().onDestroy();
        if (getRead) {
            finish();
        }
    }

    /**
     * 本地已阅读判断
     *
     * @param chapter   检查改章节是否已阅读
     * @param is_finish 是否阅读结束
     */
    private void isReadFinish(final int chapter, int is_finish) {
        // Runs for state 1 only, chapter 0 excluded, and only for logged-in users; the work is
        // done on a pool thread. Example key: user&article&chapterId for the chapter at index
        // chapter - 1.
        if (is_finish == 1 && chapter != 0 && UserCenter.isLogin()) { //领取阅读唯一标志
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String currentId = missuser.userName + "&" + articleId + "&" + mChapterList.get(chapter - 1).chapterId;

                    //读取本地阅读记录，如果记录中没有该书章节的记录，则进行阅读记录
                    SharedPreferences preferences = mContext.getSharedPreferences("ReadRecord_preference", Context.MODE_MULTI_PROCESS);
                    // The set lives in the ReadRecord_preference file under record; a null result
                    // starts an empty set.
                    Set<String> read_record = preferences.getStringSet("record", null);
                    SharedPreferences.Editor editor = preferences.edit();
                    if (read_record == null)
                        read_record = new HashSet<>();
                    // Each key is reported once on this device: it is sent to readingRecord and
                    // then added to the stored set.
                    if (!read_record.contains(currentId)) {
                        MyHuoUrlUtils.readingRecord(missuser.userName, articleId, mChapterList.get(chapter - 1).chapterId);
                        read_record.add(currentId);
                        editor.putStringSet("record", read_record);
                        editor.apply();
                    }
                }
            });
        }
    }

    /**
     * Passes battery changes and time ticks to the widget; before the widget exists, events are
     * ignored.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPageWidget != null) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // The level extra is read as given, with 0 when it is missing.
                    int level = intent.getIntExtra("level", 0);
                    mPageWidget.setBattery(level);
                } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    mPageWidget.setTime(sdf.format(new Date()));
                }
            }
        }

    }
}
