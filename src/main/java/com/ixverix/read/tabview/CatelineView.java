/*
 * Shows a filterable, paged list of novels. A header above the list holds three grids (category,
 * serial or finished status, channel), and each tap on a grid cell, each pull-to-refresh and each
 * idle stop at the list's end calls initNovelData. That method turns the three grids' selected
 * positions into query strings and asks for page num + 1 of 20 entries. Its callback appends the
 * page, advances num and sets islast and flag, which the scroll listener reads before asking for
 * more. Setting num to 0 makes the next response replace the list instead of extending it.
 */
package com.ixverix.read.tabview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixverix.read.R;
import com.ixverix.read.activity.NovelInfoActivity;
import com.ixverix.read.adapter.NovalNormalAdapter;
import com.ixverix.read.adapter.SortGroupAdapter;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.model.SortModel;
import com.ixverix.read.utils.ChangViewHeightUtils;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.utils.ScreenUtils;
import com.ixverix.read.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分类-列表
 *
 */
public class CatelineView extends AbsRelativeLayout {
    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新工具
    private ListView listView;
    private List<NovelModel> novelList;//网络数据源
    private ProgressBar progressBar;//加载条
    private NovalNormalAdapter adapter;//适配器
    /**
     * One past the last visible row and the row count from the latest onScroll, header row
     * included; equal values mean the list is scrolled to its end.
     */
    private int lastItem;
    private int totalItem;
    /**
     * True while another page may be requested; cleared when a scroll-triggered load starts and
     * after a short page, set again by a full page.
     */
    private boolean islast = true;
    /**
     * 1 while the last merged page came back full (20 entries), 0 after a shorter one.
     */
    private int flag = 1;
    /**
     * Pages already merged into novelList; the next request asks for page num + 1, and 0 means the
     * next response replaces the list.
     */
    private int num = 0;
    private GridView sortgird, fullgrid, sexgrid;
    private List<SortModel> sortlist;
    private List<String> sortStrlist;
    private List<String> fulllist;
    private List<String> sexlist;
    private SortGroupAdapter sgadapter, fulladapter, genadapter;
    private TextView txtmore;
    private View header = null;
    /**
     * 0 while the category grid is collapsed to one row, 1 while it is expanded; toggled by the
     * txtmore click handler.
     */
    private int moreflag = 0;

    /**
     * Query values rebuilt from the grids' selections on each initNovelData call.
     */
    private String sortid, fullflag, isvip, gender;

