/*
 * A first-launch welcome screen that inflates a paging MyScrollLayout, an indicator image and a
 * button into itself. Page changes swap the indicator image for indexes 0 to 2, and other indexes
 * leave it unchanged. The button, guarded against double clicks, writes the welcome version and
 * the launch time to preferences and notifies the listener only when one is set. It calls
 * UserCenter.getYkUser in every case.
 */
package com.ixverix.read.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.listener.OnViewChangeListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.view.MyScrollLayout;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;

/*
 * 欢迎picture页面
 */
public class WelcomeView extends RelativeLayout {

	private MyScrollLayout mScrollLayout;
	private ImageView imgLine;
	private TextView welcomeButton;

	private int[] welcomeRes = null;
	private SharedPreferencesUtil prefsUtil = null;

	public interface IWelcomeClickListener {
		public void onWelcomeClick();
	}

	private IWelcomeClickListener listener;
	public WelcomeView(Context context) {
		super(context);
		init();
	}

	private void init() {
		prefsUtil = SharedPreferencesUtil.getInstance();
		initWelcome();
	}

	// 初始化欢迎picture
	private void initWelcome() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With attachToRoot true the returned view is this layout, so the lookups search the
		// freshly inflated children.
		View welcomeView = inflater.inflate(R.layout.activity_firstwelcome, this, true);
		mScrollLayout = (MyScrollLayout) welcomeView.findViewById(R.id.ScrollLayout);
		imgLine = (ImageView) welcomeView.findViewById(R.id.img_line);
		welcomeButton = (TextView) welcomeView.findViewById(R.id.welcome_button);
		welcomeButton.setOnClickListener(new NoDoubleViewClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onNoDoubleClick(View v) {
				// Without a listener the preference writes are skipped as well, so nothing is
				// stored.
				if (listener != null) {
					prefsUtil.putString("first_welcome_version", CommonData.FIRST_WELCOME_VERSION);
					// The launch time is stored as a string of epoch milliseconds.
					prefsUtil.putString("first_load_app", System.currentTimeMillis()+"");
					listener.onWelcomeClick();
				}
				UserCenter.getYkUser();
			}

		});
		mScrollLayout.SetOnViewChangeListener(new OnViewChangeListener() {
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
				}
			}
		});
	}

	public void setWelcomeClickListener(IWelcomeClickListener listener) {
		this.listener = listener;
	}

}
