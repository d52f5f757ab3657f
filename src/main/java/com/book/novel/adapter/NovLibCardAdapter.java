/*
 * Turns bookshelf entries (NovLibModel) into views for an AdapterView, using grid cards when
 * islist is true and list rows when it is false. bindData copies the entries and keeps a map of
 * per-article update flags. getCount, getItem and getView all skip list element 0 by adding one to
 * the position. Each position's view is inflated once, cached in viewMap and reused for that
 * position instead of convertView. A row with articleId "-10000" is drawn from the bound
 * NativeAdItem, a row with another non-null id is a book with read progress and an update badge,
 * and a row with a null id becomes an add-book entry.
 */
package com.book.novel.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jy.NativeAdItem;
import com.book.novel.R;
import com.book.novel.model.NovLibModel;
import com.book.novel.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.ImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovLibCardAdapter extends BaseAdapter {

  private Context mContext;
  private LayoutInflater inflater;
  /**
   * The adapter owns this copy: bindData clears and refills it, so later changes to the caller's
   * list are not seen. Index 0 is never displayed.
   */
  private List<NovLibModel> novliblist = new ArrayList<NovLibModel>();
  /**
   * Used by every "-10000" row. The card branch calls it without a null check, so it has to be
   * bound before ad rows are shown in that mode.
   */
  private NativeAdItem nativeAdItem;
  /**
   * True selects the view_novel_card_item layout and false selects view_novel_list_item. The same
   * flag is read again on every getView call.
   */
  private Boolean islist;
  /**
   * Keyed by adapter position. A view cached here keeps the layout it was inflated with until
   * clearView empties the map.
   */
  private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
  /**
   * Time of the last ad registration. Another registration is skipped until more than 300 ms have
   * passed.
   */
  private long addAdTime = 0;
  /**
   * Maps articleId to an update flag. Only the value 1 shows the badge, and the map may be null.
   */
  private Map<String, Integer> isUpdates;

  public void bindAdItem(NativeAdItem nativeAdItem) {
    this.nativeAdItem = nativeAdItem;
  }

  public NovLibCardAdapter(Context mContext, Boolean islist) {
    this.mContext = mContext;
    inflater = LayoutInflater.from(this.mContext);
    this.islist = islist;
  }

  /**
   * No change notification is sent here, so the list only refreshes after notifyDataSetChanged is
   * called.
   */
  public void bindData(List<NovLibModel> novliblist, Map<String, Integer> isUpdates) {
    this.novliblist.clear();
    this.novliblist.addAll(novliblist);
    this.isUpdates = isUpdates;
  }

  public void clearView() {
    if (viewMap != null) {
      viewMap.clear();
    }
  }

  @Override
  public int getCount() {
    // Returns one less than the list size because element 0 is skipped. For example, 5 entries
    // give 4 rows, and positions 0 to 3 show entries 1 to 4.
    if (novliblist != null) {
      return novliblist.size() - 1;
    } else {
      return 0;
    }
  }

  @Override
  public Object getItem(int i) {
    return this.novliblist.get(i + 1);
  }

  @Override
  public long getItemId(int parent) {
    return parent;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (islist) {// 表示以列表形式展示
      ViewHolder holder;
      // The view cached for this position is reused and the recycled convertView is ignored. The
      // holder comes back from the view's tag.
      if (viewMap.containsKey(position) && viewMap.get(position) != null) {
        convertView = this.viewMap.get(position);
        holder = (ViewHolder) convertView.getTag();
      } else {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.view_novel_card_item, null);
        holder.layoutBook = (RelativeLayout) convertView.findViewById(R.id.layoutBook);
        holder.topicUp = (ImageView) convertView.findViewById(R.id.ivTopLabel);
        holder.name = (TextView) convertView.findViewById(R.id.tvNovelName);
        holder.updateChap = (TextView) convertView.findViewById(R.id.ivUnReadDot);
        holder.nov_icon = (ImageView) convertView.findViewById(R.id.card_imgBookIcon);
        convertView.setTag(holder);
        viewMap.put(position, convertView);
      }
      // Adds one to the position for the same skipped first element as getCount.
      NovLibModel library = novliblist.get(position + 1);
      if ("-10000".equals(library.articleId)) {
        // The image load is skipped once the Activity is finishing. The cast requires mContext to
        // be an Activity.
        if (!((Activity) mContext).isFinishing()) {
          Glide.with(mContext).load(library.cover).placeholder(R.drawable.cover_default)
              .into(holder.nov_icon);
        }
        holder.name.setText(library.articleName);
        holder.updateChap.setText("广告");
        // Throttles registration. If two ad rows are bound at t=1000 and t=1100 ms, only the first
        // is registered, because 100 is not above 300.
        if (System.currentTimeMillis() - addAdTime > 300L) {
          addAdTime = System.currentTimeMillis();
          nativeAdItem.registerViewForInteraction(holder.layoutBook);
        }
        // field2 holds an encoded badge image, which is decoded to a bitmap and shown at half
        // scale.
        if (!TextUtils.isEmpty(library.field2)) {
          holder.topicUp.setScaleX(0.5f);
          holder.topicUp.setScaleY(0.5f);
          holder.topicUp.setImageBitmap(ImageUtils.stringToBitmap(library.field2));
          holder.topicUp.setVisibility(View.VISIBLE);
        }
      } else {
        if (library.articleId != null) {
          if (!((Activity) mContext).isFinishing()) {
            Glide.with(mContext).load(library.cover).placeholder(R.drawable.cover_default)
                .into(holder.nov_icon);
          }
          holder.name.setText(library.articleName);
          // A non-null lastReadChapterId means reading has started. Progress comes from
          // lastupadtechap, which must split on "|" into exactly three fields, the middle one
          // being the chapter count.
          if (library.lastReadChapterId != null) {
            holder.updateChap.setMaxLines(1);
            if (library.lastupadtechap != null && library.lastupadtechap.split("\\|")
                .length == 3) {
              // A non-numeric middle field throws NumberFormatException here.
              int chapCount = Integer.parseInt(library.lastupadtechap.split("\\|")[1]);
              // Worked example: bookMarks 25 and chapCount 200 give 2500 / 200 = 12.5, shown as
              // "读到12.50%". A bookmark count at or above the chapter count shows 100%.
              if (chapCount > 0 && chapCount > library.bookMarks) {
                float readrate = library.bookMarks * 100.0F;
                readrate = (readrate) / chapCount;
                DecimalFormat df = new DecimalFormat("#0.00");
                holder.updateChap.setText("读到" + df.format(readrate) + "%");
              } else {
                if (chapCount <= library.bookMarks) {
                  holder.updateChap.setText("读到100%");
                } else {
                  holder.updateChap.setText("读到" + library.bookMarks + "章");
                }
              }
            } else {
              // If lastupadtechap is missing or malformed, the raw bookmark count is shown as a
              // chapter number.
              holder.updateChap.setText("读到" + library.bookMarks + "章");
            }
          } else {
            holder.updateChap.setText("未读");
          }
          // 还原广告角标可能设置过的缩放
          holder.topicUp.setScaleX(1f);
          holder.topicUp.setScaleY(1f);
          // The badge is governed by the "reNovelUpdate" preference, which defaults to true when
          // unset. When the preference is on, the badge shows only if isUpdates maps this article
          // to 1.
          boolean isShow = SharedPreferencesUtil.getInstance().getBoolean("reNovelUpdate", true);
          boolean isHave = false;
          if (isShow) {
            if (isUpdates != null && isUpdates.containsKey(library.articleId)) {
              isHave = isUpdates.get(library.articleId) == 1;
            }
            if (isUpdates != null && isHave) {
              holder.topicUp.setVisibility(View.VISIBLE);
            } else {
              holder.topicUp.setVisibility(View.GONE);
            }
          } else {
            holder.topicUp.setVisibility(View.GONE);
          }
        } else {
          // A null articleId marks the add-book entry. Loading an empty model through Glide
          // replaces any earlier cover request on this ImageView before the add icon is set.
          if (!((Activity) mContext).isFinishing()) {
            Glide.with(mContext).load("").placeholder(R.drawable.cover_default)
                .into(holder.nov_icon);
          }
          holder.nov_icon.setImageResource(R.drawable.add_novel);
          holder.name.setText("添加书籍");
          holder.updateChap.setText("");
          holder.topicUp.setVisibility(View.GONE);
        }
      }
    } else {
      // Same position cache as the card branch, but for the list layout. This holder gets
      // updateTime but no layoutBook.
      ViewHolder holder;
      if (viewMap.containsKey(position) && viewMap.get(position) != null) {
        convertView = this.viewMap.get(position);
        holder = (ViewHolder) convertView.getTag();
      } else {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.view_novel_list_item, null);
        holder.topicUp = (ImageView) convertView.findViewById(R.id.ivTopLabel);
        holder.name = (TextView) convertView.findViewById(R.id.tvNovelName);
        holder.updateChap = (TextView) convertView.findViewById(R.id.tvRecommendShort);
        holder.updateTime = (TextView) convertView.findViewById(R.id.tvTime);
        holder.nov_icon = (ImageView) convertView.findViewById(R.id.ivRecommendCover);
        convertView.setTag(holder);
        viewMap.put(position, convertView);
      }
      NovLibModel library = novliblist.get(position + 1);
      if ("-10000".equals(library.articleId)) {
        if (!((Activity) mContext).isFinishing()) {
          Glide.with(mContext).load(library.cover).placeholder(R.drawable.cover_default)
              .into(holder.nov_icon);
        }
        holder.name.setText(library.articleName);
        holder.updateChap.setText("广告");
        if (System.currentTimeMillis() - addAdTime > 300L) {
          addAdTime = System.currentTimeMillis();
          // In list mode the whole row is registered with the ad item, rather than the inner
          // layoutBook used for cards.
          nativeAdItem.registerViewForInteraction((ViewGroup) convertView);
        }
        // Ad rows keep the time view's space but hide its text.
        holder.updateTime.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(library.field2)) {
          holder.topicUp.setScaleX(0.5f);
          holder.topicUp.setScaleY(0.5f);
          holder.topicUp.setImageBitmap(ImageUtils.stringToBitmap(library.field2));
          holder.topicUp.setVisibility(View.VISIBLE);
        }
      } else {
        if (library.articleId != null) {
          if (!((Activity) mContext).isFinishing()) {
            Glide.with(mContext).load(library.cover).placeholder(R.drawable.cover_default)
                .into(holder.nov_icon);
          }
          holder.name.setText(library.articleName);
          if (library.lastReadChapterId != null) {
            // Progress text is set only when lastupadtechap has three fields. Unlike card mode,
            // there is no chapter-count fallback.
            if (library.lastupadtechap != null && library.lastupadtechap.split("\\|")
                .length == 3) {
              int chapCount = Integer.parseInt(library.lastupadtechap.split("\\|")[1]);
              if (chapCount > 0 && chapCount > library.bookMarks) {
                float readrate = library.bookMarks * 100.0F;
                readrate = (readrate) / chapCount;
                DecimalFormat df = new DecimalFormat("#0.00");
                holder.updateChap.setText("读到" + df.format(readrate) + "%");
              } else if (chapCount <= library.bookMarks) {
                holder.updateChap.setText("读到100%");
              }
            }
            // lastTime is turned into a string for DateUtils.parseDate and suffixed "阅读" for books
            // that have been read. Unread books use the "添加" suffix instead.
            holder.updateTime.setText(
                DateUtils.parseDate(library.lastTime + "") + "阅读");
          } else {
            holder.updateChap.setText("未读");
            holder.updateTime.setVisibility(View.VISIBLE);
            holder.updateTime.setText(
                DateUtils.parseDate(library.lastTime + "") + "添加");
          }
          // 还原广告角标可能设置过的缩放
          holder.topicUp.setScaleX(1f);
          holder.topicUp.setScaleY(1f);
          boolean isShow = SharedPreferencesUtil.getInstance().getBoolean("reNovelUpdate", true);
          boolean isHave = false;
          if (isShow) {
            if (isUpdates != null && isUpdates.containsKey(library.articleId)) {
              isHave = isUpdates.get(library.articleId) == 1;
            }
            if (isUpdates != null && isHave) {
              holder.topicUp.setVisibility(View.VISIBLE);
            } else {
              holder.topicUp.setVisibility(View.GONE);
            }
          } else {
            holder.topicUp.setVisibility(View.GONE);
          }
        } else {
          if (!((Activity) mContext).isFinishing()) {
            Glide.with(mContext).load("").placeholder(R.drawable.cover_default)
                .into(holder.nov_icon);
          }
          holder.nov_icon.setImageResource(R.drawable.add_novel);
          holder.name.setText("添加书籍");
          holder.updateChap.setText("");
          holder.updateTime.setText("");
          holder.topicUp.setVisibility(View.GONE);
        }
      }
    }
    return convertView;
  }

  /**
   * Fields that one layout does not use stay null: layoutBook is filled only in card mode and
   * updateTime only in list mode.
   */
  private class ViewHolder {

    private ImageView nov_icon;
    private TextView updateChap;
    private TextView updateTime;
    private TextView name;
    private ImageView topicUp;
    private RelativeLayout layoutBook;
  }

  /**
   * Views cached for the other layout stay in viewMap until clearView is called.
   */
  public void setIslist(Boolean islist) {
    this.islist = islist;
  }
}
