/*
 * Frame layout that lets the user drag its content sideways from a narrow left-edge strip, then
 * animates it to rest either at 0 or one full width to the right. Touches whose down point lies
 * inside the strip are intercepted once movement passes a 3 dp slop and is mostly horizontal.
 * onTouchEvent moves the content while dragging. On release, upEvt hands over to
 * scrollToDestination, which picks the end point and starts the Scroller. computeScroll then steps
 * the animation each frame and keeps scrollPosition in sync.
 */
package com.quavatra.base.swipeactivity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;

public class BaseSwipeLayout extends FrameLayout {

    /**
     * Fling speed in pixels per second (the tracker is computed per 1000 ms). Beyond it, the
     * release direction alone decides the end position.
     */
    public final static int SNAP_VELOCITY = 600;

    private final static int TOUCH_STATE_REST = 0;
    private final static int TOUCH_STATE_SCROLLING = 1;

    /**
     * Width in pixels of the edge strip where a drag may start: 20 scaled by
     * CommonData.screenDesiny, read once when the instance is built. If that density is still 0,
     * onLayout substitutes 50 px.
     */
    private int LEFT_PADDING = (int) (20 * CommonData.screenDesiny);
    /**
     * Length of each scroll animation in milliseconds.
     */
    private int SCROLLTIMER = 500;

    private VelocityTracker mVelocityTracker;
    private float downX;
    /**
     * Content offset in pixels to the right of its rest position. scrollTo always receives the
     * negative of this value.
     */
    private float scrollPosition;
    private int mTouchState = TOUCH_STATE_REST;
    private int width;
    private Scroller mScroller;
    private int tempPosition;
    private float downY = 0;
    /**
     * Set when a move is judged vertical. Later moves of the same gesture then cannot be claimed
     * as a horizontal swipe.
     */
    private int childTouchState;

    public BaseSwipeLayout(Context context) {
        super(context);
        mScroller = new Scroller(context);
    }

    /**
     * Velocity is read and the tracker recycled here. If the tracker was already recycled, as
     * onInterceptTouchEvent does on release, velocity stays 0 and only position decides. Example
     * with width 1080 and no fling: scrollPosition 600 gives absPos 600, which is not below 540,
     * so the content slides out to 1080; at 300 it returns to 0.
     */
    private void scrollToDestination() {
        float xVelocity = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            xVelocity = (int) mVelocityTracker.getXVelocity();
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
        }
        mScroller.abortAnimation();

