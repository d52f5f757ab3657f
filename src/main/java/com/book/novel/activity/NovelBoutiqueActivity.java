/*
 * Lists novels of the "competitive" type in a ListView with pull-to-refresh. initData builds the
 * list and adapter, shows the spinner and starts the request. The reply replaces the contents of
 * novelList, refills the adapter and stops the spinner. A row tap opens NovelInfoActivity with
 * that NovelModel as the "article" extra, and Glide image loads pause while the list scrolls.
 */
package com.book.novel.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.adapter.NovalNormalAdapter;
import com.book.novel.model.NovelModel;
import com.book.novel.utils.KouActionUtils;
import com.bumptech.glide.Glide;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/************精品小说**************/
public class NovelBoutiqueActivity extends BaseNoSwipActivity {
    private NovalNormalAdapter adapter;
    private List<NovelModel> novelList;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Requests the "competitive" novels with the fixed arguments shown. Each reply replaces the
     * whole list rather than appending to it.
     */
    private void requNovelDataList() {
        String type = "competitive";
        KouActionUtils.getNovelsByZip(type, 1, 60,"","",new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                // An empty reply keeps the rows already shown, and the spinner is stopped in both
                // cases.
                if (list.size() > 0) {
                    novelList.clear();
                    novelList.addAll((List<NovelModel>) list);
                    // novelList is updated even while the activity is finishing, but the adapter
                    // is touched only while the activity is still live.
                    if (!isFinishing()) {
                        adapter.clearNotNotify();
                        adapter.addAll(novelList);
                    }
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_popularity;
    }

    @Override
    protected void initViews() {
        TextView tvTitNovel = (TextView) findViewById(R.id.tvTitNovel);
        tvTitNovel.setText("精品小说");
        listView = (ListView) findViewById(R.id.novel_popularity_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initData() {
        // novelList must exist before the adapter and the first request, since the reply callback
        // and the item click both read it.
        novelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(context, novelList, R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(true);
        requNovelDataList();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards get() against a position past the end of novelList.
                if (position < novelList.size()) {
                    NovelModel model = novelList.get(position);
                    Intent intent = new Intent(NovelBoutiqueActivity.this, NovelInfoActivity.class);
                    intent.putExtra("article", model);
                    startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pausing Glide while the list moves holds back image loads for rows scrolling
                // past; going idle resumes the held requests.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Glide.with((Context) context).resumeRequests();
                } else {
                    Glide.with((Context) context).pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requNovelDataList();
                // The spinner is hidden right after the request starts, not when the reply
                // arrives; the callback hides it again when it runs.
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
