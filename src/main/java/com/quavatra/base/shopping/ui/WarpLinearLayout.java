/*
 * Measures every child with the parent's specs, then runs one row-wrapping pass twice: in
 * onMeasure to size itself and in onLayout to position the children, so both agree when the width
 * matches.
 */
package com.quavatra.base.shopping.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavatra.base.util.DisplayUtil;

/**
 * Lays its children out left to right and starts a new row when the next one does not fit.
 */
public class WarpLinearLayout extends ViewGroup {
    private final int hSpace;
    private final int vSpace;

    public WarpLinearLayout(Context context) {
        this(context, null);
    }

    public WarpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        hSpace = vSpace = DisplayUtil.dip2px(10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width has no limit, so all children stay on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int[] size = place(maxWidth, false);
        setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /** Walks the rows; lays the children out when asked. Returns the used width and height. */
    private int[] place(int maxWidth, boolean layout) {
        int x = 0, y = 0, lineHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x > 0 test puts a child wider than maxWidth alone on its own row rather than
            // adding an empty row before it. If the spacing is 10 px and maxWidth is 300, children
            // of width 120 land at x 0 and 130; the third would end at 380, so it wraps.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + vSpace;
                lineHeight = 0;
            }
            if (layout) {
                int left = getPaddingLeft() + x, top = getPaddingTop() + y;
                child.layout(left, top, left + w, top + h);
            }
            // Taken before the spacing is added, so the reported width has no trailing gap; the
            // example's first row gives 250.
            widest = Math.max(widest, x + w);
            x += w + hSpace;
            lineHeight = Math.max(lineHeight, h);
        }
        return new int[]{widest, y + lineHeight};
    }
}
