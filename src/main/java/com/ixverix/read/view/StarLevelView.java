/*
 * Draws a five-star rating bar by clipping one star image to the left part of the width and a gray
 * star image to the rest. The split point is level/5 of the width. setLevel clamps the value to
 * 0..5, notifies the listener and redraws. setLevelWithAnimation starts a Scroller whose x runs
 * from 0 to 100, which onDraw treats as a percentage of the yellow width, while computeScroll
 * keeps asking for frames. When editable, touches turn the finger's x position into a whole score.
 */
package com.ixverix.read.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.ixverix.read.R;

public class StarLevelView extends View {
	private boolean isEditable = false;
	private float level;
	/**
	 * Both drawables are static, so every instance shares them: the first onDraw loads them, and
	 * each draw resets their bounds to that view's size.
	 */
	public static BitmapDrawable yellowStar;
	public static BitmapDrawable grayStar;
	public static interface IScoreChangeListener{
		void onScoreChanged(int score);
	}
	private Scroller mScroller;
	private IScoreChangeListener listener;
	public void setScoreChangeListener(IScoreChangeListener l){
		listener = l;
	}
	public StarLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}
	
	public void setLevel(int level){
		if(level < 0){
			level = 0;
		}
		if(level > 5){
			level = 5;
		}
	    this.level = level;
	    if(listener != null){
	    	listener.onScoreChanged(level);
	    }
		postInvalidate();
	}
	
	public void setLevelWithAnimation(float level){
		if(level < 0){
			level = 0;
		}
		if(level > 5){
			level = 5;
		}
		this.level = level;
		// Scroller x goes from 0 to 100 over 2000 ms and serves as the reveal percentage. Unlike
		// setLevel, this does not call the listener.
		mScroller.startScroll(0, 0, 100, 0, 2000);
		postInvalidate();
	}
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			postInvalidate();
		}
	}
	
	public float getLevel(){
		return level;
	}
    public void setEditable(boolean editable){
    	isEditable = editable;
    }
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(yellowStar == null)
			yellowStar = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.star_yellow);
		if(grayStar == null)
			grayStar = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.star_gray);
		yellowStar.setBounds(0, 0, getWidth(), getHeight());
		grayStar.setBounds(0, 0, getWidth(), getHeight());
		canvas.save();
		if(mScroller.computeScrollOffset()){
			// While animating, the yellow width is scaled by progress: with width 200, level 3 and
			// CurrX 50, it is 200*0.6*50/100 = 60 px.
			canvas.clipRect(0, 0, getWidth() * (level / 5) * mScroller.getCurrX() / 100, getHeight());
		}else{
			canvas.clipRect(0, 0, (int)(getWidth() * (level / 5)), getHeight());
		}
		yellowStar.draw(canvas);
		canvas.restore();
		
		canvas.save();
		if(mScroller.computeScrollOffset()){
			canvas.clipRect(getWidth() * (level / 5) * mScroller.getCurrX() / 100, 0, getWidth(), getHeight());
		}else{
			canvas.clipRect((int)(getWidth() * (level / 5)), 0, getWidth(), getHeight());
		}
		grayStar.draw(canvas);
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isEditable)
			return super.onTouchEvent(event);
		// The base handler still runs for normal click handling, and returning true keeps MOVE
		// events arriving for dragging.
		super.onTouchEvent(event);
		int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
			// Rounds to the nearest star: with width 250, x 120 gives 2.4+0.5, which truncates to
			// 2, and x 130 gives 2.6+0.5, which becomes 3. setLevel then clamps x past either edge
			// to 0..5.
			int score = (int) ((event.getX() * 5 / getWidth()) + 0.5F);
			setLevel(score);
		}
		return true;
	}

}
