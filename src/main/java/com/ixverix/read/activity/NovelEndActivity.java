/*
 * Shows a paged list of novels, 50 per page, requested from KouActionUtils.getNovelsByZip with
 * "finished"; it reuses the popularity layout and sets its own title. num counts the pages
 * applied, and islast allows one next-page request when the list is scrolled to its end. flag
 * turns 0 after a short page, so further scrolling to the end only shows a toast. requestSeq ties
 * each response to the refresh it was sent under; pull to refresh bumps it, resets paging and
 * reloads page 1, which then replaces novelList. Tapping a row opens NovelInfoActivity with that
 * novel under "article".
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

public class NovelEndActivity extends BaseNoSwipActivity {

    /**
     * Set by onScroll: lastItem is one past the last visible row, so it equals totalItem when the
     * end of the list is shown.
     */
    private int lastItem;
    private int totalItem;
    /**
     * 1 while more pages may exist; 0 once a page returns fewer than 50 items.
     */
    private int flag = 1;
    private int num = 0;
    /**
     * True when a next-page load may start. It is cleared when a load starts and set again by a
     * full page.
     */
    private boolean islast = true;
    /**
     * Incremented on each refresh so that responses to earlier requests are ignored.
     */
    private int requestSeq = 0;
    private ListView listView;
    private List<NovelModel> novelList;
    private NovalNormalAdapter adapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_popularity;
    }

    @Override
    protected void initHolder() {
        TextView tvTitNovel = (TextView) findViewById(R.id.tvTitNovel);
        // The shared popularity layout gets this screen's title here.
        tvTitNovel.setText("完本小说");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.novel_popularity_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

    }

    @Override
    protected void initData() {
        novelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(mContext, novelList, R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);
        // The refresh indicator stays on until the first response clears it.
        swipeRefreshLayout.setRefreshing(true);

        initNovelData();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past novelList.size() are ignored.
                if (position < novelList.size()) {
                    NovelModel novelModel = novelList.get(position);
                    Intent intent = new Intent(NovelEndActivity.this, NovelInfoActivity.class);
                    intent.putExtra("article", novelModel);
                    startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Glide image loads pause during scrolling and resume when the list settles.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Glide.with(mContext).resumeRequests();
                } else {
                    Glide.with(mContext).pauseRequests();
                }
                // Both conditions must hold: the last row is visible and scrolling has stopped. A
                // fling past the end is therefore checked once, when it settles.
                if (lastItem == totalItem && scrollState == SCROLL_STATE_IDLE) {
                    if (flag == 1) {
                        if (islast) {
                            progressBar.setVisibility(View.VISIBLE);
                            initNovelData();
                            // Cleared after the request is sent, so further idle events at the end
                            // send nothing until a full page sets it again.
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
                // Refresh reloads from page 1 and replaces the list; any pending response is ignored.
                requestSeq++;
                num = 0;
                flag = 1;
                // islast stays false during the refresh, so scrolling to the end cannot start a
                // second load before page 1 returns.
                islast = false;
                initNovelData();
                // The indicator is hidden immediately; the response hides it again when it
                // arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void initNovelData() {

        // seq records the refresh count when the request is made. If a request leaves with seq 2
        // and the user refreshes to 3 before it returns, the response is discarded without
        // touching the list or the indicators.
        final int seq = requestSeq;
        // The page requested is num + 1: page 1 after a refresh, and page 3 after two pages have
        // been applied.
        KouActionUtils.getNovelsByZip("finished", num + 1, 50,"", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                if (seq != requestSeq) {
                    return;
                }
                if (list.size()>0){
                    List<NovelModel> pagelist = new ArrayList<>();
                    // novelList is cleared only when page 1 arrives; later pages are appended.
                    pagelist.addAll((List<NovelModel>) list);
                    if (num == 0) {
                        novelList.clear();
                    }
                    num++;
                    // A page of 37 items sets flag to 0 and leaves islast false, which ends
                    // paging. A full 50 sets islast for the next load.
                    if (pagelist.size() < 50) {
                        islast = false;
                        flag = 0;
                    } else
                        islast = true;
                    novelList.addAll(pagelist);
                    // The adapter is refilled from the whole novelList and is skipped while the
                    // activity is finishing.
                    if (!isFinishing()) {
                        adapter.clearNotNotify();
                        adapter.addAll(novelList);
                    }
                }

                // Both indicators are hidden for every current response, empty ones included.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }
}
