/*
 * Builds a scrolling novel-browsing screen: a list view whose header holds an auto-advancing
 * banner pager, three category cover images and two grids, while the list rows page in popularity
 * results. The constructor inflates the layout and then runs initView, initData and bindListener
 * in that order, because the later two use the views and Handler that initView creates. initData
 * first fills the views from values cached through SharedPreferencesUtil, then refreshShelf starts
 * network requests whose callbacks replace the shared lists, write them back to the cache and
 * refill the adapters. One Handler drives banner advancing; it is cleared on detach, re-armed on
 * attach, and each settled page change posts the next advance.
 */
package com.ixverix.read.tabview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.util.NetManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixverix.read.R;
import com.ixverix.read.activity.NovelBoutiqueActivity;
import com.ixverix.read.activity.NovelEndActivity;
import com.ixverix.read.activity.NovelFreeActivity;
import com.ixverix.read.activity.NovelInfoActivity;
import com.ixverix.read.activity.NovelPopularityActivity;
import com.ixverix.read.adapter.MyGridAdapter;
import com.ixverix.read.adapter.NovalNormalAdapter;
import com.ixverix.read.adapter.ViewPagerAdapter;
import com.ixverix.read.model.BannerModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the four hooks of AbsRelativeLayout, and uses the mContext it inherits from there for
 * inflating, image loading and starting activities.
 */
public class NovelCityView extends AbsRelativeLayout {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    /**
     * Created in initView on the thread that builds this view. removeCallbacksAndMessages(null)
     * drops every pending runnable at once, including advanceBanner and the ones posted from
     * onPageSelected.
     */
    private Handler handler;
    /**
     * These three header rows, like the three text links below, are told apart by identity in
     * ButtonListener.
     */
    private LinearLayout layReco;
    private RelativeLayout layHot;
    private RelativeLayout layEnd;

    private TextView txtAllfrist;
    private TextView txtAlltwo;
    private TextView txtAllsec;

    private ViewPager view_ban;
    /**
     * getLocal may swap this reference for the cached list; getbanData then clears and refills
     * whichever list it holds, so the pager adapter must be rebound after each swap.
     */
    private List<BannerModel> list_ban;
    private ViewPagerAdapter vpbanAd;

    private View header = null;
    /**
     * Set in onPageSelected and consumed when the pager goes idle, so one advance is posted per
     * settled page change.
     */
    private boolean mIsChanged = false;
    /**
     * Page index after wrap-around handling, kept between 1 and POINT_LENGTH by onPageSelected.
     */
    private int mCurrentPagePosition = 1;
    //小圆点个数
    private static int POINT_LENGTH = 3;
    private ButtonListener listener = new ButtonListener();
    private NovalNormalAdapter adapter;
    private int pageIndex = 1;
    /**
     * Load-more gate: true after a full page of 20 arrived, cleared while a request is in flight
     * and after a short page.
     */
    private boolean islast = true;
    /**
     * Row i is shown at list position i + 1, because the header takes position 0.
     */
    private List<NovelModel> citynovelList;

    private List<NovelModel> jpnovlist;
    private List<NovelModel> hotList;
    private MyGridAdapter jpnAdapter;
    private MyGridAdapter hotAdapter;
    private GridView gridBou;
    private GridView gridHot;
    private ImageView imgReco;
    private ImageView imgHot;
    private ImageView imgEnd;
    private String time;
    private ProgressBar progressBar;
    /**
     * Stays 1 while more pages may exist and becomes 0 once a page comes back with fewer than 20
     * items; reaching the bottom then shows a toast instead of loading.
     */
    private int flag = 1;
    /**
     * initNovelData requests page num + 1 and increments num after each non-empty response, so
     * from the starting value 1 successive loads ask for pages 2, 3, 4 and so on.
     */
    private int num = 1;
    /**
     * lastItem and totalItem are written by onScroll; they are equal when the final adapter item,
     * header included, is on screen.
     */
    private int totalItem;
    private int lastItem;

