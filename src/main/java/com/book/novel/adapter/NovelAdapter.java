/*
 * Shows each NovelModel's name and last-update time in view_novel_list_item rows, reusing
 * convertView through a ViewHolder tag. bindData copies the caller's list into the adapter's own
 * list.
 */
package com.book.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.model.NovelModel;
import com.book.novel.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class NovelAdapter extends BaseAdapter {

  private Context mContext;
  private LayoutInflater inflater;
  private List<NovelModel> novelList = new ArrayList<NovelModel>();

  public NovelAdapter(Context mContext) {
    this.mContext = mContext;
    inflater = LayoutInflater.from(this.mContext);
  }

  /**
   * No change notification is sent, so the caller must call notifyDataSetChanged afterwards.
   */
  public void bindData(List<NovelModel> novelList) {
    this.novelList.clear();
    this.novelList.addAll(novelList);
  }

  @Override
  public int getCount() {
    if (novelList != null) {
      return novelList.size();
    } else {
      return 0;
    }
  }

  @Override
  public Object getItem(int i) {
    return this.novelList.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(final int i, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.view_novel_list_item, null);
      holder.name = (TextView) convertView.findViewById(R.id.tvNovelName);
      holder.updateTime = (TextView) convertView.findViewById(R.id.tvTime);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    NovelModel novel = this.novelList.get(i);
    holder.name.setText(novel.articlename);//书的名称
    // Appending "000" turns lastupdate from seconds into milliseconds, for example 86400 becomes
    // 86400000. A non-numeric value makes parseLong throw.
    holder.updateTime
        .setText("更新时间：" + DateUtils.formatDate(Long.parseLong(novel.lastupdate + "000")));
    return convertView;
  }

  private class ViewHolder {

    private TextView name;
    private TextView updateTime;
  }
}
