/*
 * Three-page welcome screen in a ViewPager, with pages inflated from the base library's
 * view_welcome1 to view_welcome3 layouts and held in list for MyPagerAdapter. A page indicator
 * image follows the selected page. The button on the third page saves the welcome version and
 * first-load time in shared preferences and calls the IWelcomeClickListener. init must run
 * initWelcome before initViewPager, because the latter needs the list made in init and the
 * viewPager and line views found by initWelcome.
 */
package com.book.novel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.common.UserCenter;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.CommonData;

import java.util.ArrayList;
import java.util.List;

public class WelcomeViewPager extends RelativeLayout {

	private ViewPager viewPager;
	private ImageView line;

	private List<View> list;

	private SharedPreferencesUtil prefsUtil = null;

	private IWelcomeClickListener listener;
	private TextView welcomeButton;
	private Context ctx;

	public WelcomeViewPager(Context context) {
		super(context);
		ctx = context;
		init();
	}

	private void init() {
		list = new ArrayList<View>();
		prefsUtil = SharedPreferencesUtil.getInstance();
		initWelcome();
		initViewPager();
	}

	private void initWelcome() {

		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_welcome, this, true);
		viewPager = (ViewPager) view.findViewById(R.id.welcome_pager);
		line = (ImageView) view.findViewById(R.id.line);
	}

	public void initViewPager() {
		// Pages are inflated with no parent, so their views join the pager only when the adapter
		// adds them.
		View view1 = LayoutInflater.from(ctx).inflate(com.quavatra.base.R.layout.view_welcome1, null, false);
		View view2 = LayoutInflater.from(ctx).inflate(com.quavatra.base.R.layout.view_welcome2, null, false);
		View view3 = LayoutInflater.from(ctx).inflate(com.quavatra.base.R.layout.view_welcome3, null, false);

		welcomeButton = (TextView) view3.findViewById(R.id.welcome_button);
		welcomeButton.setOnClickListener(new NoDoubleViewClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onNoDoubleClick(View v) {
				// The preferences are written only when a listener is set, while getYkUser runs on
				// every tap.
				if (listener != null) {
					prefsUtil.putString("first_welcome_version", CommonData.FIRST_WELCOME_VERSION);
					prefsUtil.putString("first_load_app", System.currentTimeMillis() + "");
					listener.onWelcomeClick();
				}
				UserCenter.getYkUser();
			}
		});

		list.add(view1);
		list.add(view2);
		list.add(view3);

		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				if (i == 0) {
					line.setImageResource(R.drawable.line1);
				} else if (i == 1) {
					line.setImageResource(R.drawable.line2);
				} else {
					line.setImageResource(R.drawable.line3);
				}

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	public void setWelcomeClickListener(IWelcomeClickListener listener) {
		this.listener = listener;
	}

	public interface IWelcomeClickListener {
		void onWelcomeClick();
	}

	/**
	 * Each page view serves as its own key. instantiateItem adds the view at that position and
	 * returns it, isViewFromObject matches by identity, and destroyItem removes that same view.
	 * The views in list are built once and reused each time a page comes back.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return container == object;
		}
	}
}
