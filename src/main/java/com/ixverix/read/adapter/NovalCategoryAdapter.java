/*
 * Shows each category as a button labelled from CommData.sortsMap, and opens
 * NovelCategoryDetailActivity with the tapped SortModel.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.ixverix.read.R;
import com.ixverix.read.activity.NovelCategoryDetailActivity;
import com.ixverix.read.common.CommData;
import com.ixverix.read.model.SortModel;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class NovalCategoryAdapter extends EasyLVAdapter<SortModel> {
    private Context context;

    public NovalCategoryAdapter(Context ctx, List<SortModel> data,
                                int... itemLayoutId) {
        super(ctx, data, itemLayoutId);
        context = ctx;
    }

    @Override
    public void convert(EasyLVHolder holder, int pos, final SortModel sortModel) {
        String sortid = sortModel.sortId;
        // Ids above 16 are looked up as 16, so a sortId of 23 shows the label stored under 16. A
        // non-numeric id throws NumberFormatException.
        if (Integer.parseInt(sortid) > 16) {
            sortid = "16";
        }
        holder.setText(R.id.btn_sort_item, CommData.sortsMap.get(sortid));

        // The intent carries the whole SortModel under the key sort, with its own sortId and not
        // the value clamped above.
        holder.setOnClickListener(R.id.btn_sort_item, new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(context, NovelCategoryDetailActivity.class);
                intent.putExtra("sort", sortModel);
                context.startActivity(intent);
            }
        });
    }
}
