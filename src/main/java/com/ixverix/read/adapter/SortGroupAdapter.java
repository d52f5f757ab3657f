/*
 * Shows a list of strings where at most one position, ispos, is highlighted; setIspos moves the
 * highlight and redraws the list.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixverix.read.R;

import java.util.List;

public class SortGroupAdapter extends BaseAdapter {
    private Context mcontext;
    /**
     * Held by reference, so later changes to the caller's list show up after notifyDataSetChanged.
     * A null list makes getCount throw.
     */
    private List<String> Strlist;

    /**
     * Index of the highlighted row. It is 0 by default, so the first row starts selected; a value
     * outside the list highlights nothing.
     */
    private int ispos = 0;

    public SortGroupAdapter(Context context, List<String> strlist) {
        this.mcontext = context;
        this.Strlist = strlist;
    }

    public void setIspos(int ispos) {
        this.ispos = ispos;
        // Notifying here makes both the old and the new selected rows redraw with their new
        // colors.
        this.notifyDataSetChanged();
    }

    public int getIspos() {
        return ispos;
    }

    @Override
    public int getCount() {
        return Strlist.size();
    }

    @Override
    public Object getItem(int position) {
        return Strlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mcontext).inflate(R.layout.text_view_item, null);
            holder.mTextView = (TextView) view.findViewById(R.id.txt_view_item);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Both branches set text, text color and background, because a recycled view may still
        // carry the other state's colors. The selected row is white on msblue, and the rest are
        // mstext_black on white.
        if (position == ispos) {
            holder.mTextView.setText(Strlist.get(position));
            holder.mTextView.setTextColor(ContextCompat.getColor(mcontext, R.color.white));
            holder.mTextView.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.msblue));
        } else {
            holder.mTextView.setText(Strlist.get(position));
            holder.mTextView.setTextColor(ContextCompat.getColor(mcontext, R.color.mstext_black));
            holder.mTextView.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.white));
        }
        return view;
    }

    private class ViewHolder {
        TextView mTextView;
    }

}
