/*
 * Places children left to right and wraps to a new row when the next child, with its margins,
 * would pass the right padding edge. onMeasure applies this wrap rule to find the view's size, and
 * onLayout applies it again to position each child. Gone children are skipped in both passes.
 * Every child must carry MarginLayoutParams, since both passes cast to that type.
 */
package com.ixverix.read.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayoutView extends ViewGroup {
    public FlowLayoutView(Context context) {
        this(context, null);
    }

    public FlowLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get MarginLayoutParams this way; children added in code need
        // them as well.
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        // parentWidth is the right edge of the usable area, and x starts at the left padding, so a
        // row fills the space between the paddings.
        int parentWidth = this.getWidth() - this.getPaddingRight();
        int x = 0 + this.getPaddingLeft();
        int y = 0 + this.getPaddingTop();
        int maxHeight = 0;

        for(int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            // 8 is View.GONE: gone children take no space, while invisible ones still do.
            if(8 != child.getVisibility()) {
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
                int widthMargin = width + params.leftMargin + params.rightMargin;
                int heightMargin = height + params.topMargin + params.bottomMargin;
                int childLeft;
                int childTop;
                int childWidth;
                int childHeight;
                // Example: with the usable edge at 300, x at 250 and a child 80 wide with margins,
                // 330 > 300, so the child starts a new row below the tallest item of the last one.
                // A first child wider than the row also wraps, but y grows by 0, so it stays on
                // the top row.
                if(x + widthMargin > parentWidth) {
                    x = 0 + this.getPaddingLeft();
                    y += maxHeight;
                    maxHeight = heightMargin;
                    childLeft = x + params.leftMargin;
                    childTop = y + params.topMargin;
                    // childWidth and childHeight hold the right and bottom edges, not sizes.
                    childWidth = childLeft + width;
                    childHeight = childTop + height;
                    x += widthMargin;
                } else {
                    childLeft = x + params.leftMargin;
                    childTop = y + params.topMargin;
                    childWidth = childLeft + width;
                    childHeight = childTop + height;
                    x += widthMargin;
                    maxHeight = Math.max(maxHeight, heightMargin);
                }

                child.layout(childLeft, childTop, childWidth, childHeight);
            }
        }

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = this.getChildCount();
        int height = 0;
        int contentSizeWidth = 0;
        int maxLineSizeWidth = 0;
        int lineSizeTempHeight = 0;

        for(int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            if(8 != child.getVisibility()) {
                // measureChild applies the parent padding but not the child's margins.
                this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
                int widthMargin = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                int heightMargin = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                // Same wrap rule as onLayout, checked against widthSize minus both paddings.
                // contentSizeWidth is the current row's width, and lineSizeTempHeight is its
                // tallest item.
                if (contentSizeWidth + widthMargin > widthSize - this.getPaddingLeft() - this.getPaddingRight()) {
                    maxLineSizeWidth = Math.max(maxLineSizeWidth, contentSizeWidth);
                    height += lineSizeTempHeight;
                    lineSizeTempHeight = heightMargin;
                    contentSizeWidth = widthMargin;
                } else {
                    contentSizeWidth += widthMargin;
                    lineSizeTempHeight = Math.max(lineSizeTempHeight, heightMargin);
                }
            }
        }
        // The final row, whatever the last child's visibility, goes into the width and height totals.
        maxLineSizeWidth = Math.max(maxLineSizeWidth, contentSizeWidth);
        height += lineSizeTempHeight;

        // EXACTLY keeps the given size. Otherwise the view uses the widest row and the summed row
        // heights plus padding: rows 250 and 180 wide with 10 padding each side give a width of
        // 270.
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ?widthSize:maxLineSizeWidth + this.getPaddingLeft() + this.getPaddingRight();
        int measuredHeight = heightMode == MeasureSpec.EXACTLY ?heightSize:height + this.getPaddingTop() + this.getPaddingBottom();
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
