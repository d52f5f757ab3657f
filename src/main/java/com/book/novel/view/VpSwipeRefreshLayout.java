/*
 * SwipeRefreshLayout that stops intercepting a gesture once it turns mainly sideways. Horizontal
 * drags then reach its children, while vertical pulls still start a refresh.
 */
package com.book.novel.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout{
    private final int mTouchSlop;
    private float startY, startX;
    private boolean mIsVpDragger;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            // DOWN records the start point and falls through to clear the flag, so each new
            // gesture starts undecided.
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsVpDragger) {
                    return false;
                }

                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);
                // A move 30 pixels across and 10 down, beyond the touch slop, marks the gesture as
                // sideways. Every later MOVE of that gesture is then passed on without calling the
                // parent.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true;
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
