/*
 * Tests the book city on Home: the banner pager, the best-rated grid, the links to list screens
 * and how lists are cached. article checks that an intent opens NovelInfoActivity and returns its
 * book. The first test taps a grid cell, a banner and each link, and the second pages through the
 * banners and counts the pages kept. The third sets a stored list and a request time in
 * preferences, then opens Home to see whether the server is asked.
 */
package com.ixverix.read.tabview;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.GridView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.BrowseFlow;
import com.ixverix.read.R;
import com.ixverix.read.activity.HomeActivity;
import com.ixverix.read.activity.NovelBoutiqueActivity;
import com.ixverix.read.activity.NovelEndActivity;
import com.ixverix.read.activity.NovelFreeActivity;
import com.ixverix.read.activity.NovelInfoActivity;
import com.ixverix.read.activity.NovelPopularityActivity;
import com.ixverix.read.model.NovelModel;
import com.quavatra.base.manager.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static com.ixverix.read.BrowseFlow.awaitCount;
import static com.ixverix.read.BrowseFlow.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelCityViewTest {

    private static NovelModel article(Intent intent) {
        // Fails the test when the intent targets another screen.
        assertEquals(NovelInfoActivity.class.getName(), intent.getComponent().getClassName());
        return (NovelModel) intent.getSerializableExtra("article");
    }

    /** Banners (with the carousel's two extra ends) and the best-rated grid; taps open books and lists. */
    @Test
    public void cityShowsBannersAndGridsAndOpensBooksAndLists() throws Exception {
        Activity home = BrowseFlow.home();
        ViewPager banners = home.findViewById(R.id.view_banner);
        GridView best = home.findViewById(R.id.view_all_two);
        awaitCount(best.getAdapter(), 7);
        // The count of 5 is three banners plus the carousel's two extra ends; the wait's result is
        // ignored and the assert below reports a timeout.
        AppFlow.waitFor(() -> banners.getAdapter().getCount() == 5, 5000);
        assertEquals(5, banners.getAdapter().getCount());
        BrowseFlow.shot(home, "city");

        // The first best-rated cell opens miyue_1002.
        best.performItemClick(best.getChildAt(0), 0, 0);
        assertEquals("miyue_1002", article(AppFlow.nextStarted(0)).articleid);

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; the banner shown depends on
        // how far the carousel has moved, so any of the three books passes.
        banners.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        Intent[] opened = new Intent[1];
        // The lambda keeps the intent that ended the wait, since a second nextStarted call would
        // not return it again.
        assertTrue(AppFlow.waitFor(() -> (opened[0] = AppFlow.nextStarted(0)) != null, 5000));
        assertTrue(Arrays.asList("miyue_1001", "miyue_1002", "miyue_1004").contains(article(opened[0]).articleid));

        // links and lists are parallel: tapping the link at index i must start the list screen at
        // the same index.
        int[] links = {R.id.lay_reco, R.id.lay_hot, R.id.lay_end, R.id.city_all_first, R.id.city_all_two, R.id.city_all_sec};
        Class<?>[] lists = {NovelBoutiqueActivity.class, NovelPopularityActivity.class, NovelEndActivity.class,
                NovelFreeActivity.class, NovelBoutiqueActivity.class, NovelPopularityActivity.class};
        for (int i = 0; i < links.length; i++) {
            BrowseFlow.click(home.findViewById(links[i]));
            assertEquals(lists[i].getName(), AppFlow.nextStarted(0).getComponent().getClassName());
        }
    }

    /** Paging through the banners keeps only the pages beside the current one in the pager. */
    @Test
    public void bannerPagerDropsPagesItLeaves() throws Exception {
        Activity home = BrowseFlow.home();
        ViewPager banners = home.findViewById(R.id.view_banner);
        AppFlow.waitFor(() -> banners.getAdapter().getCount() == 5, 5000);
        // Jumps between pages 3 and 1 without animation, idling after each jump so the pager can
        // drop pages it no longer shows.
        for (int page : new int[]{3, 1, 3, 1}) {
            banners.setCurrentItem(page, false);
            AppFlow.idle(100);
        }
        // At most three pages: the current one and one on each side.
        assertTrue("pages in the pager: " + banners.getChildCount(), banners.getChildCount() <= 3);
    }

    /** Stored lists show first; the server is asked at most every 30 s, unless the user pulls to refresh. */
    @Test
    public void storedListsFirstAndServerAtMostEvery30Seconds() throws Exception {
        Activity first = BrowseFlow.home();
        // The first Home's server answer is awaited before the test overwrites what it stored.
        awaitCount(((GridView) first.findViewById(R.id.view_all_two)).getAdapter(), 7);
        NovelModel stored = new NovelModel();
        stored.articleid = "miyue_9999";
        stored.articlename = "缓存之书";
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.putObject("last_jpnov2", new ArrayList<>(Arrays.asList(stored)));
        // Twenty seconds ago is inside the 30-second window.
        prefs.putLong("last_request_time", System.currentTimeMillis() - 20000);

        Activity home = AppFlow.open(intent(HomeActivity.class));
        GridView best = home.findViewById(R.id.view_all_two);
        // The stored single book shows at once, before any request could return.
        assertEquals(1, best.getAdapter().getCount());
        // After 1.5 s the stored book is still there, so no request replaced it.
        AppFlow.idle(1500);
        assertEquals("缓存之书", ((NovelModel) best.getAdapter().getItem(0)).articlename);

        // The refresh listener is private to SwipeRefreshLayout, so reflection reads it and calls
        // onRefresh directly instead of faking a pull.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(home.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // The pull asks the server despite the window, and the grid goes back to seven books.
        awaitCount(best.getAdapter(), 7);

        prefs.putObject("last_jpnov2", new ArrayList<>(Arrays.asList(stored)));
        // 31 seconds is past the window, so opening Home asks the server and the seven books
        // replace the stored one.
        prefs.putLong("last_request_time", System.currentTimeMillis() - 31000);
        home = AppFlow.open(intent(HomeActivity.class));
        awaitCount(((GridView) home.findViewById(R.id.view_all_two)).getAdapter(), 7);
    }
}
