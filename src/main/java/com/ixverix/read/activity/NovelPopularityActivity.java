/*
 * Lists popular novels in pages of 50 from the server, loading the next page when the list is
 * scrolled to the bottom and idle. num counts pages loaded so far, islast lets only one bottom
 * load start until a full page arrives, and flag stops bottom loads after a short page.
 * Pull-to-refresh resets both and reloads page 1, whose reply clears the list. Tapping a row opens
 * NovelInfoActivity for that book.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.adapter.NovalNormalAdapter;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 人气小说列表
 */

public class NovelPopularityActivity extends BaseNoSwipActivity {
    private ProgressBar progressBar;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private List<NovelModel> novelList;
    private NovalNormalAdapter adapter;

    /**
     * Filled by onScroll and compared in onScrollStateChanged to tell whether the list is at the
     * bottom.
     */
    private int lastItem, totalItem;
    //滚动到底部时加载新的50条数据
    private boolean islast = true;
    /**
     * flag drops to 0 once a page shorter than 50 arrives, and until a refresh the bottom only
     * shows the no-more toast.
     */
    private int flag = 1;
    /**
     * Pages loaded so far; the next request asks for page num + 1.
     */
    private int num = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_popularity;
    }

    @Override
    protected void initHolder() {
        TextView tvTitNovel = (TextView) findViewById(R.id.tvTitNovel);
        tvTitNovel.setText("人气小说");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.novel_popularity_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initData() {
        novelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(mContext, novelList, R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);
        // Shows the refresh spinner for the first load; the reply hides it.
        swipeRefreshLayout.setRefreshing(true);
        initNovelData();
    }

    @Override
    protected void bindListener() {
        //返回
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //item点击 跳转到信息
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside the data list.
                if (position < novelList.size()) {
                    NovelModel novel = novelList.get(position);
                    Intent intent = new Intent(NovelPopularityActivity.this, NovelInfoActivity.class);
                    intent.putExtra("article", novel);
                    startActivity(intent);
                }

            }
        });
        //上下拉
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loads pause while the list moves and resume when it stops.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Glide.with(mContext).resumeRequests();
                } else {
                    Glide.with(mContext).pauseRequests();
                }
                // Bottom check, e.g. first visible 40 plus 10 visible equals 50 items in total;
                // any other gap ends handling here.
                if (lastItem != totalItem)
                    return;
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (flag == 1) {
                        if (islast) {
                            progressBar.setVisibility(View.VISIBLE);
                            initNovelData();
                            // Cleared right after the request starts, so further bottom scrolls
                            // start nothing until a full page resets it.
                            islast = false;
                        }
                    } else {
                        ToastUtils.showToast("暂无更多");
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;
            }
        });
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from page 1, whose reply replaces the list. The spinner is
                // stopped here and again in the callback.
                num = 0;
                flag = 1;
                initNovelData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void initNovelData() {
        // The page is fixed when the request starts. If num is 2, page 3 is asked for; if a
        // refresh then sets num to 0, the reply finds 3 ≠ 1 and is dropped.
        final int page = num + 1;
        KouActionUtils.getNovelsByZip("popularity", page, 50, "", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> t) {
                // An empty reply changes neither num nor the flags, so the same page is asked for
                // again next time. A reply to a page asked for before a refresh, or asked for
                // twice, is not added.
                if (t.size() > 0 && page == num + 1) {
                    // The first accepted page after a refresh replaces the old rows instead of
                    // adding to them.
                    if (num == 0) novelList.clear();
                    List<NovelModel> list = new ArrayList<>();
                    list.addAll((List) t);
                    num++;
                    // A page of, say, 30 books is the last one, so flag becomes 0; a full page of
                    // 50 allows the next bottom load.
                    if (list.size() < 50) {
                        islast = false;
                        flag = 0;
                    } else {
                        islast = true;
                    }
                    novelList.addAll(list);
                    // The adapter is rebuilt from the whole accumulated list rather than handed
                    // only the new page.
                    adapter.clearNotNotify();
                    adapter.addAll(novelList);
                }
                // Loading indicators are hidden on every reply, including empty and dropped ones.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the Umeng analytics SDK can time this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
