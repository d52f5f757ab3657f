/*
 * Draws each ReadTheme as a plain View whose background is an oval filled with ThemeManager's
 * background color for that theme. The swatch whose theme value equals selected gets a thicker
 * ring in a different color, and select() redraws every row through notifyDataSetChanged.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.quavatra.base.manager.ThemeManager;
import com.quavatra.base.manager.support.ReadTheme;

import java.util.List;

/**
 * Theme chooser of the reader's settings panel: one round swatch per theme, the selected one
 * ringed.
 */
public class ReadThemeAdapter extends BaseAdapter {

    private final Context context;
    private final List<ReadTheme> list;
    /**
     * Holds a theme value, not a list position, because getView compares it with ReadTheme.theme.
     */
    private int selected;

    public ReadThemeAdapter(Context context, List<ReadTheme> list, int selected) {
        this.context = context;
        this.list = list;
        this.selected = selected;
    }

    public void select(int theme) {
        selected = theme;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ReadTheme getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Sizes are in dp scaled by density: at density 3.0 a row is 120 px tall, and the ring is
        // 9 px when selected against 3 px otherwise.
        float d = context.getResources().getDisplayMetrics().density;
        View view = convertView != null ? convertView : new View(context);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * d)));
        int theme = getItem(position).theme;
        // A new drawable is made on each call, so a recycled view never keeps the ring of its
        // earlier row.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(ThemeManager.getBgColor(theme));
        swatch.setStroke((int) ((theme == selected ? 3 : 1) * d), theme == selected ? 0xFFE8554E : 0xFFBBBBBB);
        view.setBackground(swatch);
        return view;
    }
}
