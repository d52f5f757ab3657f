/*
 * Supplies a list of plain strings to a list view, one row each, reusing the chapter-list row
 * layout with its VIP marker hidden. Callers hand over the list with bindData. getView caches the
 * text view in a holder, so its findViewById runs only when a row is first inflated.
 */
package com.book.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.book.novel.R;

import java.util.ArrayList;
import java.util.List;

public class CateNovelAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context mContext = null;
    private List<String> cateNovList = new ArrayList<String>();

    public CateNovelAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list appear on
     * the next redraw. Null is allowed and makes getCount return 0.
     */
    public void bindData(List<String> chapterList) {
        this.cateNovList = chapterList;
    }

    @Override
    public int getCount() {
        if (cateNovList != null && cateNovList.size() > 0) {
            return cateNovList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return cateNovList.get(i);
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
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // This lookup is not cached in the holder, so it runs on every bind. The marker is hidden
        // because these rows carry no VIP state.
        view.findViewById(R.id.img_isVip).setVisibility(View.GONE);
        holder.chapterText.setText(cateNovList.get(position));
        // The single-argument setTextSize uses scaled pixels, so this is 24sp, applied again on
        // each bind.
        holder.chapterText.setTextSize(24);

        return view;
    }

    private class ViewHolder {
        TextView chapterText;
    }

}
