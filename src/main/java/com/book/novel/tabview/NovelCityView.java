/*
 * Builds the novel city tab, a list of popular novels whose header carries a looping banner pager
 * with indicator dots, shortcut buttons, a six-cell recommended grid and an ad strip. On
 * construction it restores the last banner, grid and list contents from SharedPreferences, then
 * refreshShelf fetches fresh data at most once per 30 seconds and caches each successful response.
 * One Handler drives banner auto-advance: it is cleared on drag and detach and re-posted when a
 * page change settles. The popular list loads 20 rows per page through a scroll listener gated by
 * loadMoreFlag, and native ads are inserted into full pages.
 */
package com.book.novel.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jy.JImage;
import com.android.jy.NativeAdItem;
import com.book.novel.R;
import com.book.novel.activity.ActionVipActivity;
import com.book.novel.activity.LoginActivity;
import com.book.novel.activity.NovelBoutiqueActivity;
import com.book.novel.activity.NovelCategoryActivity;
import com.book.novel.activity.NovelEndActivity;
import com.book.novel.activity.NovelFreeActivity;
import com.book.novel.activity.NovelInfoActivity;
import com.book.novel.activity.NovelPopularityActivity;
import com.book.novel.activity.SearchActivity;
import com.book.novel.adapter.MyGridAdapter;
import com.book.novel.adapter.NovelHotAdapter;
import com.book.novel.adapter.ViewPagerAdapter;
import com.book.novel.common.UserCenter;
import com.book.novel.model.BannerModel;
import com.book.novel.model.NovelModel;
import com.book.novel.utils.AdHelpers;
import com.book.novel.utils.ChangViewHeightUtils;
import com.book.novel.utils.KouActionUtils;
import com.book.novel.utils.LogUtils;
import com.book.novel.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.ImageUtils;
import com.quavatra.base.util.NetManager;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.ToastTool;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * des:novelcity
 **/

public class NovelCityView extends AbsRelativeLayout {

    /**
     * Shared by every banner timer runnable, so removeCallbacksAndMessages(null) on it cancels all
     * of them at once, including advanceBanner and the re-sync posts from onPageSelected.
     */
    private Handler handler;

    /**
     * Backs the recommended grid; getLocal may replace this reference with the cached list, and
     * later callbacks then change that list.
     */
    private List<NovelModel> list_jpnov;
    private List<NovelModel> novelList;
    /**
     * Banner pages including one extra page at each end for looping, so the real pages sit at
     * pager positions 1 through size minus 2.
     */
    private List<BannerModel> list_ban;
    /**
     * Count of recommended pages already shown; initJPNovData requests page jpnum + 1 and resets
     * this to 0 when a short page comes back.
     */
    private int jpnum = 0;

    private ViewPager view_ban;
    private ViewPagerAdapter vpbanAd;
    private LinearLayout pointGroup;
    private GridView grid;
    private MyGridAdapter mygridAdapter;
    private TextView btn_changed;
    private ImageView imgChang;
    private Animation circle_anim;

    private LinearLayout btn_hot;
    private LinearLayout btn_rec;
    private LinearLayout btn_full;
    private LinearLayout btn_grat;
    private LinearLayout btn_sort;
    private ImageView edit_search;

    private ListView hotListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NovelHotAdapter adapter;
    private RelativeLayout adLayout;
    private TextView textView;

    /**
     * 轮播指示点数量
     */
    private static int POINT_LENGTH = 3;

    /**
     * Zero-based index of the enabled indicator dot, one less than the pager position it marks.
     */
    private int preDotPosition = 0;
    /**
     * Set on each page selection and consumed when scrolling settles, so advanceBanner is
     * re-posted once per completed page change.
     */
    private boolean mIsChanged = false;
    /**
     * Pager position of the real page on screen, kept within 1 to POINT_LENGTH by onPageSelected.
     */
    private int mCurrentPagePosition = 1;
    private static final int FIRST_ITEM_INDEX = 1;

    private ButtonListener listener = new ButtonListener();

    /**
     * Next page of the popular list to request; reset to 1 on refresh and advanced only after a
     * full page.
     */
    private int pageIndex = 1;
    private final int pageSize = 20;
    private ProgressBar progressBar;
    private View footView;
    /**
     * Filled by onScroll: lastItem is one past the last visible row and totalItem counts every row
     * including the header, so equal values mean the bottom is in view.
     */
    private int lastItem;
    private int totalItem;
    private View header=null;