    /**
     * Inflating must come first so initView can find the views; initData must come before
     * bindListener because the listeners read the lists and adapters it creates.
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
        return R.layout.activity_novel_category_detail;
    }

    /** Shows the next banner page; a settled page change posts it again. */
    private final Runnable advanceBanner = new Runnable() {
        @Override
        public void run() {
            // The size check avoids a modulo by zero before any banner has loaded. With 5 banners
            // and page 4 showing, (4 + 1) % 5 gives 0, and onPageSelected then jumps from 0 to the
            // last real page.
            if (list_ban.size() > 0) {
                view_ban.setCurrentItem((view_ban.getCurrentItem() + 1) % list_ban.size());
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing before posting keeps repeated attaches from stacking several advance timers.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(advanceBanner, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending advances so none fire against a view that is no longer on screen.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void initView() {
        // The shared layout has a toolbar this embedded view does not use.
        findViewById(R.id.lay_toolbar).setVisibility(GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) findViewById(R.id.novel_category_detail_listview);
        //添加头部栏目的内容
        header = LayoutInflater.from(mContext).inflate(R.layout.frag_novel_city, null);
        // Looked up on header rather than on this view, because header was inflated with no
        // parent.
        layReco = header.findViewById(R.id.lay_reco);
        layHot = header.findViewById(R.id.lay_hot);
        layEnd = header.findViewById(R.id.lay_end);

        imgReco = header.findViewById(R.id.reco_img_city);
        imgHot = header.findViewById(R.id.hot_img_city);
        imgEnd = header.findViewById(R.id.end_img_city);
        view_ban =  header.findViewById(R.id.view_banner);
        txtAllfrist =  header.findViewById(R.id.city_all_first);
        txtAlltwo =  header.findViewById(R.id.city_all_two);
        txtAllsec =  header.findViewById(R.id.city_all_sec);
        gridBou =  header.findViewById(R.id.view_all_two);
        gridHot =  header.findViewById(R.id.view_all_hot);
        // Adding the header shifts every row by one position, which the list click and scroll
        // handlers account for.
        listView.addHeaderView(header);

        // The Handler must exist before initData and onAttachedToWindow use it; this first post
        // moves the banner one page on after 3 seconds.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view_ban.setCurrentItem(view_ban.getCurrentItem()+1);
            }
        },3000);
    }

    @Override
    public void initData() {
        int screen = 20;
        int column = 5;
        int column_width = CommonData.screenWidth;
        // Each grid is made five screen widths plus 20 dp wide. Example: a 1080 px screen and
        // dip2px(20) returning 60 give 1080 * 5 + 60 = 5460 px.
        int gridWidth = (column_width) * column + DisplayUtil.dip2px(screen);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridBou.setLayoutParams(params);
        gridHot.setLayoutParams(params);

        // Adapters are bound to empty lists first so getLocal and the network callbacks only have
        // to fill them.
        list_ban = new ArrayList<>();
        vpbanAd = new ViewPagerAdapter(mContext);
        vpbanAd.bindData(list_ban);
        view_ban.setAdapter(vpbanAd);

        jpnovlist = new ArrayList<>();
        jpnAdapter = new MyGridAdapter(mContext, jpnovlist, R.layout.view_nov_city_grid_item);
        hotList = new ArrayList<>();
        hotAdapter = new MyGridAdapter(mContext, hotList, R.layout.view_nov_city_grid_item);
        gridBou.setAdapter(jpnAdapter);
        gridHot.setAdapter(hotAdapter);

        citynovelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(mContext, citynovelList, R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(true);

        // Cached content is restored before refreshShelf starts requests, so the screen shows
        // something at once and fresh data overwrites it when it arrives.
        getLocal();
        refreshShelf();
        initNovelData();
        initHead();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows a cover for each of the three category rows, reusing a saved image file when it exists
     * and the last fetch was under an hour ago, otherwise fetching the first novel of that
     * category and saving its cover.
     */
    private void initHead() {
        long curTime = System.currentTimeMillis();
        long aTime = SharedPreferencesUtil.getInstance().getLong("last_city_reco_time", 0);
        // 3600 * 1000 ms is one hour; with the last save 59 minutes ago the saved files are
        // reused, with 61 minutes they are fetched again.
        boolean isEffectTime = curTime - aTime < 3600 * 1000;
        File image = new File(CommonData.PATH_DATA + "/MyImg" +  "/img_bout.jpg");
        if (!image.exists() || !isEffectTime) {
            // Page 1 with page size 1 fetches just the top novel, whose cover becomes the row
            // image and the saved file.
            KouActionUtils.getNovelsByZip("competitive", 1, 1, "", "", new IOrmHttpCallback() {
                @Override
                public void onResponselist(List<? extends BaseOrmModel> aList) {
                    if (aList.size() > 0) {
                        NovelModel novelModel = (NovelModel) aList.get(0);
                        savaBitmap(mContext, "/img_bout.jpg", novelModel.cover, R.drawable.img_bout, imgReco);
                    }
                }
            });
        } else {
         Glide.with(mContext).load(image).placeholder(R.drawable.img_bout).into(imgReco);
        }

        // Same pattern for the popularity row, under its own file name and placeholder.
        File image1 = new File(CommonData.PATH_DATA + "/MyImg" +  "/img_popu.jpg");
        if (!image1.exists() || !isEffectTime) {
            KouActionUtils.getNovelsByZip("popularity", 1, 1, "", "", new IOrmHttpCallback() {
                @Override
                public void onResponselist(List<? extends BaseOrmModel> aList) {
                    if (aList.size() > 0) {
                        NovelModel novelModel = (NovelModel) aList.get(0);
                        savaBitmap(mContext, "/img_popu.jpg", novelModel.cover, R.drawable.img_hot, imgHot);
                    }
                }
            });
        } else {
            Glide.with(mContext).load(image1).placeholder(R.drawable.img_hot).into(imgHot);
        }

        // Same pattern for the finished row.
        File image2 = new File(CommonData.PATH_DATA + "/MyImg" +  "/img_finish.jpg");
        if (!image2.exists() || !isEffectTime) {
            KouActionUtils.getNovelsByZip("finished", 1, 1, "", "", new IOrmHttpCallback() {
                @Override
                public void onResponselist(List<? extends BaseOrmModel> aList) {
                    if (aList.size() > 0) {
                        NovelModel novelModel = (NovelModel) aList.get(0);
                        savaBitmap(mContext, "/img_finish.jpg", novelModel.cover, R.drawable.img_end, imgEnd);
                    }
                }
            });
        } else {
            Glide.with(mContext).load(image2).placeholder(R.drawable.img_end).into(imgEnd);
        }
        // Stored whether or not the requests succeed, so the one-hour window starts from this
        // call.
        SharedPreferencesUtil.getInstance().putLong("last_city_reco_time", curTime);
    }

    /**
     * Loads the URL twice: once straight into imageView with resId as placeholder, and once as a
     * byte array written to the MyImg folder under CommonData.PATH_DATA. imgName must begin with a
     * slash because it is appended directly to the folder path, so "/img_bout.jpg" becomes
     * ".../MyImg/img_bout.jpg".
     */
    private void savaBitmap(final Context context, final String imgName, String cardImageUrl, int resId, final ImageView imageView) {
        Glide.with(context).load(cardImageUrl).placeholder(resId).into(imageView);
        Glide.with(context)
            .load(cardImageUrl)
            .asBitmap()
            .toBytes()
        .into(new SimpleTarget<byte[]>() {
            @Override
            public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                //经过上面处理byte[]类型的资源，则直接写入文件
                File file = null;
                FileOutputStream fos = null;
                try {
                    String filePath;
                    // The folder is created on first use; mkdirs also creates any missing parents.
                    file = new File(CommonData.PATH_DATA + "/MyImg");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    file = new File(file.getPath() + imgName);
                    filePath = file.getPath();
                    file.createNewFile();
                    // Opening the stream truncates an existing file, so a new cover replaces the
                    // previous one.
                    fos = new FileOutputStream(filePath);
                    fos.write(resource);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the file even when the write fails.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void bindListener() {
        layReco.setOnClickListener(listener);
        layHot.setOnClickListener(listener);
        layEnd.setOnClickListener(listener);
        txtAllfrist.setOnClickListener(listener);
        txtAlltwo.setOnClickListener(listener);
        txtAllsec.setOnClickListener(listener);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Zeroing the stored time makes refreshShelf skip its 30-second throttle, so a
                    // pull always triggers new requests when the network is up.
                    SharedPreferencesUtil.getInstance().putLong("last_request_time", 0);
                    refreshShelf();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        view_ban.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The banner list is treated as having one extra page at each end, with real pages
                // at 1..size-2. With 5 banners POINT_LENGTH is 3: selecting 4 jumps to 1 and
                // selecting 0 jumps to 3, both without animation.
                POINT_LENGTH = list_ban.size()-2;
                mIsChanged = true;
                if (position > POINT_LENGTH) {
                    mCurrentPagePosition = 1;
                    view_ban.setCurrentItem(mCurrentPagePosition, false);
                } else if (position < 1) {
                    mCurrentPagePosition = POINT_LENGTH;
                    view_ban.setCurrentItem(mCurrentPagePosition, false);
                } else {
                    mCurrentPagePosition = position;
                }
                // A further runnable re-sets the resolved page 3 seconds later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view_ban.setCurrentItem(mCurrentPagePosition, false);
                    }
                }, 3000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag cancels all pending advances so the pager does not move under the
                // user's finger.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacksAndMessages(null);
                }
                // Advancing resumes only after a selected page has settled, not after a drag that
                // returned to the same page.
                if (state == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
                    mIsChanged = false;
                    handler.postDelayed(advanceBanner, 3000);
                }
            }
        });

        // Detects taps on the banner and opens the tapped novel; returning false leaves swipes to
        // the pager.
        view_ban.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) motionEvent.getX();
                        startY = (int) motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int endX = (int) motionEvent.getX();
                        int endY = (int) motionEvent.getY();
                        int pos = view_ban.getCurrentItem();

                        // Movement under 10 px on both axes counts as a tap; the index check
                        // guards against the pager being ahead of list_ban.
                        if (Math.abs(endX - startX) < 10 && Math.abs(endY - startY) <10 && pos < list_ban.size()) {
                            // Looks the banner's novelId up with a page size of 5 and opens the
                            // detail screen for the first result.
                            KouActionUtils.getNovelsByZip("search", 1, 5, "", list_ban.get(pos).novelId, new IOrmHttpCallback() {
                                @Override
                                public void onResponselist(List<? extends BaseOrmModel> aList) {
                                    if (aList.size() > 0) {
                                        List<NovelModel> novelList = new ArrayList<>();
                                        novelList.addAll((List) aList);
                                        NovelModel novel = novelList.get(0);
                                        Intent intent = new Intent(mContext, NovelInfoActivity.class);                   // 创建Intent对象
                                        // Putting the model in an Intent requires NovelModel to be
                                        // Serializable or Parcelable.
                                        intent.putExtra("article", novel);                        // 显式意图
                                        mContext.startActivity(intent);
                                    }
                                }
                            });
                        }
                        break;
                }
                return false;
            }
        });

        gridBou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arps, long arg3) {
                // The bound check keeps a click from reading past jpnovlist when the grid still
                // shows more items than the list holds.
                if (arps < jpnovlist.size()) {
                    NovelModel novel = jpnovlist.get(arps);
                    Intent intent = new Intent(mContext, NovelInfoActivity.class);                   // 创建Intent对象
                    intent.putExtra("article", novel);                        // 显式意图
                    mContext.startActivity(intent);
                }
            }
        });
        gridHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arps, long arg3) {
                // Same guard for the hot grid, which is backed by hotList.
                if (arps < hotList.size()) {
                    NovelModel novel = hotList.get(arps);
                    Intent intent = new Intent(mContext, NovelInfoActivity.class);                   // 创建Intent对象
                    intent.putExtra("article", novel);                        // 显式意图
                    mContext.startActivity(intent);
                }
            }
        });

        //列表的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arps, long arg3) {
                //                但是对于HeaderView也需要加1
                if (arps >= 1 && arps < citynovelList.size() + 1) {
                    NovelModel novel = citynovelList.get(arps - 1);
                    Intent intent = new Intent(mContext, NovelInfoActivity.class);                   // 创建Intent对象
                    intent.putExtra("article", novel);                        // 显式意图
                    mContext.startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        // 设置滑动监听，解决加载更多的问题
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last item visible. Example: header plus 20
                // rows gives totalItem 21; first visible 15 with 6 visible makes lastItem 21.
                if (lastItem == totalItem && scrollState == SCROLL_STATE_IDLE) {
                    if (flag == 1) {
                        // Clearing islast here blocks a second request until the callback sets it
                        // again.
                        if (islast) {
                            progressBar.setVisibility(VISIBLE);
                            initNovelData();
                            islast = false;
                        }
                    } else {
                        ToastUtils.showSingleToast("暂无更多");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;
            }
        });
    }

    /**
     * Appends one page of 20 popularity novels to the list rows. A response of 12 items sets
     * islast false and flag 0, ending further loads; an empty response changes neither, so islast
     * stays false from the scroll handler and the bottom no longer triggers a load.
     */
    private void initNovelData() {
        KouActionUtils.getNovelsByZip("popularity",
                num + 1, 20, "", "", new IOrmHttpCallback() {
            @Override
                public void onResponselist(List<? extends BaseOrmModel> aList) {
                    if (aList.size() > 0) {
                        List<NovelModel> list = new ArrayList<>();
                        if (num == 0) {
                            citynovelList.clear();
                        }
                        list.addAll((List) aList);
                        num++;
                        if (list.size() < 20) {
                            //没有下一页了
                            islast = false;
                            flag = 0;
                        } else {
                            islast = true;
                        }
                        citynovelList.addAll(list);
                        if (citynovelList != null && citynovelList.size() != 0) {
                            // The adapter is emptied and refilled from the whole citynovelList
                            // rather than given only the new page.
                            adapter.clearNotNotify();
                            adapter.addAll(citynovelList);
                        }
                    }
                    // Runs for empty responses too, so the spinner from the scroll handler always
                    // disappears.
                    progressBar.setVisibility(GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        );
    }

    /**
     * Restores banners and both grids from the cache. The cached lists replace the field
     * references, so later network callbacks clear and fill those same objects.
     */
    private void getLocal() {
        List<BannerModel> bannerModels = SharedPreferencesUtil.getInstance().getObject("last_banner", List.class);
        if (bannerModels != null && bannerModels.size() > 0) {
            list_ban = bannerModels;
            vpbanAd.bindData(list_ban);
            vpbanAd.notifyDataSetChanged();
            // Page 1 is the first real banner, because page 0 is the wrap-around page.
            view_ban.setCurrentItem(1, false);
        }

        List<NovelModel> novelList2 = SharedPreferencesUtil.getInstance().getObject("last_jpnov2", List.class);
        if (novelList2 != null && novelList2.size() > 0) {
            jpnovlist = novelList2;
            jpnAdapter.clearNotNotify();
            jpnAdapter.addAll(jpnovlist);
        }

        List<NovelModel> novelList = SharedPreferencesUtil.getInstance().getObject("last_novel2", List.class);
        if (novelList != null && novelList.size() > 0) {
            hotList = novelList;
            hotAdapter.clearNotNotify();
            hotAdapter.addAll(hotList);
        }
    }

    /**
     * Starts the three network refreshes unless the network is down or the last refresh began
     * under 30 seconds ago; calls at t and t + 20 s run only the first.
     */
    private void refreshShelf() {
        if (!NetManager.isNetworkAvailable()) {
            return;
        }

        long curTime = System.currentTimeMillis();
        long aTime = SharedPreferencesUtil.getInstance().getLong("last_request_time");
        boolean isEffectTime = curTime - aTime < (30 * 1000);

        if (isEffectTime) {
            return;
        }
        // The time is written before the requests start, so calls arriving during the window are
        // skipped even if these requests fail.
        SharedPreferencesUtil.getInstance().putLong("last_request_time", curTime);

        initJPNovData();
        getbanData();
        cityNovListData();
    }

    /**
     * Replaces the banner list in place, caches it under last_banner, rebinds the adapter and
     * jumps to the first real page.
     */
    private void getbanData() {
        KouActionUtils.getBaner(new MyHttpCallback() {
            @Override
            public void onResponselist(List<Object> aList) {
                if(aList.size() > 0) {
                    list_ban.clear();
                    for(int i=0;i<aList.size();i++){
                        list_ban.add((BannerModel) aList.get(i));
                    }
                    SharedPreferencesUtil.getInstance().putObject("last_banner", list_ban);
                    vpbanAd.bindData(list_ban);
                    vpbanAd.notifyDataSetChanged();
                    view_ban.setCurrentItem(1, false);
                }
            }
        });
    }

    /**
     * Fetches page 1 of 20 competitive novels for the first grid and caches them under
     * last_jpnov2.
     */
    private void initJPNovData() {
        KouActionUtils.getNovelsByZip("competitive",
                1, 20, "", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> aList) {
                if(aList.size() > 0) {
                    jpnovlist.clear();
                    jpnovlist.addAll((List) aList);
                    SharedPreferencesUtil.getInstance().putObject("last_jpnov2", jpnovlist);
                    jpnAdapter.clearNotNotify();
                    jpnAdapter.addAll(jpnovlist);
                }
            }
        });
    }

    /**
     * The first request fetches 40 popularity novels and keeps up to 20 whose articleid matches no
     * entry of jpnovlist at the time the callback runs, cached or fresh. Example: 40 results with
     * 8 overlapping yield the first 20 that do not overlap.
     */
    private void cityNovListData() {
        KouActionUtils.getNovelsByZip("popularity",
                1, 40, "",  "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> aList) {
                if (aList.size() > 0) {
                    hotList.clear();
                    for (int index=0;index<aList.size();index++) {
                        NovelModel novel = (NovelModel) aList.get(index);
                        boolean aa = false;
                        //循环其他模块jpnovlist  数据进行不同的处理
                        for (NovelModel aJpnovlist : jpnovlist) {
                            if (novel.articleid.equals(aJpnovlist.articleid)) {
                                aa = true;
                                break;
                            }
                        }
                        if (!aa) {
                            hotList.add(novel);
                        }
                        if (hotList.size() == 20) {
                            break;
                        }
                    }
                    hotAdapter.clearNotNotify();
                    hotAdapter.addAll(hotList);
                    SharedPreferencesUtil.getInstance().putObject("last_novel2", hotList);
                }
            }
        });
        // This request also clears hotList and fills it with 20 raw results; whichever of the two
        // callbacks runs last decides what the hot grid and the last_novel2 cache hold.
        KouActionUtils.getNovelsByZip("popularity",
                1, 20, "", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> aList) {
                if (aList.size() > 0) {
                    hotList.clear();
                    hotList.addAll((List) aList);
                    SharedPreferencesUtil.getInstance().putObject("last_novel2", hotList);
                    hotAdapter.clearNotNotify();
                    hotAdapter.addAll(hotList);
                }
            }
        });
    }

    /**
     * Maps each clicked header view to the activity it opens; layReco and txtAlltwo both open
     * NovelBoutiqueActivity, and layHot and txtAllsec both open NovelPopularityActivity.
     */
    private class ButtonListener extends NoDoubleViewClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == layReco) {
                mContext.startActivity(new Intent(mContext, NovelBoutiqueActivity.class));
            } else if (v == layHot) {
                mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
            } else if (v == layEnd) {
                mContext.startActivity(new Intent(mContext, NovelEndActivity.class));
            } else if (v == txtAllfrist) {
                mContext.startActivity(new Intent(mContext, NovelFreeActivity.class));
            } else if (v == txtAlltwo) {
                mContext.startActivity(new Intent(mContext, NovelBoutiqueActivity.class));
            } else if (v == txtAllsec) {
                mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
            }
        }
    }
}
