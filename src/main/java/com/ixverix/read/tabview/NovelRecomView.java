/*
 * A recommendation tab view that lists novels, opens a novel's detail screen on tap, and opens
 * search from the search icon. The list first shows the copy saved in preferences under
 * "last_novel1". It is then refreshed from the server, with at most one request every 30 seconds
 * as tracked by "last_request_time1". Each successful response overwrites both the saved list and
 * that timestamp, and pull-to-refresh resets the timestamp so the next request is not skipped.
 */
package com.ixverix.read.tabview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.NetManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixverix.read.R;
import com.ixverix.read.activity.NovelInfoActivity;
import com.ixverix.read.activity.SearchActivity;
import com.ixverix.read.adapter.RecomNovelAdapter;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.KouActionUtils;

import java.util.ArrayList;
import java.util.List;

public class NovelRecomView extends AbsRelativeLayout {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private RecomNovelAdapter adapter;
    private List<NovelModel> novelList;
    private TextView btntolib;
    private ImageView edit_search;

    /**
     * Inflation must come before initView, and initView before initData and bindListener, because
     * the later steps use the views that initView finds.
     */
    public NovelRecomView(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(getLayoutId(), this);
        initView();
        initData();
        bindListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_novel_popularity;
    }

    @Override
    public void initView() {
        btntolib = (TextView) findViewById(R.id.btn_tolib);
        edit_search = (ImageView) findViewById(R.id.lay_search);
        listView = (ListView) findViewById(R.id.novel_popularity_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

    }

    @Override
    public void initData() {
        novelList = new ArrayList<>();
        adapter = new RecomNovelAdapter(mContext);
        // The adapter is bound to an empty list first, so the list view has data even when there
        // is no cache and no network.
        adapter.bindData(novelList);
        listView.setAdapter(adapter);
        getLocal();
        requNovelDataList();

    }

    @Override
    public void bindListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check ignores positions beyond the data, such as a header or footer row,
                // which would otherwise index past the list.
                if (position < novelList.size()) {
                    NovelModel novel = novelList.get(position);
                    Intent intent = new Intent(mContext, NovelInfoActivity.class);
                    intent.putExtra("article", novel);
                    mContext.startActivity(intent);
                }
            }
        });
        // Image loading continues during a normal scroll (false) and pauses only during a fling
        // (true).
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting the timestamp to 0 makes the 30-second check pass, so a manual refresh
                // always requests when the network is available. The spinner is hidden at once
                // rather than when the response arrives.
                SharedPreferencesUtil.getInstance().putLong("last_request_time1", 0);
                requNovelDataList();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        btntolib.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
            }
        });
        edit_search.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mContext.startActivity(new Intent(mContext, SearchActivity.class));
            }
        });


    }

    /**
     * Replaces novelList with the cached list, so the later network callback clears and refills
     * that cached instance. With nothing cached, the empty list from initData stays.
     */
    private void getLocal() {
        List<NovelModel> novels = SharedPreferencesUtil.getInstance().getObject("last_novel1", List.class);
        if (novels != null && novels.size() > 0) {
            novelList = novels;
            adapter.bindData(novelList);
            adapter.notifyDataSetChanged();
        }
    }

    private void requNovelDataList() {
        if (!NetManager.isNetworkAvailable())
            return;
        final long currtime = System.currentTimeMillis();
        // For example, if the last request began at time t, a call at t+20 s returns here and a
        // call at t+31 s goes ahead.
        if (currtime - SharedPreferencesUtil.getInstance().getLong("last_request_time1") < 30 * 1000)
            return;
        // Requests 60 items of the "competitive" list starting at page 1, passing empty strings
        // for the last two filters.
        KouActionUtils.getNovelsByZip("competitive", 1, 60, "", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                // An empty response keeps the current list, but the timestamp and cache are still
                // rewritten below, so the next 30 seconds are throttled anyway.
                if (list.size() > 0) {
                    novelList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        novelList.add((NovelModel) list.get(i));
                    }
                }
                // currtime is taken before the request, so the 30-second window counts from when
                // the request started, not from when it finished.
                SharedPreferencesUtil.getInstance().putLong("last_request_time1", currtime);
                SharedPreferencesUtil.getInstance().putObject("last_novel1", novelList);
                adapter.bindData(novelList);
                adapter.notifyDataSetChanged();
            }
        });
    }

}
