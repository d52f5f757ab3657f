/*
 * Lets the user drag an activity's content right from the left edge and finishes the activity when
 * the content leaves the screen. A ViewDragHelper takes the touch events and moves the content
 * child, and its callback records how far the content has moved as a fraction of the width. The
 * fraction also sets how dark the uncovered strip is drawn. computeScroll drives the settle
 * animation frame by frame. attachToActivity must run before any drag, since the callback captures
 * only mContentView.
 */
package com.quavatra.base.swipeactivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content. A drag that starts at the left edge moves the content right; let
 * go past a third of the width (or fling right) and it slides out and the activity finishes,
 * otherwise it slides back. The uncovered part is dimmed.
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * On a release with no horizontal speed, more than a third of the width sends the content out:
     * width 1080 and left 400 give 0.37, which is past 0.333.
     */
    private static final float FINISH_FRACTION = 1 / 3f;
    private final ViewDragHelper mDragHelper;
    private Activity mActivity;
    private View mContentView;
    private boolean mEnable = true;
    private float mScrollPercent;

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        // A release counts as a fling only from 400 dp/s on, which is 1200 px/s at density 3.
        mDragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
    }

    /** Moves the decor view's content into this layout, which takes its place. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // The window itself is made transparent, so its theme background goes onto the content
        // instead.
        Drawable background = a.getDrawable(0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is the window content, which this layout wraps and replaces in
        // the decor.
        View content = decor.getChildAt(0);
        if (background != null) {
            content.setBackground(background);
        }
        decor.removeView(content);
        addView(content);
        mContentView = content;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /** Slides the content out to the right, then finishes the activity. */
    public void scrollToFinishActivity() {
        // The finish itself happens in onViewPositionChanged once the left edge reaches the width.
        mDragHelper.smoothSlideViewTo(mContentView, getWidth(), 0);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        try {
            return mDragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the drag helper is treated as no interception, and
            // the event goes on to the children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Keeps a dragged content where it is across layout passes.
        int offset = mContentView == null ? 0 : mContentView.getLeft();
        // super.onLayout puts the content back at left 0, so the offset read before it is applied
        // again afterwards.
        super.onLayout(changed, left, top, right, bottom);
        if (offset != 0) {
            mContentView.offsetLeftAndRight(offset);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves the settling content one step and schedules the next frame until the
        // slide is done.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        if (child == mContentView && mScrollPercent > 0) {
            // The dimming starts at alpha 0x99 and fades with the drag: halfway across gives 76.
            int alpha = (int) (0x99 * (1 - mScrollPercent));
            canvas.save();
            // Only the strip left of the content, which is already uncovered, is darkened.
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
        return ret;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content can be captured, and only by a pointer that went down on the left
            // edge.
            return child == mContentView && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The content can move right only, never past one full width.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mScrollPercent = getWidth() == 0 ? 0 : (float) left / getWidth();
            invalidate();
            // When the content reaches the full width the activity finishes with no extra window
            // animation. The isFinishing check keeps finish from running twice.
            if (left >= getWidth() && mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward speed sends the content out. Any leftward speed brings it back, even
            // past a third.
            boolean out = xvel > 0 || (xvel == 0 && mScrollPercent > FINISH_FRACTION);
            mDragHelper.settleCapturedViewAt(out ? getWidth() : 0, 0);
            invalidate();
        }
    }
}
