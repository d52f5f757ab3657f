/*
 * Lists a book's chapter names, one line each, with an optional VIP marker per chapter. bindData
 * copies the chapters into the adapter's own list, and getView reuses rows through a holder that
 * caches the name text and the marker image. Whether the marker shows depends on showVipFlag and,
 * when that flag is not -1, on each chapter's sale price.
 */
package com.book.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.model.ChapterModel;
import com.quavatra.base.manager.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ChapterAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context mContext = null;
    private List<ChapterModel> allList = new ArrayList<ChapterModel>();
    private int showVipFlag = -1;  // -1表示不起作用

    public ChapterAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);

        SharedPreferencesUtil.getInstance().getString("check_info");

    }

    /**
     * Clears and refills the internal list, so the adapter never shares the caller's list. Passing
     * null makes addAll throw. The caller must notify the view afterwards for the rows to refresh.
     */
    public void bindData(List<ChapterModel> chapterList) {
        allList.clear();
        allList.addAll(chapterList);
    }

    @Override
    public int getCount() {
        if (allList != null && allList.size() > 0) {
            return allList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return allList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.view_chap_list_item, null);

            holder.chapterText = (TextView) view.findViewById(R.id.list_chapter);
            holder.vipIcon = (ImageView) view.findViewById(R.id.img_isVip);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ChapterModel current = allList.get(position);
        // Long chapter names are held to one line so that every row keeps the same height.
        holder.chapterText.setMaxLines(1);
        holder.chapterText.setText(current.chapterName);

        // Every branch sets the marker's visibility because a recycled row may still show the
        // marker state of another chapter. Only a saleprice exactly equal to the string "0" counts
        // as free; any other value, including null, shows the marker.
        if (showVipFlag == -1) {
            holder.vipIcon.setVisibility(View.INVISIBLE);
        } else {
            if ("0".equals(current.saleprice)) {  // 如果售价=0,该章为免费章节；
                holder.vipIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.vipIcon.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    private class ViewHolder {
        TextView chapterText;
        ImageView vipIcon;
    }

}
