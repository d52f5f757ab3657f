/*
 * Runs a banner carousel in a ViewPager whose pages come from an asynchronous banner request, and
 * a tap on a page opens a novel's detail screen. The page-change listener keeps the pager inside
 * positions 1 to size-2 by jumping without animation from either end, which lets the loop wrap
 * around. A single Handler drives auto-advance: advanceBanner moves one page, the page change sets
 * mIsChanged, and the next idle scroll state posts advanceBanner again. Dragging clears every
 * pending callback. Attaching to a window clears and restarts them, and detaching only clears
 * them.
 */
package com.ixverix.read.portview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.ixverix.read.R;
import com.ixverix.read.activity.NovelInfoActivity;
import com.ixverix.read.adapter.ViewPagerAdapter;
import com.ixverix.read.model.BannerModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.KouActionUtils;

import java.util.ArrayList;
import java.util.List;

public class SDBannerView extends RelativeLayout {
    private ViewPagerAdapter vpbanAd;
    private List<BannerModel> list_ban;
    private ViewPager view_ban;
    // point total number
    private static int POINT_LENGTH = 3;
    /**
     * Set when a page is selected and cleared when the pager next goes idle; only that pair
     * reposts advanceBanner, so an idle state without a page change posts nothing.
     */
    private boolean mIsChanged = false;
    // point first show
    private static final int FIRST_ITEM_INDEX = 1;
    /**
     * Position recorded by onPageSelected after any end-to-end jump.
     */
    private int mCurrentPagePosition = 1;
    private int time = 3000;
    private Handler handler;
    private Context mcontext;

    public SDBannerView(Context context, int time) {
        super(context);
        this.mcontext = context;
        LayoutInflater.from(mcontext).inflate(R.layout.view_banner, this);
        // Values below 3000 ms keep the 3000 ms default, so passing 2000 gives a 3000 ms interval;
        // setTime applies no such floor.
        if (time >= 3000) {
            this.time = time;
        }
        initView();
        initData();
        bindlistener();
        // The handler is created after bindlistener, which works because the listeners only use it
        // from later callbacks.
        handler = new Handler();
        // This one-shot advance is dropped by onAttachedToWindow if the view is attached before it
        // runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view_ban.setCurrentItem(view_ban.getCurrentItem() + 1);
            }
        }, this.time);
    }

    public void setTime(int time) {
        this.time = time;
    }

    /** Shows the next banner page; a settled page change posts it again. */
    private final Runnable advanceBanner = new Runnable() {
        @Override
        public void run() {
            // With an empty list nothing moves and no page change follows, so nothing is reposted
            // until a later page change or attach.
            if (list_ban.size() > 0) {
                // With 5 pages, position 3 goes to 4 and onPageSelected then moves 4 back to 1;
                // the modulo turns the last index into 0.
                view_ban.setCurrentItem((view_ban.getCurrentItem() + 1) % list_ban.size());
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing all callbacks and messages drops the constructor's one-shot advance and any
        // pending reposts, leaving one advanceBanner.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(advanceBanner, time);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private void initView() {
        view_ban = (ViewPager) findViewById(R.id.view_banner);
        list_ban = new ArrayList<>();
        vpbanAd = new ViewPagerAdapter(mcontext);
        vpbanAd.bindData(list_ban);
        view_ban.setAdapter(vpbanAd);
    }

    private void initData() {
        KouActionUtils.getBaner(new MyHttpCallback() {
            @Override
            public void onResponselist(List<Object> _list) {
                if (_list.size() > 0) {
                    list_ban.clear();
                    for (int i = 0; i < _list.size(); i++) {
                        list_ban.add((BannerModel) _list.get(i));
                    }
                    vpbanAd.bindData(list_ban);
                    vpbanAd.notifyDataSetChanged();
                    // Starts at index 1 without animation because onPageSelected treats index 0 as
                    // an end and would jump from it to size-2.
                    view_ban.setCurrentItem(FIRST_ITEM_INDEX, false);
                }
            }
        });
    }

    private void bindlistener() {
        view_ban.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // The field is static, so every instance shares it, and it is recomputed from this
                // instance's list on each selection; with 5 banners it is 3.
                POINT_LENGTH = list_ban.size() - 2;
                mIsChanged = true;
                // when close to last one resotire to the start page
                if (arg0 > POINT_LENGTH) {
                    // With 5 banners, selecting 4 jumps to 1 and selecting 0 jumps to 3; the jump
                    // itself fires another selection that lands inside the range.
                    mCurrentPagePosition = FIRST_ITEM_INDEX;
                    view_ban.setCurrentItem(mCurrentPagePosition, false);
                } else if (arg0 < FIRST_ITEM_INDEX) {
                    // when close to the first one restore to last page
                    mCurrentPagePosition = POINT_LENGTH;
                    view_ban.setCurrentItem(mCurrentPagePosition, false);
                } else {
                    mCurrentPagePosition = arg0;
                }

                // After the interval this re-applies the recorded position without animation; a
                // drag clears it along with every other pending callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view_ban.setCurrentItem(mCurrentPagePosition, false);
                    }
                }, time);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 滑动时 暂停循环
                if (state == 1) {
                    handler.removeCallbacksAndMessages(null);
                }
                // State 0 is idle and state 1 is dragging; advanceBanner is reposted only when the
                // pager settles after a page change.
                if (state == 0 && mIsChanged) {
                    mIsChanged = false;

                    handler.postDelayed(advanceBanner, time);
                }
            }
        });
        view_ban.setOnTouchListener(new OnTouchListener() {
            private int startX;
            private int startY;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        int endX = (int) event.getX();
                        int endY = (int) event.getY();
                        int tempitem = view_ban.getCurrentItem();
                        // A release within 10 pixels of the press on both axes counts as a tap, so
                        // a swipe of 10 pixels or more opens nothing.
                        if (Math.abs(endX - startX) < 10 && Math.abs(endY - startY) < 10) {
                            //可以认为是一次点击操作
                            myonclicklistener.setMyOnClickListener();
                            // myonclicklistener must already be set, since it is called before
                            // this check; the check stops the lookup when the pager position is
                            // past the list, for example position 0 with no banners loaded.
                            if (tempitem >= list_ban.size()) {
                                break;
                            }
                            // The banner's novelId is sent as the search term, and only the first
                            // of up to five results is opened; an empty result opens nothing.
                            KouActionUtils.getNovelsByZip("search", 1, 5, "", list_ban.get(tempitem).novelId, new IOrmHttpCallback() {
                                @Override
                                public void onResponselist(List<? extends BaseOrmModel> m_list) {
                                    if (m_list.size() > 0) {
                                        List<NovelModel> novellist = new ArrayList<>();
                                        novellist.addAll((List<NovelModel>) m_list);
                                        NovelModel novel = novellist.get(0);
                                        Intent mintent = new Intent(mcontext, NovelInfoActivity.class);
                                        mintent.putExtra("article", novel);
                                        mcontext.startActivity(mintent);
                                    }
                                }
                            });
                        }
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });

    }


    NovBanView.BanViewOnClickListener myonclicklistener;

    public void setMyonclicklistener(NovBanView.BanViewOnClickListener myonclicklistener) {

        this.myonclicklistener = myonclicklistener;
    }


}
