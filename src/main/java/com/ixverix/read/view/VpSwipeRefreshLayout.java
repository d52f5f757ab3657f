/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it moves mostly sideways, so a
 * horizontally scrolling child such as a ViewPager keeps the drag. The choice is latched in
 * mIsVpDragger from the first qualifying MOVE until the next DOWN, UP or CANCEL.
 */
package com.ixverix.read.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
	/** 
	 * 按下时的X坐标 
	 */  
	private float startX;  
	/** 
	 * 按下时的Y坐标 
	 */  
	private float startY;  
	/** 
	 * 当前是否由ViewPager控制 
	 */  
	private boolean mIsVpDragger;  
	/** 
	 * 判定为拖动的最小移动像素 
	 */  
	private final int mTouchSlop;  
	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {  
		super(context, attrs);  

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();  
	}  
	@Override  
	public boolean onInterceptTouchEvent(MotionEvent ev) {  
		switch (ev.getAction()) {  
		case MotionEvent.ACTION_DOWN:  
			// The start point is the reference for every later MOVE offset in this gesture.
			startY = ev.getY();  
			startX = ev.getX();  
			mIsVpDragger = false;  
			break;  
		case MotionEvent.ACTION_CANCEL:  
		case MotionEvent.ACTION_UP:  
			// 手指移开后恢复mIsVpDragger为false，重新进行判定  
			mIsVpDragger = false;  
			break;  
		case MotionEvent.ACTION_MOVE:  
			// 如果已判定为左右滑动，则不进行上层的滑动事件。  

			// 如果ViewPager正在被拖动，则不拦截它的事件  
			if (mIsVpDragger) { 
				// ( 让子View收到事件）  
				return false;  
			}  
			// 获取当前的坐标  
			final float y = ev.getY();  
			final float x = ev.getX();  
			// 拿到动作的x，y轴的偏移值  
			final float dx = Math.abs(x - startX);  
			final float dy = Math.abs(y - startY); 
			// 判定为左右滑动，时，默认其交给子View处理
			if (dx > mTouchSlop && dx > dy) {  
				// 不拦截事件，交给ViewPager处理  
				mIsVpDragger = true;  
				// With a slop of 16, dx 20 and dy 5 hand the gesture to the child; dx 20 and dy 30
				// fall through to the parent, which may start a pull-to-refresh.
				return false;  

			}  
			break;  
		}  
		// 默认情况下调用父方法进行拦截式滑动处理  
		return super.onInterceptTouchEvent(ev);  

	}  
}