        int finalX;
        if (xVelocity > SNAP_VELOCITY) {
            finalX = width;
        } else if (xVelocity < -SNAP_VELOCITY) {
            finalX = 0;
        } else {
            int absPos = (int) Math.abs(scrollPosition % width);
            int halfWidth = width / 2;
            if (absPos < halfWidth) {
                finalX = 0;
            } else {
                finalX = width;
            }
        }
        // startScroll takes a distance, not a target. setFinalX below resets the end to finalX, so
        // the animation runs from scrollPosition to exactly finalX.
        mScroller.startScroll((int) scrollPosition, 0, finalX, 0,
                SCROLLTIMER);
        mScroller.setFinalX(finalX);
        postInvalidate();
    }

    /**
     * Releases whose down point lay outside the edge strip are ignored. Otherwise the drag
     * distance is added to scrollPosition before snapping.
     */
    private void upEvt(MotionEvent ev) {
        if (downX > LEFT_PADDING) {
            return;
        }
        scrollPosition += ev.getX() - downX;
        scrollToDestination();
    }

    /**
     * While the Scroller runs, this copies its current x into scrollPosition, moves the content
     * and requests another frame. The chain stops once computeScrollOffset returns false.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollPosition = mScroller.getCurrX();
            if (scrollPosition == mScroller.getFinalX()) {
                int absPos = (int) Math.abs(scrollPosition % width);
                int halfWidth = width / 2;
            }
            scrollTo((int) -scrollPosition, 0);
            postInvalidate();
        }
    }

    public Scroller getScroller() {
        return mScroller;
    }

    /**
     * Returns true to take the gesture from children only when it began inside the edge strip and
     * is in the scrolling state. Downs outside the strip fall through to the FrameLayout default.
     * Every event is also fed to the velocity tracker.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE)
                && (mTouchState != TOUCH_STATE_REST)) {
            if (downX < LEFT_PADDING) {
                return true;
            }
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final float x = ev.getX();
        final float y = ev.getY();

        int xDiff = 0;
        int yDiff = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // A down while an animation is still running starts in the scrolling state, so the
                // moving content is caught at once.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
                        : TOUCH_STATE_SCROLLING;
                childTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_MOVE:
                xDiff = (int) Math.abs(downX - x);
                yDiff = (int) Math.abs(downY - y);

                if (xDiff == 0 && yDiff == 0) {

                    return super.onInterceptTouchEvent(ev);
                }
                // Moves under 3 dp on both axes are treated as jitter and change no state.
                if (xDiff < DisplayUtil.dip2px(3) && yDiff < DisplayUtil.dip2px(3)) {
                    return super.onInterceptTouchEvent(ev);
                }
                // Horizontal movement at least as large as vertical claims the gesture for the
                // swipe, unless this gesture was already judged vertical.
                if (xDiff >= yDiff && childTouchState != TOUCH_STATE_SCROLLING) {
                    if (mTouchState == TOUCH_STATE_REST) {
                        mTouchState = TOUCH_STATE_SCROLLING;
                    }
                } else {
                    if (childTouchState == TOUCH_STATE_REST) {
                        childTouchState = TOUCH_STATE_SCROLLING;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release resets the state and recycles the tracker before upEvt runs, so a
                // release seen here snaps by position only.
                mTouchState = TOUCH_STATE_REST;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                upEvt(ev);
                break;
        }
        if (downX > LEFT_PADDING) {
            return super.onInterceptTouchEvent(ev);
        }
        return mTouchState != TOUCH_STATE_REST;
    }

    /**
     * Caches the width used by the snap and page arithmetic; that arithmetic needs a completed
     * layout, since width is 0 before.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        if (LEFT_PADDING == 0) {
            LEFT_PADDING = 50;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While an animation is still running, every touch is consumed and ignored.
        if (mScroller.computeScrollOffset()) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX < LEFT_PADDING) {
                    // Example: scrollPosition 0 and a 200 px drag to the right give tempPosition
                    // -200, so scrollTo(-200) shifts the content 200 px right. A drag left of the
                    // start point is clamped to 0, so the content never moves left of rest.
                    tempPosition = (int) (scrollPosition + ev.getX() - downX);
                    tempPosition = -tempPosition;
                    if (tempPosition > 0) {
                        tempPosition = 0;
                    }
                    scrollTo(tempPosition, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                upEvt(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        if (downX > LEFT_PADDING) {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    public void slideToIndex(int id) {
        toPage(id);
    }

    /**
     * Animates to page to, whose offset is to times the width leftwards. With width 1080, page 1
     * ends at scrollPosition -1080 and page 0 returns to rest.
     */
    public void toPage(int to) {
        mScroller.abortAnimation();

        int absPos = (int) Math.abs(scrollPosition % width);
        int halfWidth = width / 2;
        int dtScroll = 0;
        if (absPos < halfWidth) {
            dtScroll = -1;
        } else if (absPos == halfWidth) {
            dtScroll = 0;
        } else {
            dtScroll = 1;
        }
        int startPage = (int) scrollPosition / width;
        int currentPage = startPage + dtScroll;
        int finalX = to * -width;
        mScroller.startScroll((int) scrollPosition, 0, finalX, 0,
                SCROLLTIMER);
        mScroller.setFinalX(finalX);
        postInvalidate();
    }
}
