/*
 * Shows the user's shelf books in a selectable view, either as cards or as list rows depending on
 * the isList flag given at construction. bindData refills the book list and takes a map from row
 * position to selected state, and getView reads that map on each bind to show a ticked or unticked
 * marker. Because the map is shared with the caller, the caller can toggle entries and refresh the
 * view without rebinding. Covers load through Glide with a default placeholder.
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
import com.book.novel.model.NovLibModel;
import com.book.novel.utils.DateUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibUpdateAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private List<NovLibModel> novliblist = new ArrayList<NovLibModel>();
    private Boolean isList;

    //选中状态
    private Map<Integer, Boolean> isChecks = new HashMap<>();//这里的integer类型是item的position

    public LibUpdateAdapter(Context context, Boolean isList) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.isList = isList;
    }

    /**
     * The books are copied into the adapter's own list, but the map is kept by reference. For
     * example, after isChecks.put(2, true) in the caller and notifyDataSetChanged, the third row
     * shows as ticked without another bindData.
     */
    public void bindData(List<NovLibModel> novellist, Map<Integer, Boolean> ischeck) {
        this.novliblist.clear();
        isChecks = ischeck;
        this.novliblist.addAll(novellist);
    }

    @Override
    public int getCount() {
        if (novliblist != null) {
            return novliblist.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return novliblist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        // True picks the card layout and false the list-row layout. isList is set only in the
        // constructor, so every recycled view passed back here came from the same layout and fits
        // the same holder fields.
        if (isList) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.view_novel_card_item, null);
                holder.name = (TextView) view.findViewById(R.id.tvNovelName);
                holder.txtRead = (TextView) view.findViewById(R.id.ivUnReadDot);
                holder.nov_icon = (ImageView) view.findViewById(R.id.card_imgBookIcon);
                holder.selectImg = (ImageView) view.findViewById(R.id.selectImg);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            NovLibModel item = (NovLibModel) novliblist.get(position);
            // The selection marker is part of this view in both layouts, so it is made visible on
            // every bind.
            holder.selectImg.setVisibility(View.VISIBLE);

            Glide.with(mContext).load(item.cover).placeholder(R.drawable.cover_default).into(holder.nov_icon);

            // The Boolean from the map is unboxed here, so the map must hold an entry for this
            // position.
            if (isChecks.get(position)) {  // 如果有选中状态
                holder.selectImg.setImageResource(R.drawable.ic_select_true);
            } else {
                holder.selectImg.setImageResource(R.drawable.ic_select_false);
            }

            holder.name.setText(item.articleName);
            // In card mode the small text only tells whether reading has started (已读) or not (未读),
            // judged by whether a last-read chapter id is set.
            if (item.lastReadChapterId != null) {
                holder.txtRead.setText("已读");
            } else {
                holder.txtRead.setText("未读");
            }
            return view;

        } else {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.view_novel_list_item, null);
                holder.name = (TextView) view.findViewById(R.id.tvNovelName);
                holder.txtRead = (TextView) view.findViewById(R.id.tvRecommendShort);
                holder.nov_icon = (ImageView) view.findViewById(R.id.ivRecommendCover);
                holder.selectImg = (ImageView) view.findViewById(R.id.ckSelect);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            NovLibModel item = (NovLibModel) novliblist.get(position);
            holder.selectImg.setVisibility(View.VISIBLE);

            Glide.with(mContext).load(item.cover).placeholder(R.drawable.cover_default).into(holder.nov_icon);

            if (isChecks.get(position)) {  // 如果有选中状态
                holder.selectImg.setImageResource(R.drawable.ic_select_true);
            } else {
                holder.selectImg.setImageResource(R.drawable.ic_select_false);
            }
            holder.name.setText(item.articleName);

            holder.name.setText(item.articleName);
            if (item.lastReadChapterId != null) {
                // In list mode the same test picks the suffix. The text is DateUtils.parseDate
                // applied to the string form of lastTime, followed by 阅读 when a chapter was read,
                // or 添加 when the book was only added.
                holder.txtRead.setText("" + DateUtils.parseDate("" + item.lastTime) + "阅读");
            } else {
                holder.txtRead.setText("" + DateUtils.parseDate("" + item.lastTime) + "添加");
            }

            // The list-row layout's time field has no use here. It is looked up and hidden on
            // every bind.
            TextView updateTime = (TextView) view.findViewById(R.id.tvTime);
            updateTime.setVisibility(View.GONE);

            return view;
        }

    }


    private class ViewHolder {
        private TextView name;
        private TextView txtRead;
        private ImageView nov_icon;
        private ImageView selectImg;

    }
}
