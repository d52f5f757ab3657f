package com.ixverix.read.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of adapter items: drag or fling it, and it settles with one item in the middle.
 * A cyclic wheel wraps around; the label follows the middle item.
 */
public class WheelView extends View {

    public interface OnPickerChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    public interface OnPickerScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final List<OnPickerChangedListener> changingListeners = new ArrayList<>();
    private final List<OnPickerScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int itemHeight;
    private VelocityTracker velocityTracker;
    private PickerAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label;
    /** Drag distance not yet turned into an item change; positive moves the items down. */
    private int offset;
    private float lastY;
    private int lastScrollY;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (40 * density);
        scroller = new Scroller(context);
    }

    public void addChangingListener(OnPickerChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnPickerScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public PickerAdapter getAdapter() {
        return adapter;
    }

    /** Keeps the current index, moved back onto the last item when the new adapter is shorter. */
    public void setAdapter(PickerAdapter adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index out of range wraps on a cyclic wheel and is ignored otherwise. */
    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnPickerChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        int cx = getWidth() / 2, cy = getHeight() / 2;
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paint);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = cy + offset - (fm.ascent + fm.descent) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half && count > 0; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (i == 0 && label != null) {
                text += label;
            }
            paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(text, cx, baseline + i * itemHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                lastY = event.getY();
                if (!scrolling) {
                    scrolling = true;
                    for (OnPickerScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastY);
                lastY += dy;
                doScroll(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityTracker.getYVelocity(), 0, 0, -100000, 100000);
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate();
                break;
        }
        return true;
    }

    /** Moves by dy pixels; every whole item height passed changes the current item by one. */
    private void doScroll(int dy) {
        int count = count();
        offset += dy;
        int steps = offset / itemHeight;
        if (steps != 0) {
            offset -= steps * itemHeight;
            int target = currentItem - steps;
            setCurrentItem(cyclic ? target : Math.max(0, Math.min(count - 1, target)));
        }
        if (!cyclic && (currentItem == 0 && offset > 0 || currentItem == count - 1 && offset < 0)) {
            offset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /** Runs the fling, then settles on the nearest item and reports the end of scrolling. */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            doScroll(scroller.getCurrY() - lastScrollY);
            lastScrollY = scroller.getCurrY();
        } else if (scrolling && velocityTracker == null) {
            if (offset != 0) {
                int half = itemHeight / 2;
                int d = offset > half ? itemHeight - offset : offset < -half ? -itemHeight - offset : -offset;
                lastScrollY = 0;
                scroller.startScroll(0, 0, 0, d, 200);
                invalidate();
            } else {
                scrolling = false;
                for (OnPickerScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            }
        }
    }
}
