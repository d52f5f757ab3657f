/*
 * Shows novel categories in three grids, grouped by superSortName into "现代", "古装" and everything
 * else. Categories whose sortCount is "0" are left out. initSortData does nothing without a
 * network. Otherwise it uses the list saved in SharedPreferences when the last fetch is under ten
 * minutes old, or fetches from the server and saves the list with the request time. gocalData then
 * splits alllist into the three lists, fills each grid's adapter and resizes the grid with
 * ChangViewHeightUtils.
 */
package com.book.novel.activity;

import android.view.View;
import android.widget.GridView;

import com.book.novel.R;
import com.book.novel.adapter.NovalCategoryAdapter;
import com.book.novel.model.SortModel;
import com.book.novel.utils.ChangViewHeightUtils;
import com.book.novel.utils.KouActionUtils;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.NetManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/********************分类列表界面***********************/
public class NovelCategoryActivity extends BaseNoSwipActivity {
    /**
     * Grids for the "古装", "现代" and other groups, each bound to the adapter with the matching
     * suffix.
     */
    private GridView hisView, nowView, otherView;
    private NovalCategoryAdapter adapterhis, adapternow, adapterother;
    /**
     * Every category from the server or the cache; gocalData fills the other three lists from it.
     */
    private List<SortModel> alllist = new ArrayList<>();
    private List<SortModel> hisList = new ArrayList<>();
    private List<SortModel> sortnowList = new ArrayList<>();
    private List<SortModel> otherList = new ArrayList<>();

    /**
     * Total height of the rows, taking the first item's measured height as every row's height;
     * rows = count / columns, rounded up. Example: 7 items in 3 columns gives 7 % 3 = 1, so 7 / 3
     * + 1 = 3 rows. Returns -1 when no adapter is set, and getView(0) needs at least one item.
     */
    private int getAllItemViewHeight(GridView gridView) {
        NovalCategoryAdapter listAdapter = (NovalCategoryAdapter) gridView.getAdapter();
        if (listAdapter != null) {
            View itemView = listAdapter.getView(0, null, gridView);
            // A spec of 0 means UNSPECIFIED with size 0, so the item measures at its natural
            // height.
            itemView.measure(0, 0);
            int row = 0;
            if (gridView.getCount() % gridView.getNumColumns() == 0) {
                row = gridView.getCount() / gridView.getNumColumns();
            } else {
                row = (gridView.getCount() / gridView.getNumColumns()) + 1;
            }
            return (row * itemView.getMeasuredHeight());
        } else {
            return -1;
        }
    }

    private void gocalData() {
        // A null or empty alllist leaves the grids untouched.
        if (alllist != null && alllist.size() > 0) {
            for (int i = 0; i < alllist.size(); i++) {
                SortModel sortBean = alllist.get(i);
                // sortCount is compared as a string, so only the exact text "0" is dropped; a null
                // count is kept.
                if(!"0".equals(sortBean.sortCount)) {
                    if ("现代".equals(sortBean.superSortName)) {
                        sortnowList.add(sortBean);
                    } else if ("古装".equals(sortBean.superSortName)) {
                        hisList.add(sortBean);
                    } else {
                        otherList.add(sortBean);
                    }
                }
            }
            hisView.setAdapter(adapterhis);
            adapterhis.clearNotNotify();
            adapterhis.addAll(hisList);
            ChangViewHeightUtils changeGridView = new ChangViewHeightUtils();
            //这个是动态设置gridorview的上下高度
            changeGridView.setGridViewHeightBasedOnChildren(hisView, 36);

            nowView.setAdapter(adapternow);
            adapternow.clearNotNotify();
            adapternow.addAll(sortnowList);
            ChangViewHeightUtils changeGridView1 = new ChangViewHeightUtils();
            //这个是动态设置gridorview的上下高度
            changeGridView1.setGridViewHeightBasedOnChildren(nowView, 36);

            otherView.setAdapter(adapterother);
            adapterother.clearNotNotify();
            adapterother.addAll(otherList);
            ChangViewHeightUtils changeGridView2 = new ChangViewHeightUtils();
            //这个是动态设置gridorview的上下高度
            changeGridView2.setGridViewHeightBasedOnChildren(otherView, 36);
        }
    }

    private void initSortData() {
        if (!NetManager.isNetworkAvailable())
            return;
        // Read once: this value decides between cache and network, and it is also the time stored
        // after a fetch, so the saved time is when the request began.
        final long now = System.currentTimeMillis();
        long lastsec = SharedPreferencesUtil.getInstance().getLong("last_request_sort_time");
        // The window is 10 * 60 * 1000 = 600000 ms. For example, a list saved 9 minutes ago is
        // read from the cache, and one saved 11 minutes ago is fetched again.
        if ((now - lastsec) < 10 * 60 * 1000) {// 不超过10分钟从本地取
            alllist.clear();
            // The cached list replaces alllist outright; if this yields null, gocalData's null
            // check skips drawing.
            alllist = SharedPreferencesUtil.getInstance().getObject("last_sortList", List.class);
            gocalData();
        } else {
            // The time is saved only with a non-empty reply, so a failed or empty reply is tried
            // again next time.
            KouActionUtils.getSorts(new MyHttpCallback() {
                @Override
                public void onResponselist(List<Object> mList) {
                    if (mList.size() > 0) {
                        alllist.clear();
                        for (int i = 0; i < mList.size(); i++) {
                            alllist.add((SortModel) mList.get(i));
                        }
                        //存本地
                        SharedPreferencesUtil.getInstance().putObject("last_sortList", alllist);
                        SharedPreferencesUtil.getInstance().putLong("last_request_sort_time", now);//存放当前的毫秒数
                        gocalData();
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_category;
    }

    @Override
    protected void initViews() {
        hisView = (GridView) findViewById(R.id.lay_his_grid);
        nowView = (GridView) findViewById(R.id.lay_now_grid);
        otherView = (GridView) findViewById(R.id.lay_other_grid);
    }

    @Override
    protected void initData() {
        // Each adapter is built over its group list. These must exist before initSortData, because
        // its cache path calls gocalData straight away.
        adapterhis = new NovalCategoryAdapter(context, hisList, R.layout.view_novel_category_item);
        adapternow = new NovalCategoryAdapter(context, sortnowList, R.layout.view_novel_category_item);
        adapterother = new NovalCategoryAdapter(context, otherList, R.layout.view_novel_category_item);
        initSortData();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
