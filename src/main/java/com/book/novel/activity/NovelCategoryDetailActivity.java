/*
 * Shows the novels of one category, passed in as a SortModel under the "sort" extra, 50 at a time
 * from KouActionUtils.getNovelsByZip. num counts the pages received, and each request asks for
 * page num + 1. A scroll that stops at the bottom fetches the next page, and islast blocks another
 * fetch until a full page arrives. After a short page, flag is 0 and bottom stops only show a
 * toast. Pull-to-refresh resets num, flag and islast and reloads page 1, and tapping a row opens
 * NovelInfoActivity with that novel.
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
import com.book.novel.model.SortModel;
import com.book.novel.utils.KouActionUtils;
import com.book.novel.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NovelCategoryDetailActivity extends BaseNoSwipActivity {
    private ListView listView;
    private NovalNormalAdapter adapter;
    private List<NovelModel> novelList;
    /**
     * True only while a bottom fetch may start. It is cleared when a fetch starts and set again
     * only by a full page, so repeated scroll stops do not stack requests.
     */
    private boolean islast = true;
    /**
     * One past the last visible position, written by onScroll; it equals totalItem exactly when
     * the last row is on screen.
     */
    private int lastItem;
    private int totalItem;
    private int flag = 1;
    /**
     * Pages received since launch or the last refresh; num == 0 marks a reply that must replace
     * the list.
     */
    private int num = 0;
    private SortModel sortModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_category_detail;
    }

    @Override
    protected void initViews() {
        // The "sort" extra is required, since initData and initNovelData read sortName and sortId
        // from it unchecked.
        sortModel = (SortModel) getIntent().getSerializableExtra("sort");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) findViewById(R.id.novel_category_detail_listview);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.sortName)).setText(sortModel.sortName);
        novelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(context, novelList, R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);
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
                if (position < novelList.size()) {
                    NovelModel novel = novelList.get(position);
                    Intent intent = new Intent(NovelCategoryDetailActivity.this, NovelInfoActivity.class);
                    intent.putExtra("article", novel);
                    startActivity(intent);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With num at 0 the next request is for page 1, and its reply clears the old rows.
                // islast false blocks bottom fetches until that reply lands.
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
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image loading pauses while the list is moving and resumes once it stops.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Glide.with((Context) context).resumeRequests();
                } else {
                    Glide.with((Context) context).pauseRequests();
                }
                // Example: first visible 40, 10 visible and 50 rows gives 50 == 50, so a stop here
                // loads page 2 if page 1 was full.
                if (lastItem == totalItem && scrollState == SCROLL_STATE_IDLE) {
                    if (flag == 1) {
                        if (islast) {
                            progressBar.setVisibility(View.VISIBLE);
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

    private void initNovelData() {
        // Captured so the callback can tell whether a refresh reset num while this request was
        // pending.
        final int page = num + 1;
        KouActionUtils.getNovelsByZip("sort", page, 50, sortModel.sortId, "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> responseList) {
                // A reply to a page asked for before a refresh is not added.
                if (responseList.size() > 0 && page == num + 1) {
                    List<NovelModel> list = new ArrayList<>();
                    // Only the first reply after launch or a refresh sees num at 0, so it replaces
                    // the old rows instead of appending.
                    if (num == 0) {
                        novelList.clear();
                    }
                    list.addAll((List<NovelModel>) responseList);
                    num++;
                    // a page shorter than 50 means there is nothing more to load
                    if (list.size() < 50) {
                        islast = false;
                        flag = 0;
                    } else {
                        islast = true;
                    }
                    novelList.addAll(list);
                }
                // The adapter is refilled from all of novelList on every reply, even an empty or
                // stale one, unless the activity is finishing.
                if (!isFinishing()) {
                    adapter.clearNotNotify();
                    adapter.addAll(novelList);
                }
                // An empty reply changes no paging state, so after a bottom fetch islast stays
                // false and later bottom stops do nothing until a refresh.
                progressBar.setVisibility(View.GONE);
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