    public CatelineView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initView();
        initData();
        bindListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_novel_popularity;
    }

    @Override
    public void initView() {
        findViewById(R.id.toolbar).setVisibility(GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) findViewById(R.id.novel_popularity_listview);
        // The header is added to the list as a header view, so list positions are shifted by one
        // against novelList.
        header = LayoutInflater.from(mContext).inflate(R.layout.activity_cate_line_head, null);

        sortgird = (GridView) header.findViewById(R.id.grid_sort);
        // The more/less label uses an icon font loaded from the app's assets.
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "dfont/iconfont.ttf");
        txtmore = (TextView) header.findViewById(R.id.more_change);
        txtmore.setTypeface(iconfont);
        fullgrid = (GridView) header.findViewById(R.id.grid_end);
        sexgrid = (GridView) header.findViewById(R.id.grid_sex);
        listView.addHeaderView(header);
    }

    @Override
    public void initData() {
        novelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(mContext, novelList, R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);

        swipeRefreshLayout.setRefreshing(true);

        // Position 0 of each filter grid means no filter; initNovelData maps positions 1 and 2 to
        // query codes.
        fulllist = Arrays.asList("全部", "连载", "完结");
        sexlist = Arrays.asList("全部", "男频", "女频");
        sortlist = new ArrayList<>();
        sortStrlist = new ArrayList<>();
        // The leading 全部 entry shifts category names by one, so grid position p > 0 matches
        // sortlist entry p - 1.
        sortStrlist.add("全部");
        KouActionUtils.getSorts(new MyHttpCallback() {
            @Override
            public void onResponselist(List<Object> list) {
                // On a non-empty reply the categories are stored, cached under last_sortList, and
                // their names appended after 全部; an empty reply leaves only 全部.
                if (list.size() > 0) {
                    sortlist.clear();
                    for (int i = 0; i < list.size(); i++) {
                        sortlist.add((SortModel) list.get(i));
                        sortStrlist.add(((SortModel) list.get(i)).sortName);
                    }
                    SharedPreferencesUtil.getInstance().putObject("last_sortList", sortlist);
                }
                sgadapter.notifyDataSetChanged();
            }
        });

        // Created after the category request is sent; the reply callback above notifies this
        // adapter when names arrive.
        sgadapter = new SortGroupAdapter(mContext, sortStrlist);
        sortgird.setAdapter(sgadapter);
        fulladapter = new SortGroupAdapter(mContext, fulllist);
        fullgrid.setAdapter(fulladapter);
        genadapter = new SortGroupAdapter(mContext, sexlist);
        sexgrid.setAdapter(genadapter);
        // Runs after all three grid adapters exist, because initNovelData reads their selected
        // positions.
        initNovelData();
    }

    @Override
    public void bindListener() {
        txtmore.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Expanding lets the helper size the grid to its children; collapsing sets its
                // height to one measured cell.
                if (moreflag == 0) {
                    txtmore.setText(R.string.more_up);
                    moreflag = 1;
                    new ChangViewHeightUtils().setGridViewHeightBasedOnChildren(sortgird, 36);
                } else {
                    txtmore.setText(R.string.more_down);
                    moreflag = 0;
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sortgird.getLayoutParams();
                    View view1 = sortgird.getAdapter().getView(0, null, sortgird);
                    // Cell 0's measured height becomes the grid height, leaving one row visible;
                    // if measuring throws a NullPointerException, 36dp is used, and a cell that is
                    // not a LinearLayout leaves the height unchanged.
                    if (view1 instanceof LinearLayout) {
                        try {
                            view1.measure(0, 0);
                            layoutParams.height = view1.getMeasuredHeight();
                        } catch (NullPointerException e) {
                            layoutParams.height = (int) ScreenUtils.dpToPx(36.0F);
                        }
                    }
                    sortgird.setLayoutParams(layoutParams);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新接口，异步刷新
                num = 0;
                // Resetting num makes the next response replace the list. The spinner is hidden at
                // once, and the callback hides it again when data arrives.
                initNovelData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        sortgird.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each filter change stores the new position and restarts at page one, combining
                // the selections of all three grids.
                sgadapter.setIspos(i);
                num = 0;
                initNovelData();
            }
        });
        fullgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                fulladapter.setIspos(i);
                num = 0;
                initNovelData();
            }
        });
        sexgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                genadapter.setIspos(i);
                num = 0;
                initNovelData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the header view
                if (i >= 1 && i < novelList.size() + 1) {
                    // Row i maps to novelList entry i - 1; for example, the first novel is at i =
                    // 1. Rows outside 1..size are ignored.
                    NovelModel article = novelList.get(i - 1);
                    Intent intent = new Intent(mContext, NovelInfoActivity.class);
                    intent.putExtra("article", article);
                    mContext.startActivity(intent);
                }

            }
        });
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, rows 0 to 9 visible out of 10 rows give lastItem 10, equal to
                // totalItem, which counts as being at the end.
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 下拉到空闲是，且最后一个item的数等于数据总数时，进行更新
                if (lastItem == totalItem
                        && scrollState == SCROLL_STATE_IDLE) {
                    // flag drops to 0 once a short page arrives, and until a full page returns only
                    // a toast is shown. islast is cleared before the response returns, so repeated idle
                    // events do not send a second request. A full page sets it back to true.
                    if (flag == 1) {
                        if (islast) {// to judge whether the server return enough
                            progressBar.setVisibility(VISIBLE);
                            initNovelData();
                            islast = false;
                        }
                    } else {
                        // Shown on each idle stop at the end while flag is 0.
                        ToastUtils.showSingleToast("暂无更多");
                    }
                }
            }
        });
    }


    /**
     * 下载新数据
     */
    private void initNovelData() {
        if (sgadapter.getIspos() == 0) {
            sortid = "";
        } else {
            // For example, category grid position 3 selects sortlist entry 2.
            sortid = sortlist.get(sgadapter.getIspos() - 1).sortId;
        }
        if (fulladapter.getIspos() == 0) {
            fullflag = "";
        } else {
            if (fulladapter.getIspos() == 1) {
                // Status position 1 (连载) sends 0 and position 2 (完结) sends 1; position 0 sends an
                // empty value.
                fullflag = "0";
            } else {
                fullflag = "1";
            }
        }
        // The VIP filter is 0 in every request.
        isvip = "0";
        if (genadapter.getIspos() == 0) {
            gender = "";
        } else {
            // Channel position 1 (男频) sends 1 and position 2 (女频) sends 0.
            if (genadapter.getIspos() == 1) {
                gender = "1";
            } else {
                gender = "0";
            }
        }

        // page is captured so the callback can tell whether num changed while the request was
        // pending; for example, a reply for page 3 is used only while num is still 2.
        final int page = num + 1;
        KouActionUtils.searchNovelsByZip(page, 20, new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                // An empty page leaves the list, num and both flags as they are. A page asked for
                // before a refresh or filter change is not added.
                if (list.size() > 0 && page == num + 1) {
                    List<NovelModel> articleList = new ArrayList<>();
                    // The first page after a reset replaces what was shown.
                    if (num == 0) {
                        novelList.clear();
                    }
                    articleList.addAll((List<NovelModel>) list);
                    num++;
                    // A page shorter than the 20 requested stops paging; a full one allows another
                    // request.
                    if (articleList.size() < 20) {
                        islast = false;//是否已经充满整屏
                        flag = 0;//是否还有更多
                    } else {
                        islast = true;
                        flag = 1;
                    }
                    novelList.addAll(articleList);
                    if (null != novelList && novelList.size() != 0) {
                        // The adapter is emptied without notifying and refilled with the whole
                        // list, so it holds novelList's entries in the same order.
                        adapter.clearNotNotify();
                        adapter.addAll(novelList);
                    }
                }
                // Both loading indicators are hidden on every response, including empty or stale
                // ones.
                progressBar.setVisibility(GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, sortid, fullflag, isvip, gender, "");
    }


}
