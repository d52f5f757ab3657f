/*
 * Welcome screen built from the activity_firstwelcome layout, which holds a MyScrollLayout of
 * pages, a page indicator image and a button. Page changes swap the indicator among line1 to
 * line3. The button stores the welcome version and first-load time in shared preferences before
 * calling the IWelcomeClickListener.
 */
package com.book.novel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.common.UserCenter;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.listener.OnViewChangeListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.view.MyScrollLayout;

public class WelcomeView extends RelativeLayout {

	private MyScrollLayout mScrollLayout;
	private TextView welcomeButton;
	private ImageView imgLine;
	private SharedPreferencesUtil prefsUtil = null;

	private IWelcomeClickListener listener;

	public WelcomeView(Context context) {
		super(context);
		init();
	}

	private void init() {
		prefsUtil = SharedPreferencesUtil.getInstance();
		initWelcome();
	}

	private void initWelcome() {

		// With attachToRoot true the call returns this view itself, so the lookups below search
		// its newly inflated children.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_firstwelcome, this, true);
		mScrollLayout = (MyScrollLayout) view.findViewById(R.id.ScrollLayout);
		imgLine = (ImageView) view.findViewById(R.id.img_line);
		welcomeButton = (TextView) view.findViewById(R.id.welcome_button);
		welcomeButton.setOnClickListener(new NoDoubleViewClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onNoDoubleClick(View v) {
				// The preferences are written only when a listener is set, so without one a tap
				// records nothing. getYkUser below runs either way.
				if(listener != null){
					prefsUtil.putString("first_welcome_version", CommonData.FIRST_WELCOME_VERSION);
					// The first-load time is stored as the millisecond clock turned into a decimal
					// string.
					prefsUtil.putString("first_load_app" , System.currentTimeMillis() + "");
					listener.onWelcomeClick();
				}
				UserCenter.getYkUser();
			}
		});

		mScrollLayout.SetOnViewChangeListener(new OnViewChangeListener() {

			@Override
			public void OnViewChange(int viewIndex) {
				switch (viewIndex) {
					case 0:
						imgLine.setImageResource(R.drawable.line1);
						break;
					case 1:
						imgLine.setImageResource(R.drawable.line2);
						break;
					case 2:
						imgLine.setImageResource(R.drawable.line3);
						break;
					// Indices past 2 leave the indicator as it was.
					default:
						break;
				}

			}
		});

	}

	public void setWelcomeClickListener(IWelcomeClickListener listener) {
		this.listener = listener;
	}

	public interface IWelcomeClickListener {
		void onWelcomeClick();
	}

}
