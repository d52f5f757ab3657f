/*
 * Shows novel categories in three grids, split by the superSortName of each SortModel. initData
 * binds an adapter over its own list to each grid and then calls initSortData. That method either
 * reuses the category list cached in SharedPreferences, when it was fetched less than ten minutes
 * earlier, or requests it with KouActionUtils.getSorts. Both paths fill alllist and call
 * gocalData, which sorts the entries into the three lists, loads them into the adapters and
 * resizes each grid. Nothing is loaded, not even from the cache, when no network is available.
 */
package com.ixverix.read.activity;

import android.view.View;
import android.widget.GridView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.adapter.NovalCategoryAdapter;
import com.ixverix.read.model.SortModel;
import com.ixverix.read.utils.ChangViewHeightUtils;
import com.ixverix.read.utils.KouActionUtils;

import java.util.ArrayList;
import java.util.List;

public class NovelCategoryActivity extends BaseNoSwipActivity {

    private GridView hisView, nowView,otherView;
    private NovalCategoryAdapter adapterhis, adapternow,adapterother;
    private List<SortModel> alllist = new ArrayList<>();
    /**
     * Each list backs one adapter; gocalData appends to it and then hands its contents to that
     * adapter.
     */
    private List<SortModel> hisList = new ArrayList<>(), sortnowList = new ArrayList<>(),otherList = new ArrayList<>();



    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_category;
    }

    @Override
    protected void initHolder() {
        hisView = (GridView) findViewById(R.id.lay_his_grid);
        nowView = (GridView) findViewById(R.id.lay_now_grid);
        otherView = (GridView) findViewById(R.id.lay_other_grid);


    }

    @Override
    protected void initData() {

        // All three adapters use the same item layout, and each wraps the list that gocalData
        // fills for its grid.
        adapterhis = new NovalCategoryAdapter(mContext, hisList, R.layout.view_novel_category_item);
        adapternow = new NovalCategoryAdapter(mContext, sortnowList, R.layout.view_novel_category_item);
        adapterother = new NovalCategoryAdapter(mContext, otherList, R.layout.view_novel_category_item);
        hisView.setAdapter(adapterhis);
        nowView.setAdapter(adapternow);
        otherView.setAdapter(adapterother);

        // The adapters must exist before initSortData runs, because the cached path calls
        // gocalData straight away and uses them.
        initSortData();
    }

    //处理数据
    private void gocalData() {
        // Runs only when alllist holds entries, so an empty list leaves the grids as they were.
        if (alllist != null && alllist.size() > 0) {
            for (int j = 0; j < alllist.size(); j++) {
                SortModel sort = alllist.get(j);
                // Categories whose sortCount is the string "0" are dropped. The rest go to
                // sortnowList when superSortName is "现代", to hisList when it is "古装", and to
                // otherList for any other value, including null.
                if (!"0".equals(sort.sortCount)) {
                    if ("现代".equals(sort.superSortName)) {
                        sortnowList.add(sort);
                    } else if ("古装".equals(sort.superSortName)) {
                        hisList.add(sort);
                    } else{
                        otherList.add(sort);
                    }
                }
            }

            // clearNotNotify empties each adapter before addAll refills it from its list. The grid
            // height is then recomputed with 36 passed to ChangViewHeightUtils, once the adapter
            // holds the new items.
            adapterhis.clearNotNotify();
            adapterhis.addAll(hisList);
            new ChangViewHeightUtils().setGridViewHeightBasedOnChildren(hisView,36);

            adapternow.clearNotNotify();
            adapternow.addAll(sortnowList);
            new ChangViewHeightUtils().setGridViewHeightBasedOnChildren(nowView,36);

            adapterother.clearNotNotify();
            adapterother.addAll(otherList);
            new ChangViewHeightUtils().setGridViewHeightBasedOnChildren(otherView,36);

        }
    }

    private void initSortData() {
        if(!NetManager.isNetworkAvailable()){//当前无网络
            return;
        }
        // The time is taken before the request, so the stored timestamp marks when the fetch
        // started.
        final long currentTimeMillis = System.currentTimeMillis();
        long last_request_sort_time = SharedPreferencesUtil.getInstance().getLong("last_request_sort_time");
        // 600000 ms is ten minutes. A cache written 4 minutes ago (240000 ms) is reused, while one
        // written 11 minutes ago (660000 ms) triggers a new request.
        if (currentTimeMillis-last_request_sort_time<600000L){
            alllist.clear();
            alllist=SharedPreferencesUtil.getInstance().getObject("last_sortList", List.class);
            gocalData();

        }else{
            // The timestamp is stored only with a non-empty response, so a failed or empty
            // request is tried again next time.
            KouActionUtils.getSorts(new MyHttpCallback() {
                @Override
                public void onResponselist(List<Object> list) {
                    // An empty response changes nothing: alllist, the cached list and the grids
                    // keep their previous contents.
                    if (list.size()>0){
                        alllist.clear();
                        // Each element is cast to SortModel. The list is cached before gocalData
                        // runs, so the next visit within ten minutes sees the same data.
                        for (int i = 0; i <list.size() ; i++) {
                            alllist.add((SortModel) list.get(i));
                        }
                        SharedPreferencesUtil.getInstance().putObject("last_sortList", alllist);
                        SharedPreferencesUtil.getInstance().putLong("last_request_sort_time",currentTimeMillis);
                        gocalData();
                    }
                }
            });
        }

    }

    @Override
    protected void bindListener() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Estimates a grid's total height as one measured item height times the number of rows, or
     * returns -1 when the grid has no adapter. Rows are the item count divided by the columns,
     * rounded up: 10 items in 3 columns gives 3 + 1 = 4 rows, and 9 items gives exactly 3. It
     * measures item 0, so the adapter needs at least one item.
     */
    private int getAllItemViewHeight(GridView gridView) {

        NovalCategoryAdapter adapter = (NovalCategoryAdapter)gridView.getAdapter();
        if (adapter != null) {

            int t = 0;
            View listItem = adapter.getView(0, null, gridView);
            listItem.measure(0, 0);
            if (gridView.getCount() % gridView.getNumColumns() == 0) {
                t = gridView.getCount() / gridView.getNumColumns();
            } else {
                t = gridView.getCount() / gridView.getNumColumns() + 1;
            }
            int h = 0;
            h = listItem.getMeasuredHeight() * t ;


            return h;
        }

        return -1;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause are forwarded to MobclickAgent in matching pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }
}
