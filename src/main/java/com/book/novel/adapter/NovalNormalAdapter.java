/*
 * Binds NovelModel entries into recommendation rows. Rows whose articleid is "-10000" are filled
 * from ad data and registered with the optional NativeAdItem. Other rows show the author, the word
 * count with the category name, and a corner badge that setisRecomm turns on or off.
 */
package com.book.novel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.jy.NativeAdItem;
import com.book.novel.R;
import com.book.novel.common.CommData;
import com.book.novel.model.NovelModel;
import com.quavatra.base.util.ImageUtils;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class NovalNormalAdapter extends EasyLVAdapter<NovelModel> {

  private NativeAdItem nativeAdItem;
  /**
   * When true, book rows show the img_is_end badge based on fullflag. When false, the badge is
   * gone.
   */
  private Boolean isEnd = false;

  public NovalNormalAdapter(Context context, List<NovelModel> list,
      int... layoutId) {
    super(context, list, layoutId);
  }

  public void bindAdItem(NativeAdItem nativeAdItem) {
    this.nativeAdItem = nativeAdItem;
  }

  @Override
  public void convert(EasyLVHolder holder, int position, NovelModel novelModel) {
    if ("-10000".equals(novelModel.articleid)) {
      holder.setText(R.id.tvNovelName, novelModel.articlename)
          .setText(R.id.tv_info_arc, novelModel.info)
          .setText(R.id.tvauthor, "广告")
          .setText(R.id.tv_nov_num, "")
          .setImageUrl(R.id.ivRecommendCover, novelModel.cover, R.drawable.cover_default);
      // field2 is decoded into the badge bitmap at half scale, or the badge is hidden.
      if (!TextUtils.isEmpty(novelModel.field2)) {
        holder.setVisible(R.id.img_is_end, View.VISIBLE);
        holder.getView(R.id.img_is_end).setScaleX(0.5f);
        holder.getView(R.id.img_is_end).setScaleY(0.5f);
        holder.setImageBitmap(R.id.img_is_end, ImageUtils.stringToBitmap(novelModel.field2));
      } else {
        holder.setVisible(R.id.img_is_end, View.GONE);
      }
      // Without a bound ad item, the ad row is still drawn but not registered.
      if (nativeAdItem != null) {
        nativeAdItem.registerViewForInteraction((ViewGroup) holder.getView(R.id.activity_main));
      }
    } else {
      // Resets the half scale an ad row may have left on this recycled view.
      holder.getView(R.id.img_is_end).setScaleX(1f);
      holder.getView(R.id.img_is_end).setScaleY(1f);
      holder.setText(R.id.tvNovelName, novelModel.articlename)
          .setText(R.id.tv_info_arc, novelModel.info)
          .setText(R.id.tvauthor, novelModel.author + "  著")
          .setText(R.id.tv_nov_num,
              novelModel.wordCountStr + "\t|\t" + CommData.sortsMap.get(novelModel.Sortid))
          .setImageUrl(R.id.ivRecommendCover, novelModel.cover, R.drawable.cover_default);

      // With isEnd on, a fullflag of "0" makes the badge INVISIBLE so it keeps its space. Any
      // other value shows the jiaobiao drawable.
      if (isEnd) {
        holder.setVisible(R.id.img_is_end, View.VISIBLE);
        if (novelModel.fullflag.equals("0")) {
          holder.setVisible(R.id.img_is_end, View.INVISIBLE);
        } else {
          holder.setImageResource(R.id.img_is_end, R.drawable.jiaobiao);
        }
      } else {
        holder.setVisible(R.id.img_is_end, View.GONE);
      }
    }
  }

  /**
   * Only stores the flag; rows change on their next bind.
   */
  public void setisRecomm(Boolean isEnd) {
    this.isEnd = isEnd;
  }
}
