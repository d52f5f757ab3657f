/*
 * Checks the book lists: the second and third home tabs, the popularity, finished and free
 * screens, the best-rated pager, and paging that stops at a short page. Each list is awaited until
 * its adapter has the expected count. Its contents are then compared as a sorted id string from
 * ids, and clicks are checked through the "article" extra of the next started intent. The pager
 * test relies on the adapter's extra copy at each end, as described in the test itself.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.BrowseFlow;
import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.model.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

import static com.ixverix.read.BrowseFlow.awaitCount;
import static com.ixverix.read.BrowseFlow.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelListsTest {

    /**
     * Drops the first six characters of each articleid, so "miyue_1001" becomes "1001", and
     * collects them in a TreeSet. The string therefore ignores row order and collapses duplicates.
     */
    private static String ids(Adapter adapter) {
        Set<String> ids = new TreeSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((NovelModel) adapter.getItem(i)).articleid.substring(6));
        }
        return ids.toString();
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.novel_popularity_listview);
    }

    /** The ranked lists, the channel tabs and the best-rated pager show their books; a row opens its book. */
    @Test
    public void listsShowTheirBooks() throws Exception {
        Activity home = BrowseFlow.home();
        ViewGroup tabs = home.findViewById(R.id.container);
        // Children 1 and 2 of container are the second and third tab bodies. They hold the odd and
        // the even ids.
        assertEquals("[1001, 1003, 1005, 1007]", awaitIds(tabs.getChildAt(1).findViewById(R.id.novel_popularity_listview), 4));
        assertEquals("[1002, 1004, 1006]", awaitIds(tabs.getChildAt(2).findViewById(R.id.novel_popularity_listview), 3));

        Class<?>[] screens = {NovelPopularityActivity.class, NovelEndActivity.class, NovelFreeActivity.class};
        String[] books = {"[1001, 1002, 1003, 1004, 1005, 1006, 1007]", "[1002, 1003, 1006, 1007]",
                "[1001, 1002, 1003, 1004, 1005, 1006, 1007]"};
        ListView rows = null;
        for (int i = 0; i < screens.length; i++) {
            Activity screen = AppFlow.open(intent(screens[i]));
            rows = list(screen);
            // Splitting on commas counts the ids, so "[1002, 1003, 1006, 1007]" gives 4 rows to
            // wait for.
            assertEquals(books[i], awaitIds(rows, books[i].split(",").length));
            BrowseFlow.shot(screen, screens[i].getSimpleName());
        }
        // Clicks the third row of the last screen opened, the free list. The book started must be
        // the one in that row.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertEquals(((NovelModel) rows.getAdapter().getItem(2)).articleid, opened());

        // The pager repeats the last book before the first and the first after the last, and wraps.
        Activity best = AppFlow.open(intent(NovelBoutiqueActivity.class));
        ViewPager pager = best.findViewById(R.id.novel_boutique_listview);
        // Nine pages are seven books plus one copy at each end. Landing on 8, the copy of the
        // first book, wraps to page 1.
        assertTrue(AppFlow.waitFor(() -> pager.getAdapter().getCount() == 9, 5000));
        pager.setCurrentItem(8, true); // as a swipe ends
        AppFlow.idle(1000);
        assertEquals(1, pager.getCurrentItem());
        BrowseFlow.shot(best, "boutique");
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap and open the book on the
        // current page 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals("miyue_1002", opened()); // the best rated
    }

    /** The best-rated pager opens on the first book, not on the copy of the last one before it. */
    @Test
    public void boutiqueOpensOnTheFirstBook() throws Exception {
        AppFlow.boot();
        Activity best = AppFlow.open(intent(NovelBoutiqueActivity.class));
        ViewPager pager = best.findViewById(R.id.novel_boutique_listview);
        assertTrue(AppFlow.waitFor(() -> pager.getAdapter().getCount() == 9, 5000));
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Reads the book carried in the "article" extra of the next started intent.
     */
    private static String opened() {
        return ((NovelModel) AppFlow.nextStarted(0).getSerializableExtra("article")).articleid;
    }

    /**
     * Waits until the adapter holds n items, then returns their sorted ids.
     */
    private static String awaitIds(ListView list, int n) throws Exception {
        awaitCount(list.getAdapter(), n);
        return ids(list.getAdapter());
    }

    /** A page shorter than the page size is the last: scrolling to the end then only says so. */
    @Test
    public void shortPageEndsPaging() throws Exception {
        // Home is opened so that the list in its second tab can be checked with the other screens.
        Activity home = BrowseFlow.home();
        SortModel sort = new SortModel();
        sort.sortId = "3";
        sort.sortName = "玄幻";
        Activity[] screens = {AppFlow.open(intent(NovelPopularityActivity.class)), AppFlow.open(intent(NovelEndActivity.class)),
                AppFlow.open(intent(NovelFreeActivity.class)), AppFlow.open(intent(NovelCategoryDetailActivity.class).putExtra("sort", sort))};
        ListView[] lists = {list(screens[0]), list(screens[1]), list(screens[2]),
                screens[3].findViewById(R.id.novel_category_detail_listview),
                ((ViewGroup) home.findViewById(R.id.container)).getChildAt(1).findViewById(R.id.novel_popularity_listview)};
        // The expected row count of each list in order, each a single page. Toasts are reset
        // before each scroll so an earlier "暂无更多" cannot pass the check. The count must then be
        // unchanged, meaning scrolling loaded nothing more.
        int[] sizes = {7, 4, 7, 2, 4};
        for (int i = 0; i < lists.length; i++) {
            awaitCount(lists[i].getAdapter(), sizes[i]);
            ShadowToast.reset();
            BrowseFlow.scrollToEndAndStop(lists[i]);
            AppFlow.idle(500);
            assertEquals("list " + i, "暂无更多", ShadowToast.getTextOfLatestToast());
            assertEquals(sizes[i], lists[i].getAdapter().getCount());
        }
    }
}
