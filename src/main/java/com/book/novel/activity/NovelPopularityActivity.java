/*
 * Lists popular novels from the "popularity" listing in pages of 50. It loads the next page when
 * the list is scrolled to the bottom and restarts from page 1 on swipe-to-refresh. num counts the
 * pages already added, islast lets only one scroll-triggered request go out at a time, and flag
 * stops further loads once a short page arrives. Tapping a row opens NovelInfoActivity with that
 * novel.
 */
package com.book.novel.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.adapter.NovalNormalAdapter;
import com.book.novel.model.NovelModel;
import com.book.novel.utils.KouActionUtils;
import com.book.novel.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 人气小说
 */

public class NovelPopularityActivity extends BaseNoSwipActivity {

    private ListView listView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    private List<NovelModel> novelList;

    /**
     * lastItem and totalItem are updated by onScroll. They are equal when the last row is on
     * screen.
     */
    private int lastItem;
    private int totalItem;
    /**
     * True when another page may be requested. It is cleared when a scroll request is sent or a
     * short page arrives, and set again when a full page arrives.
     */
    private boolean islast = true;
    /**
     * Set to 0 once a page comes back with fewer than 50 items, and back to 1 by a refresh.
     */
    private int flag = 1;// 0 提示已最后一页 1 正常
    /**
     * Counts the pages added so far. The next request asks for page num + 1.
     */
    private int num = 0;

    private NovalNormalAdapter adapter;

    /**
     * 查询小说
     */
    private void initNovelData() {
        // The page number is captured so the reply can be checked against num. With num = 2, page
        // 3 is requested, and the reply is kept only if num is still 2.
        final int page = num + 1;
        KouActionUtils.getNovelsByZip("popularity", page, 50,"","",new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                // A reply to a page asked for before a refresh, or asked for twice, is not added.
                if(list.size() > 0 && page == num + 1){
                    // The first page replaces the old list instead of being appended to it.
                    if (num == 0) novelList.clear();
                    List<NovelModel> novels = new ArrayList<>();
                    novels.addAll((List<NovelModel>)list);
                    num++;
                    // Example: a reply with 37 novels is under 50, so it is taken as the last
                    // page.
                    if (novels.size() < 50) {
                        islast = false;
                        flag = 0;
                    } else {
                        islast = true;
                    }
                    novelList.addAll(novels);
                }
                // The adapter is refilled and the indicators are hidden even when the reply was
                // not added.
                if(!isFinishing()){
                    adapter.clearNotNotify();
                    adapter.addAll(novelList);
                    progressBar.setVisibility(View.GONE);
                    //进度条消失
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });
    }


    @Override
    protected int getLayoutId() {

        return R.layout.activity_novel_popularity;
    }

    @Override
    protected void initViews() {
        TextView header = (TextView) findViewById(R.id.tvTitNovel);
        header.setText("人气小说");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.novel_popularity_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

    }

    @Override
    protected void initData() {

        novelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(mContext, novelList, R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);

        // The refresh indicator stays on until the first reply hides it.
        swipeRefreshLayout.setRefreshing(true);
        //获取人气小说
        initNovelData();

    }

    @Override
    protected void setListeners() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the data, such as a footer row.
                if (position < novelList.size()) {
                    NovelModel model = novelList.get(position);
                    Intent intent = new Intent(NovelPopularityActivity.this, NovelInfoActivity.class);
                    intent.putExtra("article", model);
                    startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is SCROLL_STATE_IDLE. Image loading is paused while the list moves and resumed
                // when it stops.
                if (scrollState == 0) {
                    Glide.with(mContext).resumeRequests();
                } else {
                    Glide.with(mContext).pauseRequests();
                }
                // Example: first visible 45 plus 5 visible equals 50 total, so the list is at the
                // bottom.
                if ((lastItem == totalItem) && (scrollState == SCROLL_STATE_IDLE)) { // 滚动到底部的处理
                    if (flag == 1) {
                        if (islast) {
                            progressBar.setVisibility(View.VISIBLE);
                            initNovelData();
                            // Blocks repeat requests until a full page sets islast back to true.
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

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from page 1, whose reply replaces novelList.
                num = 0;
                flag = 1;
                initNovelData();
                // The indicator is hidden at once while the page-1 request is still running.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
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
    }
}
