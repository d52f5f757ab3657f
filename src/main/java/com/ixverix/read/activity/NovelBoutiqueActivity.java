/*
 * Shows a looping pager of recommended novels. One "competitive" request fills the list, padded
 * with a copy of the last item in front and a copy of the first item at the end. When the pager
 * lands on either padding page, onPageSelected jumps without animation to the real page with the
 * same content, so swiping wraps around. A touch listener treats a press that moved less than 10
 * pixels on both axes as a tap and opens the detail screen for the current page.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.adapter.RecomViewPAdapter;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.KouActionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description：精品推荐列表
 */

public class NovelBoutiqueActivity extends BaseNoSwipActivity {


    /**
     * Index of the first real novel; index 0 holds the copy of the last one.
     */
    private static final int FIRST_ITEM_INDEX = 1;
    /**
     * Static, so it is shared by every instance. On each page change it is recomputed as the last
     * real index, the list size minus 2.
     */
    private static int POINT_LENGTH = 3;
    private RecomViewPAdapter adapter;

    private ViewPager mlvpager;

    private List<NovelModel> novelList;

    /**
     * Set on every page selection and cleared when scrolling becomes idle.
     */
    private boolean mIsChanged = false;

    private int mCurrentPagePosition = FIRST_ITEM_INDEX;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_boutique;
    }

    @Override
    protected void initHolder() {
        mlvpager = (ViewPager) findViewById(R.id.novel_boutique_listview);
    }

    @Override
    protected void initData() {
        adapter = new RecomViewPAdapter(NovelBoutiqueActivity.this);
        novelList = new ArrayList<>();
        adapter.bindData(novelList);
        mlvpager.setAdapter(adapter);
        requNovelDataList();
    }

    @Override
    protected void bindListener() {

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mlvpager.setOnTouchListener(new View.OnTouchListener() {
            private int startY;
            private int startX;
            private int endX;
            private int endY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        endX = (int) event.getX();
                        endY = (int) event.getY();
                        // pos is checked against the list size, so a tap before data arrives,
                        // while the list is empty, opens nothing.
                        int pos = mlvpager.getCurrentItem();
                        // 手指几乎未移动时视为点击，打开当前页的书籍详情
                        if (Math.abs(endX - startX) < 10 && Math.abs(endY - startY) < 10 && pos < novelList.size()) {
                            NovelModel novelModel = novelList.get(pos);
                            Intent intent = new Intent(NovelBoutiqueActivity.this, NovelInfoActivity.class);
                            intent.putExtra("article", novelModel);
                            startActivity(intent);
                        }
                        break;
                }
                // Returning false leaves the event to the pager, so swipes still scroll even
                // though taps are also handled here.
                return false;

            }
        });
        mlvpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example with novels A, B and C: the list is [C, A, B, C, A] with size 5, so
                // POINT_LENGTH is 3. Selecting 4 jumps to 1 (A), and selecting 0 jumps to 3 (C),
                // both showing the same book.
                POINT_LENGTH = novelList.size() - 2;
                mIsChanged = true;
                if (position > POINT_LENGTH) {
                    mCurrentPagePosition = 1;
                    mlvpager.setCurrentItem(mCurrentPagePosition, false);
                } else if (position < FIRST_ITEM_INDEX) {
                    mCurrentPagePosition = POINT_LENGTH;
                    mlvpager.setCurrentItem(mCurrentPagePosition, false);
                } else {
                    mCurrentPagePosition = position;

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
                    mIsChanged = false;
                }
            }
        });
    }

    private void requNovelDataList() {
        KouActionUtils.getNovelsByZip("competitive", 1, 60, "", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> object) {
                // 首尾各补一页，用于循环滑动
                if (object.size() > 0) {
                    // An empty reply skips this block and leaves the list unchanged, but the
                    // adapter is still refreshed and the pager reset below.
                    novelList.clear();
                    novelList.add((NovelModel) object.get(object.size() - 1));
                    novelList.addAll((List)object);
                    novelList.add((NovelModel) object.get(0));
                }
                adapter.bindData(novelList);
                adapter.notifyDataSetChanged();
                // Starts on the first real novel instead of the padding copy at index 0.
                mlvpager.setCurrentItem(FIRST_ITEM_INDEX, false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

}
