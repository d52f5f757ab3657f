/*
 * Shows SortModel categories as buttons, each labelled with its name from CommData.sortsMap.
 * Tapping a button opens NovelCategoryDetailActivity with the SortModel passed as the "sort"
 * extra.
 */
package com.book.novel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.book.novel.R;
import com.book.novel.activity.NovelCategoryDetailActivity;
import com.book.novel.common.CommData;
import com.book.novel.model.SortModel;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class NovalCategoryAdapter extends EasyLVAdapter<SortModel> {

  private Context context;

  public NovalCategoryAdapter(Context context, List<SortModel> list, int... layoutId) {
    super(context, list, layoutId);
    this.context = context;
  }

  @Override
  public void convert(EasyLVHolder holder, int position, final SortModel sortModel) {
    // sortId must parse as an int, or parseInt throws. Any id above 16 takes the label for "16":
    // sortId "21" shows sortsMap.get("16"), while the intent still carries the unchanged
    // SortModel.
    String sortstr = sortModel.sortId;
    if (Integer.parseInt(sortstr) > 16) {
      sortstr = "16";
    }
    holder.setText(R.id.btn_sort_item, CommData.sortsMap.get(sortstr));
    // A new listener is set on every bind, so a recycled button always opens this row's category.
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
