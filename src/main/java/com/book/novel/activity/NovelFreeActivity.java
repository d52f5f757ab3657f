/*
 * Lists novels from KouActionUtils.getNovelsByZip("all", ...), 50 per page, with the title set in
 * code. Each request records loadGeneration and whether num was 0. Its reply is dropped if a
 * refresh has since changed the generation; otherwise the first page replaces novelList and later
 * pages are appended. A bottom scroll stop fetches page num + 1 only while flag is 1 and islast is
 * true, and a short page holds flag at 0 until a refresh. Tapping a row opens NovelInfoActivity
 * with that novel.
 */
package com.book.novel.activity;

import android.content.Context;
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

public class NovelFreeActivity extends BaseNoSwipActivity {
    private ListView listView;
    private NovalNormalAdapter adapter;
    private List<NovelModel> novelList;
    /**
     * True only after a full page. Cleared as soon as a bottom fetch starts, so a second idle
     * event at the bottom cannot issue another request.
     */
    private boolean islast = true;
    private int lastItem;
    private int totalItem;
    /**
     * Becomes 0 after a short page and stays 0 until a refresh. Until then, reaching the bottom
     * only shows a toast.
     */
    private int flag = 1;
    /**
     * Incremented on refresh so that responses to earlier requests are ignored.
     */
    private int loadGeneration = 0;
    /**
     * Pages received in the current generation; num == 0 at request time marks a reload.
     */
    private int num = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_popularity;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tvTitNovel)).setText("书单");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.novel_popularity_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initData() {
        novelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(context, novelList, R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);
        // Shows the spinner for the first page; every reply from the current generation hides it.
        swipeRefreshLayout.setRefreshing(true);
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
                // Positions at or beyond novelList.size() are ignored so get stays in range.
                if (position < novelList.size()) {
                    NovelModel novel = novelList.get(position);
                    Intent intent = new Intent(NovelFreeActivity.this, NovelInfoActivity.class);
                    intent.putExtra("article", novel);
                    startActivity(intent);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Example: a page 3 request made in generation 0 is still pending when this sets
                // the generation to 1. Its reply compares 0 with 1 and is dropped.
                loadGeneration++;
                num = 0;
                flag = 1;
                islast = false;
                initNovelData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the last visible row, so it equals totalItem when the final row is
                // showing.
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    Glide.with((Context) context).resumeRequests();
                } else {
                    Glide.with((Context) context).pauseRequests();
                }
                // Example: 40 first visible, 10 visible and 50 rows gives 50 == 50, so an idle
                // stop here may load page 2.
                if (lastItem == totalItem && scrollState == SCROLL_STATE_IDLE) {
                    if (flag == 1) {
                        if (islast) {
                            progressBar.setVisibility(View.VISIBLE);
                            initNovelData();
                            islast = false;
                        }
                    } else {
                        ToastUtils.showToast("暂无更多");
                    }
                }
            }
        });
    }


    private void initNovelData() {
        // Snapshot taken at request time; the callback compares it with the current
        // loadGeneration.
        final int generation = loadGeneration;
        // Captured now rather than read in the callback, because num may change before the reply
        // arrives.
        final boolean reload = num == 0;
        KouActionUtils.getNovelsByZip("all", num + 1, 50, "", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> responseList) {
                if (generation != loadGeneration) {
                    return;
                }
                // An empty reply leaves num, flag and islast as they were. After a bottom fetch
                // islast stays false, so bottom stops do nothing until a refresh.
                if (responseList.size() > 0) {
                    List<NovelModel> list = new ArrayList<>();
                    list.addAll((List<NovelModel>) responseList);
                    num++;
                    // a page shorter than 50 means there is nothing more to load
                    if (list.size() < 50) {
                        islast = false;
                        flag = 0;
                    } else {
                        islast = true;
                    }
                    // The first page replaces novelList; later pages are appended.
                    if (reload) {
                        novelList.clear();
                    }
                    novelList.addAll(list);
                }
                // Runs for every reply of the current generation, empty or not, rebuilding the
                // adapter from all of novelList unless the activity is finishing.
                if (!isFinishing()) {
                    adapter.clearNotNotify();
                    adapter.addAll(novelList);
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so Umeng analytics records time spent on this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
