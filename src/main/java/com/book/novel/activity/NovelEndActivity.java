/*
 * Lists finished novels fetched with KouActionUtils.getNovelsByZip("finished", ...), 50 per page.
 * num counts the pages received, each request asks for page num + 1, and a reply for any other
 * page returns without effect. A scroll stop at the bottom loads the next page while flag is 1 and
 * islast is true; with flag 0 it only shows a toast. A page under 50 sets flag to 0 until
 * pull-to-refresh resets num, flag and islast and reloads page 1. Tapping a row opens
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
import com.book.novel.utils.KouActionUtils;
import com.book.novel.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NovelEndActivity extends BaseNoSwipActivity {
    private ListView listView;
    private NovalNormalAdapter adapter;
    private List<NovelModel> novelList;
    /**
     * Set true only by a full page and cleared as soon as a bottom fetch starts, so at most one
     * such fetch is pending at a time.
     */
    private boolean islast = true;
    private int lastItem;
    private int totalItem;
    private int flag = 1;
    /**
     * Pages received since launch or the last refresh; the next request is for page num + 1.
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
        ((TextView) findViewById(R.id.tvTitNovel)).setText("完本小说");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.novel_popularity_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initData() {
        novelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(context, novelList, R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);
        // The spinner covers the first load; the callback turns it off.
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
                // Keeps the get call within novelList for any position past its end.
                if (position < novelList.size()) {
                    NovelModel novel = novelList.get(position);
                    Intent intent = new Intent(NovelEndActivity.this, NovelInfoActivity.class);
                    intent.putExtra("article", novel);
                    startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the last visible row; compared with totalItem when scrolling stops.
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Image requests run only while the list is idle and are paused during drags
                    // and flings.
                    Glide.with((Context) context).resumeRequests();
                } else {
                    Glide.with((Context) context).pauseRequests();
                }
                // Example: 45 first visible, 5 visible and 50 total gives 50 == 50, the bottom.
                if (lastItem == totalItem && scrollState == SCROLL_STATE_IDLE) {
                    if (flag == 1) {
                        if (islast) {
                            progressBar.setVisibility(View.VISIBLE);
                            initNovelData();
                            // Cleared after the call so that further idle events at the bottom
                            // wait for this page's reply.
                            islast = false;
                        }
                    } else {
                        ToastUtils.showToast("暂无更多");
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting again at page 1; islast false stops bottom fetches until the new first
                // page arrives.
                num = 0;
                flag = 1;
                islast = false;
                initNovelData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void initNovelData() {
        // Kept so the callback can detect a refresh that reset num while this page was in flight.
        final int page = num + 1;
        KouActionUtils.getNovelsByZip("finished", page, 50, "", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> responseList) {
                // Example: page 3 is pending (num 2), then a refresh sets num to 0. The page 3
                // reply sees 3 != 1 and leaves rows and indicators alone.
                if (page != num + 1) {
                    return;
                }
                // Pages are appended, except that page 1 replaces novelList. An empty response
                // still hides the progress bar and the refresh spinner.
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
                    // page is 1 only when num was 0 at request time, that is, the first load or a
                    // refresh.
                    if (page == 1) {
                        novelList.clear();
                    }
                    novelList.addAll(list);
                    // The adapter is rebuilt from the whole of novelList, and the indicators are
                    // hidden, only while the activity is not finishing.
                    if (!isFinishing()) {
                        adapter.clearNotNotify();
                        adapter.addAll(novelList);
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // An empty reply leaves num, flag and islast untouched. After a bottom fetch
                    // islast stays false, so bottom stops do nothing until a refresh.
                    if (!isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports this screen's pause and resume to Umeng analytics, one call in each lifecycle
        // method.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
