/*
 * An ImageView toggle that shows one of two drawables for its on and off state, with the images
 * and the starting state optionally taken from XML attributes. Each click flips isSwitch and
 * reapplies the image. Every image update, including the one made during construction and any
 * setSwitch call, invokes the listener's on or off.
 */
package com.ixverix.read.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixverix.read.R;

public class SwitchView  extends ImageView{


	int offImageId = R.drawable.ic_off;
	int onImageId = R.drawable.ic_on;
	boolean isSwitch = false;
	public SwitchView(Context context) {
		super(context);
		init();
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before init so the first image already reflects the XML state and
		// images.
		getAttrs(context, attrs);
		init();
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getAttrs(context, attrs);
		init();
	}

	private void getAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);
		offImageId = typedArray.getResourceId(R.styleable.SwitchView_offImage, R.drawable.ic_off);
		onImageId = typedArray.getResourceId(R.styleable.SwitchView_onImage, R.drawable.ic_on);
		isSwitch = typedArray.getBoolean(R.styleable.SwitchView_isSwitch, false);
		typedArray.recycle();
	}

	private void init() {
		// This runs in the constructor, before setSwitchListener can be called, so no listener
		// hears the initial state.
		setImage();
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isSwitch = !isSwitch;
				setImage();
			}
		});
	}

	private void setImage(){
		if(isSwitch){
			on();
		}else{
			off();
		}
	}

	public void on(){
		setImageResource(onImageId);
		if(switchListener != null){
			switchListener.on();
		}
	}
	public void off(){
		setImageResource(offImageId);
		if(switchListener != null){
			switchListener.off();
		}
	}

	private SwitchListener switchListener;
	
	
	
	
	public void setSwitchListener(SwitchListener switchListener) {
		this.switchListener = switchListener;
	}

	

	public boolean isSwitch() {
		return isSwitch;
	}

	/**
	 * The listener fires here even when the new value equals the old one.
	 */
	public void setSwitch(boolean isSwitch) {
		this.isSwitch = isSwitch;
		setImage();
	}

	public interface SwitchListener{
		public void on();
		public void off();
	}
}
