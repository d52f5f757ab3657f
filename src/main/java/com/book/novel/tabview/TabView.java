package com.book.novel.tabview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.activity.HomeActivity;
import com.quavatra.base.slideview.SlidePositionListener;
import com.quavatra.base.util.DisplayUtil;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar above a stack of body views. Exactly one body view is visible, matching the
 * selected tab.
 */
public class TabView extends LinearLayout implements View.OnClickListener {

    private LinearLayout bottomLayout;

    private RelativeLayout container;

    private RelativeLayout layout_2[];

    private ImageView img[];

    private TextView text[];

    private List<View> bodyView;

    public static int TAB_BOTTOM_HEIGHT;


    public TabView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.main_tab_view, this);

        bodyView = new ArrayList<>();

        container = (RelativeLayout) findViewById(R.id.container);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom);

        // For every child of the bottom layout, views with ids layout{n}, img{n} and text{n} must
        // exist, where n = child index + 1.
        final int BTN_NUMS = bottomLayout.getChildCount();

        layout_2 = new RelativeLayout[BTN_NUMS];
        img = new ImageView[BTN_NUMS];
        text = new TextView[BTN_NUMS];

        for (int i = 0; i < BTN_NUMS; i++) {
            layout_2[i] = (RelativeLayout) findViewById(getResources().getIdentifier("layout" + (i + 1), "id", getContext().getPackageName()));
            img[i] = (ImageView) findViewById(getResources().getIdentifier("img" + (i + 1), "id", getContext().getPackageName()));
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
        int index = (int) v.getTag();
        slideToIndex(index);
    }

    public void setIndex(int index) {
        slideToIndex(index);
    }

    private Drawable clickDrawable[], normalDrawable[];

    private int clickColor, normalColor;

    /**
     * @param normal 正常状态图标字符串
     * @param click  点击后图标字符串
     * @param colorN 正常状态字体颜色
     * @param colorC 点击后字体颜色
     */

    public void setParamters(String[] normal, String[] click, String colorN, String colorC) {
        // slideToIndex loops over normal.length and indexes img, text and click with it. So click
        // must be at least that long, and normal no longer than the number of buttons.
        normalDrawable = new Drawable[normal.length];
        for (int i = 0; i < normal.length; i++) {
            normalDrawable[i] = SkinManager.getInstance().getResourceManager().getDrawableByName(normal[i]);
        }

        clickDrawable = new Drawable[click.length];
        for (int i = 0; i < click.length; i++) {
            clickDrawable[i] = SkinManager.getInstance().getResourceManager().getDrawableByName(click[i]);
        }

        normalColor = SkinManager.getInstance().getResourceManager().getColor(colorN);
        clickColor = SkinManager.getInstance().getResourceManager().getColor(colorC);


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
            // gets the new icons and colours.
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
     * setParamters must have run first, since normalDrawable is read here.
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

        for (int i = 0; i < normalDrawable.length; i++) {
            if (i == index) {
                img[i].setImageDrawable(clickDrawable[i]);
                text[i].setTextColor(clickColor);
            } else {
                img[i].setImageDrawable(normalDrawable[i]);
                text[i].setTextColor(normalColor);
            }
        }

    }
}
