// Small replacement for the EasyAdapter library's ListView adapter, in the variant this app used
// (protected mContext/mList, getData, clearNotNotify, addAll).
package com.yuyh.easyadapter.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class EasyLVAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    private final int[] layoutIds;

    public EasyLVAdapter(Context context, List<T> list, int... layoutIds) {
        mContext = context;
        // The adapter keeps its own copy, so a caller may refill it from the list it passed in
        // with clearNotNotify() + addAll(list).
        mList = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        this.layoutIds = layoutIds;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EasyLVHolder holder = EasyLVHolder.get(mContext, convertView, parent, layoutIds[0]);
        convert(holder, position, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(EasyLVHolder holder, int position, T item);

    /** The item at position, or null when position is out of range. */
    public T getData(int position) {
        return position >= 0 && position < getCount() ? mList.get(position) : null;
    }

    public void addAll(List<T> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /** Empties the list without redrawing; the next addAll redraws. */
    public void clearNotNotify() {
        mList.clear();
    }
}
