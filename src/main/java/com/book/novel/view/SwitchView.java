/*
 * Image toggle that shows one of two drawables and flips its state on each click. The drawables
 * are ic_off and ic_on by default, or the resources given as attributes. setImage routes the state
 * to on() or off(), which swap the image and notify the SwitchListener when one is set.
 */
package com.book.novel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.book.novel.R;

public class SwitchView extends ImageView{
	private SwitchListener switchListener;
	int offImageRes = R.drawable.ic_off;
	int onImageRes = R.drawable.ic_on;
	boolean switchOn=false ;
	
	public interface SwitchListener{
		void on();
		void off();
	}
	
	public SwitchView(Context context) {
		super(context);
		init();
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAttrs(context, attrs);
		init();
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		getAttrs(context, attrs);
		init();
	}
	
	private void getAttrs(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);
		offImageRes = a.getResourceId(R.styleable.SwitchView_offImage, R.drawable.ic_off);
		onImageRes = a.getResourceId(R.styleable.SwitchView_onImage, R.drawable.ic_on);
		switchOn = a.getBoolean(R.styleable.SwitchView_isSwitch, false);
		a.recycle();
	}
	
	private void init(){
		// This runs before any listener can be registered, so the first image is shown without a
		// callback.
		setImage();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchOn = !switchOn;
				setImage();
			}
		});
	}
	
	private void setImage(){
		if(switchOn){
			on();
		}else{
			off();
		}
	}
	
	public boolean isSwitch(){
		return switchOn;
	}
	
	public void off(){
		setImageResource(offImageRes);
		if(switchListener!=null)switchListener.off();
	}
	
	/**
	 * on() and off() change the image and fire the callback but leave switchOn as it is. setSwitch
	 * changes both.
	 */
	public void on(){
		setImageResource(onImageRes);
		if(switchListener!=null)switchListener.on();
	}
	
	public void setSwitch(boolean switchOn){
		this.switchOn = switchOn;
		setImage();
	}
	
	public void setSwitchListener(SwitchListener listener){
		this.switchListener = listener;
	}
}
