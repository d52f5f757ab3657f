/*
 * EditText with a search icon on the left and a clear icon on the right, where the clear icon
 * shows only while the field holds text. A TextWatcher swaps the compound drawables after each
 * edit. onTouchEvent treats a finger lifted over either icon as a click: the right icon empties
 * the field, and the left one calls the listener set through setDrawableLeftListener. The left
 * icon's size comes from styled attributes, which are read before the drawables are built.
 */
package com.book.novel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.book.novel.R;

public class SearchEditText extends EditText {

	private Drawable left;
	private Drawable right;
	private int iconWidth, iconHeight;
	private DrawableLeftListener mLeftListener;

	
	public SearchEditText(Context context) {
		super(context);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAttrs(context, attrs);
		initDrawable();
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getAttrs(context, attrs);
		initDrawable();
	}
	
	/**
	 * Both sizes are read with getDimension, so when the attribute is missing the 60 defaults are
	 * pixels, not dp. The TypedArray must be recycled once read.
	 */
	private void getAttrs(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchEditText);
		iconWidth = (int) a.getDimension(R.styleable.SearchEditText_iconWidth, 60);
		iconHeight = (int) a.getDimension(R.styleable.SearchEditText_iconHeight, 60);
		a.recycle();
		
	}
	
	private void initDrawable(){
		left = getResources().getDrawable(R.drawable.ic_search);
		if (left != null)
		{
			left.setBounds(0, 0, iconWidth, iconHeight);
		}
		right = getResources().getDrawable(R.drawable.ic_cancel);
		if (right != null)
		{
			// The clear icon has a fixed 40 by 40 pixel box, and its width sets the tap zone
			// checked in onTouchEvent.
			right.setBounds(0, 0, 40, 40);
		}
		setCompoundDrawables(left, null, null, null);

		
		// textWatcher is a field initializer, which has already run by the time the constructor
		// body reaches this call, so the watcher registered here is not null.
		this.addTextChangedListener(textWatcher);
	}
	
	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void afterTextChanged(Editable s) {
			if (s.length() != 0) {
				setCompoundDrawables(left, null, right, null);
			} else {
				setCompoundDrawables(left, null, null, null);
			}
		}
	};

	/**
	 * 因为我们不能直接给EditText的图标设置点击事件，所以根据抬起的位置来模拟点击事件：落在右侧图标宽度以内就算点击了清除图标，
	 * 落在左侧图标宽度以内就算点击了左侧图标，竖直方向没有考虑
	 */
	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			Drawable drawable = getCompoundDrawables()[2];
			// Only a right icon that is actually drawn counts. With getRight() at 500 and the
			// 40-wide icon, a lift at raw x 460 or more clears the field.
			if (drawable != null && event.getRawX() >= (getRight() - drawable.getBounds().width())) {
				this.setText("");
				this.setCompoundDrawables(left, null, null, null);
				return true;
			}
		}
		
		// The clear test runs first, so a lift that matches it never reaches this test. Without a
		// listener the left icon takes no tap.
		if (event.getAction() == MotionEvent.ACTION_UP && mLeftListener != null) {
			Drawable drawableLeft = getCompoundDrawables()[0];
			if (drawableLeft != null && event.getRawX() <= (getLeft() + drawableLeft.getBounds().width())) {
				mLeftListener.onDrawableLeftClick(this);
				return true;
			}
		}

		return super.onTouchEvent(event);

	}

	public void setDrawableLeftListener(DrawableLeftListener listener) {
		this.mLeftListener = listener;
	}

	/**
	 * 当左侧图标按下时触发的事件
	 */
	public interface DrawableLeftListener {
		public void onDrawableLeftClick(View view);
	}

}