    /**
     * Handles the header shortcut buttons and the search icon; the base class drops repeated quick
     * taps.
     */
    private class ButtonListener extends NoDoubleViewClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.lay_search:
                    intent = new Intent(context, SearchActivity.class);
                    break;
                // The icon and the text both swap the grid: the icon starts rotating and the next
                // recommended page loads on the thread pool; initJPNovData stops the rotation when
                // its response arrives.
                case R.id.img_chang:
                case R.id.txt_city_rec_chang:
                    circle_anim = AnimationUtils.loadAnimation(context, R.anim.anim_round_roate);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    circle_anim.setInterpolator(interpolator);
                    if (circle_anim != null) {
                        imgChang.startAnimation(circle_anim);
                    }
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            initJPNovData();
                        }
                    });
                    // Returns rather than breaking because this case opens no activity.
                    return;
                case R.id.btn_city_hot:
                    intent = new Intent(context, NovelPopularityActivity.class);
                    break;
                case R.id.btn_city_rec:
                    intent = new Intent(context, NovelBoutiqueActivity.class);
                    break;
                case R.id.btn_city_full:
                    intent = new Intent(context, NovelEndActivity.class);
                    break;
                case R.id.btn_city_grat:
                    intent = new Intent(context, NovelFreeActivity.class);
                    break;
                case R.id.btn_city_sort:
                    intent = new Intent(context, NovelCategoryActivity.class);
                    break;
                // Unknown ids return here so startActivity is never reached with a null intent.
                default:
                    return;
            }
            context.startActivity(intent);
        }
    }

    /**
     * The order matters: initView finds the views, initData builds adapters on them and loads
     * data, and bindListener runs last because its listeners use both.
     */
    public NovelCityView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initView();
        initData();
        bindListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_novel_city;
    }

    /** Shows the next banner page; a settled page change posts it again. */
    private final Runnable advanceBanner = new Runnable() {
        @Override
        public void run() {
            // The size check avoids a modulo by zero; with five entries, position 4 wraps to 0.
            if (list_ban.size() > 0) {
                view_ban.setCurrentItem((view_ban.getCurrentItem() + 1) % list_ban.size());
            }
        }
    };

    /**
     * Restarts auto-advance whenever the view is attached, clearing anything already queued first
     * so only one timer chain runs.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(advanceBanner, 3000);
    }

    /**
     * Clears every pending banner runnable so none fires against a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void bindListener() {
        btn_hot.setOnClickListener(listener);
        btn_rec.setOnClickListener(listener);
        btn_full.setOnClickListener(listener);
        btn_grat.setOnClickListener(listener);
        btn_sort.setOnClickListener(listener);
        imgChang.setOnClickListener(listener);
        btn_changed.setOnClickListener(listener);

        // Pull-to-refresh forces a reload: zeroing last_request_time gets past refreshShelf's
        // 30-second limit, and the spinner is hidden at once because the requests finish
        // asynchronously.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                adapter.clearAdItem();
                SharedPreferencesUtil.getInstance().putLong("last_request_time", 0);
                refreshShelf();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Turns the pager into an endless loop and keeps the auto-advance chain going.
        view_ban.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The two end pages are extras, so POINT_LENGTH is the count of real pages. With
                // five entries POINT_LENGTH is 3, selecting 4 jumps back to 1 and selecting 0
                // jumps to 3, both without animation.
                POINT_LENGTH = list_ban.size() - 2;
                mIsChanged = true;
                if (position > POINT_LENGTH) {
                    mCurrentPagePosition = 1;
                    view_ban.setCurrentItem(mCurrentPagePosition, false);
                } else if (position >= 1) {
                    mCurrentPagePosition = position;
                } else {
                    mCurrentPagePosition = POINT_LENGTH;
                    view_ban.setCurrentItem(mCurrentPagePosition, false);
                }
                setCurrentDot(mCurrentPagePosition);
                // Three seconds later the pager is snapped, without animation, to the position
                // just recorded.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view_ban.setCurrentItem(mCurrentPagePosition, false);
                    }
                }, 3000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels every pending timer so the pager does not move under the finger;
                // the chain restarts once the page change settles to idle.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (mIsChanged) {
                        mIsChanged = false;
                        handler.postDelayed(advanceBanner, 3000);
                    }
                }
            }
        });
        view_ban.setOnTouchListener(new PagerTouchListener());
        // Positions past the end of list_jpnov are ignored; a tap opens NovelInfoActivity with the
        // chosen model as the article extra.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < list_jpnov.size()) {
                    NovelModel ba = list_jpnov.get(position);
                    Intent intent = new Intent(context, NovelInfoActivity.class);
                    intent.putExtra("article", ba);
                    context.startActivity(intent);
                }
            }
        });
        edit_search.setOnClickListener(listener);
        // Pauses Glide image loading while the list moves and resumes it when idle, and starts
        // load-more when the list comes to rest at its bottom.
        hotListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!((Activity) context).isFinishing()) {
                        Glide.with(context).resumeRequests();
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        Glide.with(context).pauseRequests();
                    }
                }
                if (lastItem == totalItem && scrollState == SCROLL_STATE_IDLE) {
                    if (NetManager.isNetworkAvailable() && loadMoreFlag==1) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Cleared before the request so further idle events at the bottom cannot
                        // start a second one; the response sets it again.
                        loadMoreFlag=0;
                        cityNovListData(pageIndex);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;
            }
        });
        // The close-ad text opens a dialog, and its callback hides the ad strip and sends the user
        // to the VIP page when logged in, otherwise to login.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BookUtil.showPraiseDialog1(context, new MyHttpCallback() {
                    @Override
                    public void onResponselist(List<Object> resultList) {
                        adLayout.setVisibility(GONE);
                        Intent intent =  UserCenter.isLogin() ? new Intent(context, ActionVipActivity.class):new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private class PagerTouchListener implements OnTouchListener {

        private int startX;
        private int startY;

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = (int) ev.getX();
                    startY = (int) ev.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    int endX = (int) ev.getX();
                    int endY = (int) ev.getY();
                    int item = view_ban.getCurrentItem();

                    // Down at (100, 50) and up at (106, 55) counts as a tap; up at (120, 50) is a
                    // swipe. The item check keeps get() inside list_ban.
                    if (Math.abs(endX - startX) < 10 && Math.abs(endY - startY) < 10 && item < list_ban.size()) {
                        // Looks the banner's novel up by novelId and opens the first match in
                        // NovelInfoActivity; an empty result does nothing.
                        KouActionUtils.getNovelsByZip("search", 1, 5, "", list_ban.get(item).novelId, new IOrmHttpCallback() {
                            @Override
                            public void onResponselist(List<? extends BaseOrmModel> resultList) {
                                if (resultList.size() > 0) {
                                    List mList = new ArrayList();
                                    mList.addAll(resultList);
                                    NovelModel baseArticle = (NovelModel) mList.get(0);
                                    Intent intent = new Intent(context, NovelInfoActivity.class);
                                    intent.putExtra("article", baseArticle);
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * 1 allows the next load-more. Every list response sets it back to 1, even an empty one,
     * except a short page, which stops load-more until the list is requested from page 1 again.
     */
    private int loadMoreFlag=0;

    /**
     * Fetches one page of 20 popular novels. Page 1 replaces the list and later pages append; the
     * adapter is then refilled from the whole novelList, so ads inserted into earlier pages keep
     * their rows.
     */
    private void cityNovListData(final int pageNum) {
        KouActionUtils.getNovelsByZip("popularity", pageNum, pageSize, "", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> resultList) {
                loadMoreFlag=1;
                if (resultList.size() > 0) {
                    if (pageNum == 1) {
                        novelList.clear();
                    }
                    novelList.addAll((List<NovelModel>) resultList);
                    // Only the first page is cached under last_novel, which getLocal restores on
                    // the next start.
                    if (pageIndex == 1) {
                        SharedPreferencesUtil.getInstance().putObject("last_novel", novelList);
                    }
                    // Views are touched only while the activity is not finishing; the list data
                    // above changes either way.
                    if (!((Activity) context).isFinishing()) {
                        progressBar.setVisibility(GONE);
                        adapter.clearNotNotify();
                        adapter.addAll(novelList);
                        addNativeAd(resultList.size(),pageNum);
                    }
                    // A short page means the end was reached. pageIndex stays put, load-more stops
                    // and a "no more" toast is shown.
                    if (resultList.size() >= pageSize) {
                        pageIndex++;
                    } else {
                        loadMoreFlag=0;
                        ToastTool.showToast("没有更多了");
                    }
                }
            }
        });
    }

    private static String nativeAdId = "YOUR_NATIVE_AD_ID";

    /**
     * Requests three native ads and inserts each into both novelList and the adapter as a
     * NovelModel row, but only when the page that triggered it was full, with 20 or more items.
     */
    private void addNativeAd(final int size, final int pageNum) {
        AdHelpers.getInstance().showSYNativeAd((Activity) context, nativeAdId,3, new AdHelpers.INativeAdCallback() {
            @Override
            public void onNativeAdCallback(List<NativeAdItem> data) {
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        String title = data.get(i).getTitle();
                        String desc = data.get(i).getDescription();
                        String code = String.valueOf(data.get(i).getInteractionType());
                        String iconUrl = "";
                        String bigImageUrl = "";
                        if (data.get(i).getIcon() != null) {
                            iconUrl = data.get(i).getIcon().getUrl();
                        }
                        Bitmap mAdLogo = data.get(i).getAdLogo();
                        if (data.get(i).getImageList().size() > 0) {
                            bigImageUrl = ((JImage) data.get(i).getImageList().get(0)).getUrl();
                        }
                        NovelModel novelModel = new NovelModel();
                        // The articleid -10000 marks the row as an ad. The ad's first image
                        // becomes the cover, and its logo bitmap is stored as a string in field2.
                        novelModel.articleid = "-10000";
                        novelModel.articlename = title;
                        novelModel.info = desc;
                        novelModel.cover = bigImageUrl;
                        if(mAdLogo!=null){
                            novelModel.field2 = ImageUtils.bitmapToString(mAdLogo);
                        }
                        if (size >= 20) {
                            // Each page takes 23 rows, its 20 novels plus three ads, and ad i goes
                            // 2 + 7i rows into it: page 1 gets rows 2, 9 and 16, and page 2 gets
                            // 25, 32 and 39. The same index binds the ad object in the adapter.
                            novelList.add(((pageNum - 1) * 23) + 2 + (7 * i), novelModel);
                            adapter.bindAdItem(((pageNum - 1) * 23) + 2 + (7 * i), data.get(i));
                            adapter.add(((pageNum - 1) * 23) + 2 + (7 * i), novelModel);
                        }
                    }
                    // One notify after every insertion instead of one per ad.
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

    /**
     * Creates the three backing lists and their adapters, shows cached content through getLocal,
     * then asks refreshShelf for fresh data. The spinner goes on and off around this because all
     * network work is asynchronous.
     */
    @Override
    public void initData() {
        novelList = new ArrayList<>();
        list_ban = new ArrayList<BannerModel>();
        list_jpnov = new ArrayList<NovelModel>();
        swipeRefreshLayout.setRefreshing(true);

        mygridAdapter = new MyGridAdapter(context ,list_jpnov, R.layout.view_nov_city_grid_item);
        grid.setAdapter(mygridAdapter);

        vpbanAd = new ViewPagerAdapter(context);
        vpbanAd.bindData(list_ban);
        view_ban.setAdapter(vpbanAd);

        adapter = new NovelHotAdapter(context, novelList, R.layout.view_city_list_item);
        hotListView.setAdapter(adapter);

        getLocal();
        refreshShelf();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void initView() {
        // The header is inflated with no parent and then attached as the list header, so its
        // widgets are looked up on header and not on this view.
        header = LayoutInflater.from(context).inflate(R.layout.view_novel_city_header,null);
        findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.too_red));
        edit_search = (ImageView) findViewById(R.id.lay_search);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        hotListView = (ListView) findViewById(R.id.list_city_hot);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        view_ban = (ViewPager) header.findViewById(R.id.view_banner);
        pointGroup = (LinearLayout) header.findViewById(R.id.ban_btn_lay);

        btn_hot = (LinearLayout) header.findViewById(R.id.btn_city_hot);
        btn_rec = (LinearLayout) header.findViewById(R.id.btn_city_rec);
        btn_full = (LinearLayout) header.findViewById(R.id.btn_city_full);
        btn_grat = (LinearLayout) header.findViewById(R.id.btn_city_grat);
        btn_sort = (LinearLayout) header.findViewById(R.id.btn_city_sort);

        btn_changed = (TextView) header.findViewById(R.id.txt_city_rec_chang);
        imgChang = (ImageView) header.findViewById(R.id.img_chang);
        grid = (GridView) header.findViewById(R.id.lay_city_rec_grid);
        adLayout = (RelativeLayout)header.findViewById(R.id.city_addam_ban);
        textView = (TextView)header.findViewById(R.id.tvExitAd);
        // Added here, before initData sets the list adapter, which older Android releases require
        // for header views.
        hotListView.addHeaderView(header);
        footView = LayoutInflater.from(getContext()).inflate(R.layout.view_list_footer, null);
        grid.setFocusable(false);
        hotListView.setFocusable(false);
        //自动滚动
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view_ban.setCurrentItem(view_ban.getCurrentItem() + 1);
            }
        }, 3000);
    }

    /**
     * Maps a pager position to dot index position - 1 and moves the enabled state there from
     * preDotPosition. Out-of-range positions and an already enabled dot are ignored. Going from
     * pager position 1 to 2 enables dot 1, disables dot 0 and stores 1.
     */
    private void setCurrentDot(int position) {
        if (context == null || pointGroup == null) {
            return;
        }
        int dotChildCount = pointGroup.getChildCount();
        if (dotChildCount <= position - 1 || (position - 1) < 0
                || (position - 1) > list_ban.size() - 1) {
            return;
        }
        if (mCurrentPagePosition == position - 1) {
            return;
        }
        if (preDotPosition == position - 1) {
            return;
        }
        pointGroup.getChildAt(position - 1).setEnabled(true);
        pointGroup.getChildAt(preDotPosition).setEnabled(false);
        preDotPosition = position - 1;
    }

    /**
     * On a non-empty response, replaces list_ban's contents in place, rebuilds the dots, caches
     * the list under last_banner and jumps to the first real page without animation. An empty
     * response keeps the current banners.
     */
    private void getbanData() {
        KouActionUtils.getBaner(new MyHttpCallback() {
            @Override
            public void onResponselist(List<Object> resultList) {
                if (resultList.size() > 0) {
                    list_ban.clear();
                    for (int i = 0; i < resultList.size(); i++) {
                        BannerModel bm = (BannerModel)resultList.get(i);
                        list_ban.add(bm);
                    }
                    initGroup();
                    SharedPreferencesUtil.getInstance().putObject("last_banner", list_ban);
                    vpbanAd.bindData(list_ban);
                    vpbanAd.notifyDataSetChanged();
                    view_ban.setCurrentItem(FIRST_ITEM_INDEX, false);
                }
            }
        });
    }

    /**
     * Adds one dot per real page, the size minus the two looping pages, so five entries give three
     * dots, with the first enabled. A dot's click moves the pager to the index stored in its tag.
     */
    private void initGroup() {
        if (list_ban == null || list_ban.size() <= 0) {
            return;
        }
        if (context == null) {
            return;
        }
        pointGroup.removeAllViews();
        for (int i = 0; i < list_ban.size() - 2; i++) {
            final ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ScreenUtils.dpToPxInt(5), ScreenUtils.dpToPxInt(5));
            layoutParams.rightMargin = 10;
            dot.setLayoutParams(layoutParams);
            dot.setBackgroundResource(R.drawable.dot_bg_selector);
            if (i == 0) {
                dot.setEnabled(true);
            } else {
                dot.setEnabled(false);
            }
            dot.setClickable(true);
            dot.setTag(i);
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) dot.getTag();
                    view_ban.setCurrentItem(position);

                }
            });
            pointGroup.addView(dot);
        }
    }

    /**
     * Fetches six competitive novels for page jpnum + 1. A full page replaces the grid, is cached
     * under last_jpnov, resizes the grid to fit and advances jpnum. A short page after the first
     * starts again from page 1: with jpnum 2, page 3 returning four items sets jpnum to 0 and
     * requests page 1.
     */
    private void initJPNovData() {
        KouActionUtils.getNovelsByZip("competitive", jpnum + 1, 6, "", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> resultList) {
                if (resultList.size() > 0) {
                    if (resultList.size() < 6) {
                        if (jpnum != 0) {
                            jpnum = 0;
                            initJPNovData();
                        }
                        // This return skips the animation clear below; when a restart was issued,
                        // the new request clears it on completion.
                        return;
                    } else {
                        list_jpnov.clear();
                        list_jpnov.addAll((List<NovelModel>) resultList);
                        SharedPreferencesUtil.getInstance().putObject("last_jpnov", list_jpnov);
                        if (!((Activity) context).isFinishing()) {
                            mygridAdapter.clearNotNotify();
                            mygridAdapter.addAll(list_jpnov);
                            new ChangViewHeightUtils().setGridViewHeightBasedOnChildren(grid,134);
                        }
                        jpnum++;
                    }
                }
                // An empty response also reaches here and stops the rotation.
                if (circle_anim != null) {
                    imgChang.clearAnimation();
                }
            }
        });
    }

    /**
     * Restores the three lists cached by the network callbacks so the tab shows content before any
     * request finishes. Each cached list replaces the field reference and its adapter is refilled
     * from it; a missing or empty entry leaves the new empty list in place.
     */
    private void getLocal() {
        List<BannerModel> list1 = SharedPreferencesUtil.getInstance().getObject("last_banner",List.class);
        if (list1 != null && list1.size() > 0) {
            // list_ban now points at the cached list, so the pager adapter is rebound to it before
            // the dots are rebuilt.
            list_ban = list1;
            vpbanAd.bindData(list_ban);
            vpbanAd.notifyDataSetChanged();
            view_ban.setCurrentItem(FIRST_ITEM_INDEX, false);
            initGroup();
        }

        List<NovelModel> list2 = SharedPreferencesUtil.getInstance().getObject("last_jpnov",List.class);
        if (list2 != null && list2.size() > 0) {
            list_jpnov = list2;
            if (!((Activity) context).isFinishing()) {
                mygridAdapter.clearNotNotify();
                mygridAdapter.addAll(list_jpnov);
                new ChangViewHeightUtils().setGridViewHeightBasedOnChildren(grid,134);
            }
        }

        List<NovelModel> list3 = SharedPreferencesUtil.getInstance().getObject("last_novel",List.class);
        if (list3 != null && list3.size() > 0) {
            novelList = list3;
            if (!((Activity) context).isFinishing()) {
                adapter.clearNotNotify();
                adapter.addAll(novelList);
            }
        }
    }

    /**
     * First decides on the banner ad, shown only when an sy_channel value is stored and the
     * current user's isVip is not "1". It then stops when there is no network or the last request
     * was under 30 seconds ago. Otherwise it records the time and fires the banner, grid and list
     * requests from page 1.
     */
    private void refreshShelf() {
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("sy_channel")) && !"1".equals(UserCenter.getCurrentUser().isVip)) {
            adLayout.setVisibility(View.VISIBLE);
            AdHelpers.getInstance().showSYBanner(adLayout, new AdHelpers.IAdCallback() {
                @Override
                public void onAdCallback(String slot, String methodName, int type) {
                    // Only onADShow reveals the strip and its close text, brought to the front so
                    // it sits above the ad; every other callback hides the strip.
                    if ("onADShow".equals(methodName)) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        adLayout.setLayoutParams(params);
                        adLayout.setVisibility(View.VISIBLE);
                        textView.setVisibility(VISIBLE);
                        textView.bringToFront();
                    } else {
                        adLayout.setVisibility(GONE);
                    }
                }
            });
        }
        if (!NetManager.isNetworkAvailable()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Requested at 10,000 ms and called again at 35,000 ms gives 25,000, so no request is
        // made; a stored 0 always passes.
        if ((currentTime - SharedPreferencesUtil.getInstance().getLong("last_request_time")) < 30*1000) {
            return;
        }
        pageIndex = 1;
        SharedPreferencesUtil.getInstance().putLong("last_request_time", currentTime);
        getbanData();
        initJPNovData();
        cityNovListData(pageIndex);
    }

    /**
     * Builds a com.qq.e banner view that refreshes every 30 seconds and anchors it to the bottom
     * of adLayout. A received ad logs a banner_show analytics event and reveals the strip with its
     * close text; no ad logs the error code and hides the strip.
     */
    private void showqqBanner() {
        if(adLayout==null){
            return;
        }
        final BannerView bv = new BannerView((Activity) context, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
        bv.setRefresh(30);
        bv.setADListener(new AbstractBannerADListener() {
            @Override
            public void onADReceiv() {
                MobclickAgent.onEvent(context,"banner_show");
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adLayout.setLayoutParams(params);
                adLayout.setVisibility(View.VISIBLE);
                textView.setVisibility(VISIBLE);
                textView.bringToFront();
            }

            @Override
            public void onNoAD(AdError error) {
                LogUtils.e("AD_DEMO", "BannerNoAD，eCode=" + error.getErrorCode());
                adLayout.setVisibility(GONE);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adLayout.addView(bv, params);
        bv.loadAD();
    }
}
