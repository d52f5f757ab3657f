/*
 * Lists the novels of one category in pages of 50, fetched with KouActionUtils.getNovelsByZip; the
 * category arrives in the intent as a serialized SortModel under "sort". num counts the pages
 * applied, and islast allows another load when the list is scrolled to its end. flag drops to 0
 * once a page comes back shorter than 50, after which reaching the end shows a toast instead. Pull
 * to refresh resets num to 0, so the next page 1 response replaces the list. Tapping a row opens
 * NovelInfoActivity with that novel under "article".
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
import com.ixverix.read.model.SortModel;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class NovelCategoryDetailActivity extends BaseNoSwipActivity {
    /**
     * lastItem and totalItem are updated on every onScroll, and they are equal when the last row
     * is visible.
     */
    private int lastItem;
    private int totalItem;
    /**
     * flag is 1 while more pages may exist and 0 after a short page.
     */
    private int flag = 1;
    private int num = 0;
    /**
     * True while another page may be requested. It is cleared when a load starts, so repeated idle
     * events at the bottom send a single request.
     */
    private boolean islast = true;
    private ListView listView;
    private List<NovelModel> novelList;
    private NovalNormalAdapter adapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SortModel sortModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_category_detail;
    }

    @Override
    protected void initHolder() {
        // The extra must be present: initData reads sortName from it and every request reads
        // sortId.
        sortModel = (SortModel) getIntent().getSerializableExtra("sort");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) findViewById(R.id.novel_category_detail_listview);

    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.sortName)).setText(sortModel.sortName);
        novelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(mContext, novelList, R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);
        // The refresh indicator stays on until the first response turns it off in onResponselist.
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
                    Intent intent = new Intent(NovelCategoryDetailActivity.this, NovelInfoActivity.class);
                    intent.putExtra("article", novelModel);
                    startActivity(intent);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from page 1, so its response clears novelList while num is 0.
                num = 0;
                flag = 1;
                initNovelData();
                // The indicator is hidden at once rather than when the request returns; the
                // response hides it again as well.
                swipeRefreshLayout.setRefreshing(false);
            }
        });



        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Glide image loads pause while the list is scrolling and resume once it is idle.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Glide.with(mContext).resumeRequests();
                } else {
                    Glide.with(mContext).pauseRequests();
                }
                // For example, 10 visible rows starting at row 40 give lastItem 50. With totalItem
                // 50 and the list idle, a page is requested if islast allows it.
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

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;
            }
        });
    }

    private void initNovelData() {
        // The page number is fixed when the request is made. The callback applies the response
        // only if num still equals page - 1, so a response for page 3 that arrives after a refresh
        // has reset num to 0 is dropped.
        final int page = num + 1;
        KouActionUtils.getNovelsByZip("sort", page, 50,sortModel.sortId, "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                if (list.size()>0 && page == num + 1){
                    List<NovelModel> pagelist = new ArrayList<>();
                    if (num == 0) novelList.clear();
                    pagelist.addAll((List<NovelModel>) list);
                    num++;
                    // A page shorter than 50 is treated as the last one: 37 items set flag to 0
                    // and leave islast false, so the scroll listener only shows the toast. A full
                    // page of 50 sets islast again for the next load.
                    if (pagelist.size() < 50) {
                        islast = false;
                        flag = 0;
                    } else {
                        islast = true;
                    }
                    novelList.addAll(pagelist);
                    // The adapter is refilled from the whole novelList, not just the new page, and
                    // is left alone while the activity is finishing.
                    if (!isFinishing()) {
                        adapter.clearNotNotify();
                        adapter.addAll(novelList);
                    }
                }

                // This runs for empty and dropped responses too, so a reply of any kind hides both
                // indicators.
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
