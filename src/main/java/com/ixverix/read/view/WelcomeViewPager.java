/*
 * A three-page welcome screen built on a ViewPager with a row of indicator dots. The constructor
 * inflates the container and then builds the three page views. It hooks the button on the third
 * page, fills the dot row with three dots and attaches an adapter over the page list. The selected
 * page is shown by enabling only its dot, whose selector background draws the state. The button
 * stores the welcome version and the launch time and notifies the listener just as WelcomeView
 * does.
 */
package com.ixverix.read.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ScreenUtils;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;

import java.util.ArrayList;
import java.util.List;

/*
 * 欢迎picture页面
 */
public class WelcomeViewPager extends RelativeLayout {
    /**
     * Kept for inflating the pages and creating the dots in initViewPager.
     */
    private Context ctx;
    private ViewPager viewPager;
    private List<View> list;
    private LinearLayout line;
    private TextView welcomeButton;

    private SharedPreferencesUtil prefsUtil = null;

    public interface IWelcomeClickListener {
        public void onWelcomeClick();
    }

    private IWelcomeClickListener listener;

    public WelcomeViewPager(Context context) {
        super(context);
        this.ctx = context;
        init();
    }

    private void init() {
        // The list must exist before initViewPager fills it and the adapter reads it.
        list = new ArrayList<>();
        prefsUtil = SharedPreferencesUtil.getInstance();
        // initWelcome must run first because initViewPager uses the viewPager and line fields it
        // assigns.
        initWelcome();
        initViewPager();
    }

    // 初始化欢迎picture
    private void initWelcome() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View welcomeView = inflater.inflate(R.layout.view_welcome, this, true);
        viewPager = (ViewPager) welcomeView.findViewById(R.id.welcome_pager);
        line = (LinearLayout) welcomeView.findViewById(R.id.line);
    }

    /**
     * 初始化viewpager
     */
    public void initViewPager() {
        // 初始化引导图片列表
        View pager1 = LayoutInflater.from(ctx).inflate(com.quavatra.base.R.layout.view_welcome1, null, false);
        // Pages are inflated without a parent so the adapter can attach them to the pager later.
        View pager2 = LayoutInflater.from(ctx).inflate(com.quavatra.base.R.layout.view_welcome2, null, false);
        View pager3 = LayoutInflater.from(ctx).inflate(com.quavatra.base.R.layout.view_welcome3, null, false);
        // The button is looked up only in the third page, so only the last page offers it.
        welcomeButton = (TextView) pager3.findViewById(R.id.welcome_button);
        welcomeButton.setOnClickListener(new NoDoubleViewClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onNoDoubleClick(View v) {
                if (listener != null) {
                    prefsUtil.putString("first_welcome_version", CommonData.FIRST_WELCOME_VERSION);
                    prefsUtil.putString("first_load_app", System.currentTimeMillis() + "");
                    listener.onWelcomeClick();
                }
                UserCenter.getYkUser();
            }
        });
        list.add(pager1);
        list.add(pager2);
        list.add(pager3);
        // 初始化小圆点
        line.removeAllViews();
        // The count of 3 matches the three pages, and setCurrentDot loops over the same count.
        for (int i = 0; i < 3; i++) {
            ImageView dot = new ImageView(ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPxInt(5), ScreenUtils
                    .dpToPxInt(5));
            // The dot size is converted from 5 dp, but this margin is 10 raw pixels.
            params.rightMargin = 10;
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.dot_bg_selector);
            // The page listener is added after setCurrentItem(0), so the first dot's state is set
            // here instead.
            if (i == 0) {
                dot.setEnabled(true);
            } else {
                dot.setEnabled(false);
            }
            dot.setClickable(true);
            dot.setTag(Integer.valueOf(i));
            line.addView(dot);
        }
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentDot(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 设置当前小点
     */
    private void setCurrentDot(int position) {
        // With position 1, dot 1 is enabled and dots 0 and 2 are disabled. A position outside 0..2
        // disables all three, and getChildAt expects three dots to exist.
        if (ctx != null && line != null) {
            for (int i = 0; i < 3; i++) {
                if (i == position) {
                    line.getChildAt(i).setEnabled(true);
                } else {
                    line.getChildAt(i).setEnabled(false);
                }
            }
        }
    }

    public void setWelcomeClickListener(IWelcomeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Serves the prebuilt views: instantiateItem adds the view and returns it as the page key,
     * destroyItem removes that same view, and isViewFromObject compares by identity.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so destroyItem must remove it before the pager can
            // add it again.
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void destroyItem(android.view.ViewGroup container, int position, Object object) {
            container.removeView(list.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
