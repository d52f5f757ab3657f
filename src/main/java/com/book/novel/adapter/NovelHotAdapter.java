/*
 * Ranked list of NovelModel rows. A row whose articleid is "-10000" is an ad, registered with the
 * NativeAdItem bound to that exact position in adItemMap. Every other row shows a "TOP" rank and
 * opens NovelInfoActivity when tapped.
 */
package com.book.novel.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.jy.NativeAdItem;
import com.book.novel.R;
import com.book.novel.activity.NovelInfoActivity;
import com.book.novel.model.NovelModel;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.util.ImageUtils;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.HashMap;
import java.util.List;

public class NovelHotAdapter extends EasyLVAdapter<NovelModel> {

  /**
   * Holds at most one ad item per list position. A later bindAdItem for the same position replaces
   * the earlier one.
   */
  private HashMap<Integer, NativeAdItem> adItemMap = new HashMap<Integer, NativeAdItem>();

  public void bindAdItem(int i, NativeAdItem nativeAdItem) {
    if (adItemMap.containsKey(i)) {
      adItemMap.remove(i);
    }
    adItemMap.put(i, nativeAdItem);
  }

  public void clearAdItem() {
    if (adItemMap != null && adItemMap.size() > 0) {
      adItemMap.clear();
    }
  }

  public NovelHotAdapter(Context context, List<NovelModel> list,
      int... layoutId) {
    super(context, list, layoutId);
  }

  @Override
  public void convert(EasyLVHolder holder, int position, final NovelModel novelModel) {
    // Gets the row's root view, so click handling and ad registration apply to the whole row.
    View convertView = holder.getConvertView(getViewCheckLayoutId(position));
    if ("-10000".equals(novelModel.articleid)) {
      holder.setText(R.id.tvNovelName, novelModel.articlename)
          .setText(R.id.tv_info_arc, novelModel.info)
          .setText(R.id.tvauthor, "广告")
          .setImageUrl(R.id.ivRecommendCover, novelModel.cover, R.drawable.cover_default);
      holder.setVisible(R.id.hot_num, View.GONE);
      holder.setVisible(R.id.imgAdLogo, View.VISIBLE);
      if (!TextUtils.isEmpty(novelModel.field2)) {
        holder.setImageBitmap(R.id.imgAdLogo, ImageUtils.stringToBitmap(novelModel.field2));
      }
      // Clears a book-opening listener that this recycled row may still carry from an earlier
      // bind.
      convertView.setOnClickListener(null);
      // An ad row with no item bound for its position is shown but not registered.
      if (adItemMap != null && adItemMap.get(position) != null) {
        adItemMap.get(position).registerViewForInteraction((ViewGroup) convertView);
      }
    } else {
      holder.setVisible(R.id.hot_num, View.VISIBLE);
      holder.setVisible(R.id.imgAdLogo, View.GONE);
      holder.setText(R.id.tvNovelName, novelModel.articlename)
          .setText(R.id.tv_info_arc, novelModel.info)
          .setText(R.id.tvauthor, novelModel.author)
          .setText(R.id.hot_num, "TOP" + (position + 1) + " ")
          .setImageUrl(R.id.ivRecommendCover, novelModel.cover, R.drawable.cover_default);
      // From position 20 on, the rank is made INVISIBLE, so it keeps its space while the text is
      // hidden.
      if (position < 20) {
        holder.setVisible(R.id.hot_num, View.VISIBLE);
      } else {
        holder.setVisible(R.id.hot_num, View.INVISIBLE);
      }
      // The listener captures this row's novelModel and passes it as the "article" extra.
      convertView.setOnClickListener(new NoDoubleViewClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
          Intent intent = new Intent(a, NovelInfoActivity.class);
          intent.putExtra("article", novelModel);
          a.startActivity(intent);
        }
      });
    }
  }
}
