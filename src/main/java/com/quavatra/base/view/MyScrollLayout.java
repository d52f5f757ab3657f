/*
 * Lays its children side by side, each the layout's full size, and shows one page at a time by
 * scrolling the layout itself. A drag scrolls directly between the first and last page. On
 * release, a fast fling moves one page in its direction and a slow release snaps to the nearest
 * page. snapToScreen animates through the Scroller, which computeScroll steps each frame, and
 * reports the index to the OnViewChangeListener.
 */
package com.quavatra.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.quavatra.base.listener.OnViewChangeListener;

/**
 * Horizontal pager: each child fills the layout; a swipe (or fling) moves one page and the
 * listener hears the new page index.
 */
public class MyScrollLayout extends ViewGroup {
    private static final int SNAP_VELOCITY = 600;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen;
    private float mLastX;
    private boolean mDragging;
    private OnViewChangeListener mListener;

    public MyScrollLayout(Context context) {
        this(context, null);
    }

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is measured exactly to this layout's own size, whatever its layout params
        // ask for.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans i*width to (i+1)*width, so with width 1080 the third page starts at
            // 2160.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // After a relayout, such as a width change, the scroll jumps back onto the current page
        // unless an animation is running.
        if (mScroller.isFinished()) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    /** Slides to the given page and reports it. */
    public void snapToScreen(int whichScreen) {
        // The index is clamped to the pages that exist. With no children, the upper bound is -1
        // and the result is 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration in ms equals the distance in pixels, so a 540 px slide takes 540 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        mCurScreen = whichScreen;
        invalidate();
        // The listener hears the index on every snap, even when the page did not change.
        if (mListener != null) {
            mListener.OnViewChange(mCurScreen);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                // A touch during an animation is taken at once, so the finger can catch the
                // sliding page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement past the touch slop takes the gesture from the
                // children. Resetting mLastX keeps the first drag step from jumping by the slop.
                if (Math.abs(ev.getX() - mLastX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                break;
            default:
                // Up and cancel end the interception.
                mDragging = false;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    // A finger down stops a running slide where it is.
                    mScroller.abortAnimation();
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                int maxX = (getChildCount() - 1) * getWidth();
                // Moving the finger left gives a positive dx, which scrolls toward later pages,
                // clamped between the first and last page.
                int dx = (int) (mLastX - x);
                scrollTo(Math.max(0, Math.min(getScrollX() + dx, maxX)), 0);
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                // The speed is in px/s. Positive means a rightward fling, which goes to the
                // previous page.
                float velocity = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (velocity > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocity < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else if (getWidth() > 0) {
                    // Rounds to the nearest page: scrollX 1700 at width 1080 gives (1700+540)/1080
                    // = 2.
                    snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }
                mDragging = false;
                break;
        }
        // Every event is consumed so the drag keeps arriving here.
        return true;
    }
}
