/*
 * Shows a paged list of novels, 50 per page, requested from KouActionUtils.getNovelsByZip with
 * "all"; it reuses the popularity layout under its own title. num counts the pages applied, and
 * islast lets one next-page request start when the list is scrolled to its end and idle. flag
 * turns 0 after a page shorter than 50, so later attempts only show a toast. requestId stamps each
 * request, and pull to refresh bumps it, resets paging and reloads page 1, which replaces
 * novelList. Tapping a row opens NovelInfoActivity with that novel under "article".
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

public class NovelFreeActivity extends BaseNoSwipActivity {

    /**
     * Set by onScroll: lastItem is one past the last visible row, so it equals totalItem when the
     * final row is on screen.
     */
    private int lastItem;
    private int totalItem;
    /**
     * 1 while more pages may exist; 0 after a page of fewer than 50.
     */
    private int flag = 1;
    private int num = 0;
    /**
     * True when a next-page load may start. It is cleared as a load begins and set again when a
     * full page arrives.
     */
    private boolean islast = true;
    /**
     * requestId changes on refresh so responses to earlier requests are ignored.
     */
    private int requestId = 0;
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
        tvTitNovel.setText("书单");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.novel_popularity_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

    }

    @Override
    protected void initData() {
        novelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(mContext, novelList, R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);
        // The refresh indicator stays on until the first response turns it off.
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
                    Intent intent = new Intent(NovelFreeActivity.this, NovelInfoActivity.class);
                    intent.putExtra("article", novelModel);
                    startActivity(intent);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets paging and reloads from the first page.
                requestId++;
                num = 0;
                flag = 1;
                // With islast false, scrolling to the end cannot start a second load before the
                // page 1 response arrives.
                islast = false;
                initNovelData();
                // The indicator is hidden right away; the response hides it again later.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Glide pauses image requests during scrolling and resumes them when the list is
                // idle.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Glide.with(mContext).resumeRequests();
                } else {
                    Glide.with(mContext).pauseRequests();
                }
                // A page is requested only when the last row is visible and scrolling has stopped.
                // For example, 8 rows shown from row 42 give lastItem 50, which matches totalItem
                // 50.
                if (lastItem == totalItem && scrollState == SCROLL_STATE_IDLE) {
                    if (flag == 1) {
                        if (islast) {
                            progressBar.setVisibility(View.VISIBLE);
                            initNovelData();
                            // Cleared after the request is sent, so repeated idle events send
                            // nothing until a full page sets it again.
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
    }

    private void initNovelData() {
        // id records requestId when the request is made. A response sent under id 4 that returns
        // after a refresh to 5 is discarded and leaves the list and indicators untouched.
        final int id = requestId;
        // Requests page num + 1: page 1 after a refresh, and page 4 after three pages have been
        // applied.
        KouActionUtils.getNovelsByZip("all", num + 1, 50 ,"", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                if (id != requestId) {
                    return;
                }
                if (list.size()>0){
                    // Only the page 1 response empties novelList; later pages are appended to it.
                    if (num == 0) {
                        novelList.clear();
                    }
                    List<NovelModel> pagelist = new ArrayList<>();
                    pagelist.addAll((List<NovelModel>) list);
                    num++;
                    // A page of 37 items sets flag to 0 and leaves islast false, so paging stops.
                    // A full 50 sets islast for the next load.
                    if (pagelist.size() < 50) {
                        islast = false;
                        flag = 0;
                    } else
                        islast = true;
                    novelList.addAll(pagelist);

                    // The adapter is refilled from the whole novelList, not just the new page,
                    // unless the activity is finishing.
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
