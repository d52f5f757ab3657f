/*
 * Lists novels by name and last update time, recycling rows through a ViewHolder kept as the view
 * tag; bindData supplies the data.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class NovelAdapter extends BaseAdapter {

    private List<NovelModel> novelList = new ArrayList<NovelModel>();

    private LayoutInflater inflater;

    private Context mContext;

    public NovelAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (novelList != null)
            return novelList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return novelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // Only the name and time views of view_novel_list_item are looked up, so the other views
        // in that layout keep what the layout defines.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.view_novel_list_item, null);
            holder.name = (TextView) view.findViewById(R.id.tvNovelName);
            holder.updateTime = (TextView) view.findViewById(R.id.tvTime);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        NovelModel item = novelList.get(position);
        holder.name.setText(item.articlename);
        // Appending three zeros to lastupdate multiplies it by 1000 before parsing, so 1700000000
        // becomes 1700000000000 for DateUtils.formatDate. A non-numeric value throws
        // NumberFormatException.
        holder.updateTime.setText("更新时间：" + DateUtils.formatDate(Long.parseLong(item.lastupdate + "000")));

        return view;
    }

    /**
     * Copies list's elements into the adapter's own list without notifying the view, so the caller
     * must call notifyDataSetChanged afterwards.
     */
    public void bindData(List<NovelModel> list) {
        this.novelList.clear();
        this.novelList.addAll(list);
    }

    private class ViewHolder {
        private TextView name;
        private TextView updateTime;
    }
}
