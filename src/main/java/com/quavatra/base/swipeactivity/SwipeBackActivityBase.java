package com.quavatra.base.swipeactivity;

/**
 * A screen that the user closes by dragging it off from the left edge.
 */
public interface SwipeBackActivityBase {
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    void scrollToFinishActivity();
}
