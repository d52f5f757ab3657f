/*
 * Five-star rating bar that draws a yellow and a gray star image across its full size and clips
 * them at level/5 of the width. A level of 3 on a 200-pixel view shows yellow up to x 120 and gray
 * beyond. When editable, touches set a whole-number level and notify the IScoreChangeListener.
 * setLevelWithAnimation instead grows the yellow part from zero with a Scroller that runs from 0
 * to 100 over two seconds, and computeScroll keeps posting redraws until it finishes.
 */
package com.book.novel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.book.novel.R;

public class StarLevelView extends View {
    private Scroller mScroller;
    private boolean isEditable = false ;
    private float level ;
    /**
     * Both images are static, loaded on first draw and shared by every instance. Each onDraw
     * resets their bounds to its own size before drawing.
     */
    public static BitmapDrawable yellowStar , grayStar ;
    private IScoreChangeListener listener ;

    public StarLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public float getLevel(){
    	return level ;
    }
    
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            postInvalidate();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (yellowStar == null) {
            yellowStar = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.star_yellow);
        }
        if (grayStar == null) {
            grayStar = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.star_gray);
        }
        yellowStar.setBounds(0, 0, getWidth(), getHeight());
        grayStar.setBounds(0, 0, getWidth(), getHeight());
        canvas.save();
        // 画黄色
        if (mScroller.computeScrollOffset()) {
            // While the scroller runs, getCurrX() goes from 0 to 100, scaling the split point from
            // 0 up to the final level width.
            canvas.clipRect(0, 0, getWidth() * (level / 5f) * mScroller.getCurrX() / 100, getHeight());
        } else {
            canvas.clipRect(0, 0, (int) (getWidth() * (level / 5f)), getHeight());
        }
        yellowStar.draw(canvas);
        canvas.restore();
        // 画灰色
        canvas.save();
        if (mScroller.computeScrollOffset()) {
            canvas.clipRect(getWidth() * (level / 5f) * mScroller.getCurrX() / 100, 0, getWidth(), getHeight());
        } else {
            canvas.clipRect((int) (getWidth() * (level / 5f)), 0, getWidth(), getHeight());
        }
        grayStar.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEditable) {
            return super.onTouchEvent(event);
        }
        // Returning true below keeps the later MOVE and UP events of the gesture coming to this
        // view.
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:

                break;
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_MOVE:
                // The +0.5 rounds to the nearest star: x 90 on a 200-wide view gives 2.25 + 0.5,
                // which is cut to 2. DOWN falls through to here, so a tap alone also sets the
                // level.
                setLevel((int) (5 * event.getX() / getWidth() + 0.5f));
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    public void setEditable(boolean canEdit) {
        this.isEditable = canEdit;
    }

    public void setLevel(int level) {
        level = level < 0 ? 0 : level;
        level = level > 5 ? 5 : level;
        this.level = level;
        if(listener != null) listener.onScoreChanged(level);
        postInvalidate();
    }

    /**
     * Clamps to 0..5 like setLevel, but keeps fractions and notifies no listener.
     */
    public void setLevelWithAnimation(float level) {
        level = level < 0 ? 0 : level;
        this.level = level > 5 ? 5 : level;
        mScroller.startScroll(0, 0, 100, 0, 2000);
        postInvalidate();
    }

    public void setScoreChangeListener(IScoreChangeListener listener){
        this.listener = listener ;
    }

    public interface IScoreChangeListener{
        void onScoreChanged(int score);
    }
}
