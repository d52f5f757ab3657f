package com.ixverix.read.tabview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixverix.read.R;
import com.ixverix.read.activity.HomeActivity;
import com.ixverix.read.activity.MineActivity;
import com.quavatra.base.slideview.SlidePositionListener;
import com.quavatra.base.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab bar above a stack of body views, inside a drawer whose left panel is the bookshelf; beside
 * the tabs, the account page's entry. Exactly one body view is visible, matching the selected tab.
 */
public class TabView extends LinearLayout implements View.OnClickListener {

    private LinearLayout bottomLayout;

    private RelativeLayout container;

    private RelativeLayout layout_2[];

    private TextView text[];

    private List<View> bodyView;

    public static int TAB_BOTTOM_HEIGHT;

    private DrawerLayout drawer;

    /** The bookshelf shown in the left drawer. */
    public NovelLibView leftDrawer;


    public TabView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.main_tab_view, this);

        bodyView = new ArrayList<>();

        container = (RelativeLayout) findViewById(R.id.container);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom);

        drawer = (DrawerLayout) findViewById(R.id.drawer);
        leftDrawer = new NovelLibView(context);
        ((FrameLayout) findViewById(R.id.left_drawer)).addView(leftDrawer);
        findViewById(R.id.tab_shelf).setOnClickListener(this);
        findViewById(R.id.tab_mine).setOnClickListener(this);

        // For every child of the bottom layout, views with ids layout{n} and text{n} must exist,
        // where n = child index + 1.
        final int BTN_NUMS = bottomLayout.getChildCount();

        layout_2 = new RelativeLayout[BTN_NUMS];
        text = new TextView[BTN_NUMS];

        for (int i = 0; i < BTN_NUMS; i++) {
            layout_2[i] = (RelativeLayout) findViewById(getResources().getIdentifier("layout" + (i + 1), "id", getContext().getPackageName()));
            text[i] = (TextView) findViewById(getResources().getIdentifier("text" + (i + 1), "id", getContext().getPackageName()));

            layout_2[i].setOnClickListener(this);
            // onClick reads this tag back as the tab index.
            layout_2[i].setTag(i);
        }
    }

    public void addBodyView(View view) {
        bodyView.add(view);
        container.addView(view);
        // Body views start hidden. Only slideToIndex makes one visible, so they must be added in
        // tab order.
        view.setVisibility(GONE);
    }

    private int index = 0;

    public int getSlideIndex() {
        return index;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_shelf) {
            drawer.openDrawer(GravityCompat.START);
        } else if (v.getId() == R.id.tab_mine) {
            getContext().startActivity(new Intent(getContext(), MineActivity.class));
        } else {
            int index = (int) v.getTag();
            slideToIndex(index);
        }
    }

    public void setIndex(int index) {
        slideToIndex(index);
    }

    private int clickColor, normalColor;

    /**
     * Sets the tab text colours and selects the current tab.
     */
    public void setParamters() {
        normalColor = ContextCompat.getColor(getContext(), R.color.msbottomNormal);
        clickColor = ContextCompat.getColor(getContext(), R.color.msbottomClick);

        // The tab bar height is fixed at 50 dp, kept in the static TAB_BOTTOM_HEIGHT and passed to
        // HomeActivity.
        int height = DisplayUtil.dip2px(50);
        bottomLayout.getLayoutParams().height = height;
        TAB_BOTTOM_HEIGHT = bottomLayout.getLayoutParams().height;
        HomeActivity._instance.resetSpaceHeight(TAB_BOTTOM_HEIGHT);
        requestLayout();

        if (index == -1) {
            slideToIndex(0);
        } else {
            int id = index;
            // Clearing index defeats slideToIndex's same-index early return, so the current tab
            // gets the new colours.
            index = -1;
            slideToIndex(id);
        }
    }

    private SlidePositionListener mListener;

    public void setSlideListener(SlidePositionListener listener) {
        this.mListener = listener;
    }

    /**
     * This does nothing if the tab is already selected. index must be below bodyView.size(), and
     * setParamters must have run first, since it sets the tab colours.
     */
    public void slideToIndex(int index) {
        if (this.index == index) {
            return;
        }

        /**还原界面**/
        for (int i = 0; i < bodyView.size(); i++) {
            bodyView.get(i).setVisibility(GONE);
        }

        /**显示选中界面**/
        bodyView.get(index).setVisibility(VISIBLE);

        /**回调监听**/
        if (null != mListener) {
            // The listener runs before this.index is updated, so getSlideIndex still returns the
            // previous tab inside the callback.
            mListener.slideToIndex(index);
        }

        this.index = index;

        for (int i = 0; i < text.length; i++) {
            text[i].setTextColor(i == index ? clickColor : normalColor);
        }

    }
}
