/*
 * Scroll view that tracks whether it sits at the top or the bottom and reports this to one
 * listener. On API 9 and above, the state comes from onOverScrolled and its clamp flag. Below API
 * 9, it comes from onScrollChanged by comparing the scroll position with the child's height. Each
 * update goes through notifyScrollChangedListeners.
 */
package com.book.novel.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private boolean isScrolledToTop = true;
    private boolean isScrolledToBottom = false;
    private ISmartScrollChangedListener mSmartScrollChangedListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fires at most one of the top or bottom callbacks. It then calls onScrolledOutTop every time,
     * passing the current scroll Y and the bottom flag.
     */
    private void notifyScrollChangedListeners(int totalDeltaY) {
        if (isScrolledToTop) {
            if (mSmartScrollChangedListener != null) {
                mSmartScrollChangedListener.onScrolledToTop();
            }
        } else if (isScrolledToBottom) {
            if (mSmartScrollChangedListener != null) {
                mSmartScrollChangedListener.onScrolledToBottom();
            }
        }

        if(mSmartScrollChangedListener != null) mSmartScrollChangedListener.onScrolledOutTop(totalDeltaY, isScrolledToBottom);
    }

    public boolean isScrolledToBottom() {
        return isScrolledToBottom;
    }

    public boolean isScrolledToTop() {
        return isScrolledToTop;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // At scrollY 0, the top flag holds only when the scroll is clamped. Away from 0, a clamp
        // means the bottom edge.
        if (scrollY == 0) {
            isScrolledToTop = clampedY;
            isScrolledToBottom = false;
        } else {
            isScrolledToTop = false;
            isScrolledToBottom = clampedY;
        }
        notifyScrollChangedListeners(scrollY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 当android版本号小于9时，调用onScrollChanged
        if (android.os.Build.VERSION.SDK_INT < 9) {
            // Bottom is reached when scroll Y plus the height inside the padding equals the
            // child's height. For example, with height 800, no padding and a 2000 px child, bottom
            // is at scroll Y 1200.
            if (getScrollY() == 0) {
                isScrolledToTop = true;
                isScrolledToBottom = false;
            } else if (getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() == getChildAt(0)
                    .getHeight()) {
                isScrolledToBottom = true;
                isScrolledToTop = false;
            } else {
                isScrolledToTop = false;
                isScrolledToBottom = false;
            }
            notifyScrollChangedListeners(getScrollY());
        }
    }

    /**
     * Holds a single listener; a new call replaces the old one.
     */
    public void setScanScrollChangedListener(ISmartScrollChangedListener listener) {
        mSmartScrollChangedListener = listener;
    }

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();

        void onScrolledToTop();

        void onScrolledOutTop(int totalDeltaY, boolean isScrolledToBottom);
    }
}
