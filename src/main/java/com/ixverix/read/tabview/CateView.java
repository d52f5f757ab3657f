/*
 * Shows novel categories in two panes: a fixed list of three top-level groups and a grid of the
 * categories in the selected group. The category data comes from a copy cached in shared
 * preferences when it is less than a day old; otherwise it comes from a network request whose
 * result is then cached. gocalData splits the full list into the three group lists in place. The
 * grid adapter is bound to one group list at a time, starting with the first group. Selecting a
 * group or calling refreshShelf rebinds the grid and moves the highlight.
 */
package com.ixverix.read.tabview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.ixverix.read.R;
import com.ixverix.read.adapter.CategoryNewAdapter;
import com.ixverix.read.model.SortModel;
import com.ixverix.read.utils.KouActionUtils;

import java.util.ArrayList;
import java.util.List;

public class CateView extends AbsRelativeLayout {

    private ListView superCate;
    /**
     * Group labels in list order; position 0 matches superSortName "古装", position 1 matches "现代",
     * and position 2 collects every other value.
     */
    private String[] supCate = new String[]{"古装", "现代", "其他"};
    /**
     * Position of the highlighted group, which is also the group whose list the grid shows.
     */
    private int listpos = 0;
    private List<SortModel> alllist = new ArrayList<>();
    /**
     * gocalData clears and refills these three lists rather than replacing them, and then only
     * notifies the grid adapter.
     */
    private List<SortModel> hisList = new ArrayList<>();
    private List<SortModel> sortnowList = new ArrayList<>();
    private List<SortModel> otherList = new ArrayList<>();
    public GridView categridView;
    public CategoryNewAdapter categoryNewAdapter;


    public CateView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initView();
        initData();
        bindListener();

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_category_new;
    }

    @Override
    public void initView() {
        findViewById(R.id.toolbar).setVisibility(GONE);
        superCate = (ListView) findViewById(R.id.list_super);
        categridView = (GridView) findViewById(R.id.grid_cate);
    }


    @Override
    public void initData() {
        categoryNewAdapter = new CategoryNewAdapter(mContext);
        // The grid starts on the first group, matching listpos 0.
        categoryNewAdapter.bindData(hisList);
        categridView.setAdapter(categoryNewAdapter);
        initSortData();
        superCate.setAdapter(new BaseAdapter() {
            @Override
            public Object getItem(int i) {
                return supCate[i];
            }

            @Override
            public int getCount() {
                // Fixed at 3 to match the length of supCate.
                return 3;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A new row is inflated on every call, so the highlight color is set fresh for
                // each position.
                View CtView = LayoutInflater.from(mContext).inflate(R.layout.cate_super_item, null);
                TextView txtImg = (TextView) CtView.findViewById(R.id.txt_cate_img);
                txtImg.setText(supCate[i]);
                if (i == listpos) {
                    txtImg.setTextColor(ContextCompat.getColor(mContext, R.color.mstoo_blue));

                } else {
                    txtImg.setTextColor(ContextCompat.getColor(mContext, R.color.mstext_font));
                }

                return CtView;
            }
        });
    }

    @Override
    public void bindListener() {
        findViewById(R.id.imgBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        superCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions map to lists as 0 to hisList, 1 to sortnowList, and any other position
                // to otherList.
                if (i == 0) {

                    categoryNewAdapter.bindData(hisList);
                } else if (i == 1) {

                    categoryNewAdapter.bindData(sortnowList);
                } else {
                    categoryNewAdapter.bindData(otherList);
                }
                // The group list is redrawn after listpos changes, so the highlight moves to the
                // tapped row.
                listpos = i;
                ((BaseAdapter) superCate.getAdapter()).notifyDataSetChanged();
                categoryNewAdapter.notifyDataSetChanged();
            }
        });
    }

    private void gocalData() {
        // A null or empty list, such as a missing cache entry, leaves the three group lists
        // unchanged.
        if (alllist != null && alllist.size() > 0) {
            sortnowList.clear();
            hisList.clear();
            otherList.clear();
            for (int i = 0; i < alllist.size(); i++) {
                SortModel model = alllist.get(i);
                // Categories whose sortCount is exactly "0" are left out; a null count is kept.
                if (!"0".equals(model.sortCount)) {

                    // Any superSortName other than these two labels, including null, goes to
                    // otherList.
                    if ("现代".equals(model.superSortName)) {
                        sortnowList.add(model);
                    } else if ("古装".equals(model.superSortName)) {
                        hisList.add(model);
                    } else {
                        otherList.add(model);
                    }
                }
            }
            categoryNewAdapter.notifyDataSetChanged();

        }
    }

    private void initSortData() {
        //控制请求的时间限制
        final long nowtime = System.currentTimeMillis();
        long last_time = SharedPreferencesUtil.getInstance().getLong("last_request_sort_time");
        // The cache lasts 86,400,000 ms, so data saved 10 hours ago is reused and data saved 25
        // hours ago is fetched again.
        if (nowtime - last_time < 24 * 3600 * 1000) {
            alllist.clear();
            // The cached list replaces alllist entirely; the clear above only empties the previous
            // list object.
            alllist = SharedPreferencesUtil.getInstance().getObject("last_sortList", List.class);
            gocalData();
        } else {
            // The timestamp is saved only after a non-empty response, so a failed or empty
            // request is tried again next time.
            KouActionUtils.getSorts(new MyHttpCallback() {
                @Override
                public void onResponselist(List<Object> _list) {
                    if (_list.size() > 0) {
                        alllist.clear();
                        for (int i = 0; i < _list.size(); i++) {
                            alllist.add((SortModel) _list.get(i));
                        }
                        SharedPreferencesUtil.getInstance().putObject("last_sortList", alllist);
                        // The saved timestamp is the time the request started, captured before the
                        // call.
                        SharedPreferencesUtil.getInstance().putLong("last_request_sort_time", nowtime);
                        gocalData();
                    }
                }
            });
        }

    }

    public void refreshShelf() {
        // Resets the view to the first group, as when it is first built.
        categoryNewAdapter.bindData(hisList);
        listpos = 0;
        ((BaseAdapter) superCate.getAdapter()).notifyDataSetChanged();
        categoryNewAdapter.notifyDataSetChanged();
    }
}
