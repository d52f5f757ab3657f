/*
 * Chapter list for the table of contents. The chapter matching the 1-based currentChapter gets red
 * text and an activated icon. The VIP marker depends on each chapter's saleprice and on
 * showVipFlag.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverix.read.R;
import com.ixverix.read.model.ChapterModel;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class TocListAdapter extends EasyLVAdapter<ChapterModel> {

  private String bookId;
  /**
   * This is 1-based: a value of 3 highlights list position 2.
   */
  private int currentChapter;
  private boolean isEpub = false;
  private int showVipFlag = -1;

  public TocListAdapter(Context context, List<ChapterModel> data, String bookId,
      int currentChapter) {
    super(context, data, R.layout.item_book_read_toc_list);
    // mList is the list that convert reads saleprice from, so it is pointed at the same data.
    mList = data;
    this.currentChapter = currentChapter;
    this.bookId = bookId;
    SharedPreferencesUtil.getInstance().getString("check_info");
  }

  /**
   * Replaces the data without notifying, so rows update on the next redraw.
   */
  public void bindChapterList(List<ChapterModel> data) {
    mList = data;
  }

  @Override
  public void convert(EasyLVHolder holder, int position, final ChapterModel chapter) {
    TextView tvTitle = (TextView) holder.getView(R.id.tvTocItem);
    ImageView imgVip = (ImageView) holder.getView(R.id.img_isVip);
    tvTitle.setText(chapter.chapterName);

    Drawable drawableLeft;
    if (currentChapter == position + 1) {
      tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
      drawableLeft = ContextCompat.getDrawable(mContext, R.drawable.ic_toc_item_activated);
    } else {
      tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.light_black));
      drawableLeft = ContextCompat.getDrawable(mContext, R.drawable.ic_toc_item_normal);
    }
    // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set from its
    // minimum size first.
    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
    tvTitle.setCompoundDrawables(drawableLeft, null, null, null);

    if (mList.get(position).saleprice.equals("0")) {
      imgVip.setVisibility(View.INVISIBLE);
    } else {
      imgVip.setVisibility(View.VISIBLE);
    }
    // This second block decides the final visibility: the marker shows only when showVipFlag is
    // not -1 and saleprice is not "0".
    if (showVipFlag == -1) {
      imgVip.setVisibility(View.INVISIBLE);
    } else if ("0".equals(mList.get(position).saleprice)) {
      imgVip.setVisibility(View.INVISIBLE);
    } else {
      imgVip.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Notifies right away so the highlight moves to the new chapter.
   */
  public void setCurrentChapter(int currentChapter) {
    this.currentChapter = currentChapter;
    notifyDataSetChanged();
  }

  public void setEpub(boolean epub) {
    isEpub = epub;
  }
}
