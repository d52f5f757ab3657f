/*
 * Fixes a ListView's or GridView's layout height to the sum of all its rows plus spacing and
 * padding, so the view no longer scrolls on its own. The grid version assumes every row is rowDp
 * tall, while the list version measures each adapter view. Both return unchanged when no adapter
 * is set.
 */
package com.ixverix.read.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView/GridView to all its rows, so it can sit inside a ScrollView.
 */
public class ChangViewHeightUtils {

    /** rowDp is the height of a row in dp. */
    public void setGridViewHeightBasedOnChildren(GridView gridView, int rowDp) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int columns = Math.max(1, gridView.getNumColumns());
        // Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows. The max(1, ...) above
        // keeps the divisor positive when getNumColumns reports zero or a negative value.
        int rows = (adapter.getCount() + columns - 1) / columns;
        int rowHeight = ScreenUtils.dpToPxInt(rowDp);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = rows * rowHeight + Math.max(0, rows - 1) * gridView.getVerticalSpacing()
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }

    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // A spec of 0 is UNSPECIFIED, so each row reports its natural height whatever the
            // list's width; rows that depend on width may measure differently once laid out.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
