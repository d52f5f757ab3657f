/*
 * Shows a paged list of novels for one category chosen by the constructor's cateid, at 50 entries
 * per page. initNovelData asks for page num + 1. Its callback appends the page, advances num and
 * sets islast and flag. The scroll listener checks these before loading more when the list stops
 * at its last row. Pull-to-refresh resets num and flag, so paging restarts at page one and the
 * next response replaces the list.
 */
package com.ixverix.read.tabview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixverix.read.R;
import com.ixverix.read.activity.NovelInfoActivity;
import com.ixverix.read.adapter.NovalNormalAdapter;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表
 *
 */
public class ItemListView extends AbsRelativeLayout {
    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新工具
    private ListView listView;
    private List<NovelModel> novelList;//网络数据源
    private ProgressBar progressBar;//加载条
    private NovalNormalAdapter adapter;//适配器
    private int lastItem;
    private int totalItem;
    /**
     * True while another page may be requested; cleared when a scroll-triggered load starts and
     * after a short page, set again by a full page.
     */
    private boolean islast = true;
    /**
     * Drops to 0 after a page shorter than 50 and is set back to 1 only by a refresh.
     */
    private int flag = 1;
    private int num = 0;
    /**
     * 0 selects the boy list, -1 the girl list; any other value is sent as a sort id.
     */
    private int cateid;


    public ItemListView(Context context, int cateid) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        // cateid must be set before initData, which starts the first load.
        this.cateid = cateid;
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
    }

    @Override
    public void initData() {
        novelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(mContext, novelList, R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);

        swipeRefreshLayout.setRefreshing(true);
        initNovelData();
    }

    @Override
    public void bindListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no header, row i maps straight to novelList entry i; rows past the list are
                // ignored.
                if (i < novelList.size() ) {
                    NovelModel article = novelList.get(i);
                    Intent intent = new Intent(mContext, NovelInfoActivity.class);
                    intent.putExtra("article", article);
                    mContext.startActivity(intent);
                }

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新接口，异步刷新
                num = 0;
                // Refresh also restores flag, so paging can resume after a short last page.
                flag = 1;
                initNovelData();
                // The spinner is hidden at once; the response hides it again.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 下拉到空闲是，且最后一个item的数等于数据总数时，进行更新
                if (lastItem == totalItem
                        && scrollState == SCROLL_STATE_IDLE) {
                    // After a page shorter than 50, only a toast is shown until a refresh. islast
                    // is cleared as soon as the request is sent, so later idle events do not ask
                    // again until a full page arrives.
                    if (flag == 1) {
                        if (islast) {// to judge whether the server return enough
                            progressBar.setVisibility(VISIBLE);
                            initNovelData();
                            islast = false;
                        }
                    } else {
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
        String type = "";
        String temp = "";
        if (cateid == 0) {
            // For example, cateid 7 gives type sort with temp "7"; 0 and -1 send an empty temp.
            type = "boy";
        } else if (cateid == -1) {
            type = "girl";
        } else {
            type = "sort";
            temp = cateid + "";
        }
        // page is captured so a reply for a page asked for before a refresh, when num was higher,
        // fails the page == num + 1 test.
        final int page = num + 1;
        KouActionUtils.getNovelsByZip(type, page, 50, temp, "",
                new IOrmHttpCallback() {

                    @Override
                    public void onResponselist(List<? extends BaseOrmModel> list) {
                        // An empty page leaves the list, num and both flags unchanged. A page
                        // asked for before a refresh is not added.
                        if (list.size() > 0 && page == num + 1) {
                            List<NovelModel> articleList = new ArrayList<>();
                            if (num == 0) {
                                novelList.clear();
                            }
                            articleList.addAll((List<NovelModel>) list);
                            num++;
                            // A page shorter than 50 stops paging; a full page only sets islast
                            // and leaves flag as it was.
                            if (articleList.size() < 50) {
                                //islast值：表示列表是够已经充满整屏
                                islast = false;//是否已经充满整屏
                                flag = 0;//是否还有更多
                            } else {
                                islast = true;
                            }
                            novelList.addAll(articleList);
                            if (null != novelList && novelList.size() != 0) {
                                // The adapter is emptied without notifying and refilled with the
                                // whole novelList.
                                adapter.clearNotNotify();
                                adapter.addAll(novelList);
                            }
                        }
                        // Indicators are hidden on every response, including empty or stale ones.
                        progressBar.setVisibility(GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }
}
