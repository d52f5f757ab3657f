/*
 * Exercises the category tab on Home and the category screens. Three filter grids on the tab
 * (finished, sex, category) each narrow one book list. NovelCategoryActivity sorts categories into
 * three group grids, hiding empty ones, and a tile opens a list of that category's books. ids
 * waits for a number of rows and reads their short ids, pick clicks a grid position, and sorted
 * orders ids where the list order is not fixed. The second test shows the category list reused
 * from preferences for ten minutes and fetched again afterwards.
 */
package com.ixverix.read.tabview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.BrowseFlow;
import com.ixverix.read.R;
import com.ixverix.read.activity.NovelCategoryActivity;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.model.SortModel;
import com.quavatra.base.manager.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import static com.ixverix.read.BrowseFlow.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The category filter tab, the category grids and a category's list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoriesTest {

    private static String ids(ListView list, int n) throws Exception {
        // A ListView with headers or footers wraps its adapter, and the wrapper's positions count
        // the headers, so the wrapped adapter is read instead.
        Adapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        BrowseFlow.awaitCount(rows, n);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // substring(6) drops the six-character prefix, turning "miyue_1002" into "1002".
            ids.append(((NovelModel) rows.getItem(i)).articleid.substring(6)).append(' ');
        }
        return ids.toString().trim();
    }

    private static void pick(View root, int grid, int position) {
        GridView g = root.findViewById(grid);
        // performItemClick with a null view still reaches the grid's item listener, with the id
        // set to the position.
        g.performItemClick(null, position, position);
    }

    /** Serial/finished, gender and category filters narrow the tab; a category tile opens that category's books. */
    @Test
    public void filtersAndCategoryPagesShowTheirBooks() throws Exception {
        Activity home = BrowseFlow.home();
        BrowseFlow.click(home.findViewById(R.id.layout4));
        // The filter tab is the fourth child of the container.
        View tab = ((ViewGroup) home.findViewById(R.id.container)).getChildAt(3);
        ListView list = tab.findViewById(R.id.novel_popularity_listview);
        // Waits for all seven unfiltered books, so the filters below narrow a full list.
        ids(list, 7);
        // Position 2 of the finished grid leaves four books.
        pick(tab, R.id.grid_end, 2);
        assertEquals("1002 1003 1006 1007", sorted(ids(list, 4)));
        pick(tab, R.id.grid_sex, 2);
        assertEquals("1002 1006", sorted(ids(list, 2)));
        GridView sorts = tab.findViewById(R.id.grid_sort);
        // The category grid fills from the server after the tab opens: 17 entries, with "全部" at
        // position 0.
        assertTrue(AppFlow.waitFor(() -> sorts.getAdapter().getCount() == 17, 5000));
        pick(tab, R.id.grid_sort, 4); // 全部, 穿越, 幻言, 玄幻, 古言
        assertEquals("1002", ids(list, 1));
        BrowseFlow.shot(home, "filters");

        Activity groups = AppFlow.open(intent(NovelCategoryActivity.class));
        GridView modern = groups.findViewById(R.id.lay_now_grid), old = groups.findViewById(R.id.lay_his_grid),
                other = groups.findViewById(R.id.lay_other_grid);
        assertEquals(1, modern.getAdapter().getCount()); // 现言: categories without books stay hidden
        assertEquals(3, old.getAdapter().getCount());    // 穿越 古言 仙侠
        assertEquals(2, other.getAdapter().getCount());  // 玄幻 悬疑
        BrowseFlow.shot(groups, "categories");
        // getView builds the tile for position 1 directly, so the click works on a view that need
        // not be laid out.
        View tile = old.getAdapter().getView(1, null, old).findViewById(R.id.btn_sort_item);
        assertEquals("古言", ((TextView) tile).getText().toString());
        tile.performClick();
        Intent next = AppFlow.nextStarted(0);
        // The tile passes its SortModel as the "sort" extra.
        assertEquals("4", ((SortModel) next.getSerializableExtra("sort")).sortId);
        Activity detail = AppFlow.open(next);
        assertEquals("古言", ((TextView) detail.findViewById(R.id.sortName)).getText().toString());
        assertEquals("1002", ids(detail.findViewById(R.id.novel_category_detail_listview), 1));
    }

    /**
     * A plain string sort, which orders the ids correctly only while they share one length.
     */
    private static String sorted(String ids) {
        String[] s = ids.split(" ");
        Arrays.sort(s);
        return String.join(" ", s);
    }

    /** The category grids use the stored list for 10 minutes, then ask the server again. */
    @Test
    public void categoryGridsUseTheStoredListForTenMinutes() throws Exception {
        BrowseFlow.home();
        SortModel stored = new SortModel();
        stored.sortId = "5";
        stored.sortCount = "1";
        stored.superSortName = "现代";
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.putObject("last_sortList", new ArrayList<>(Arrays.asList(stored)));
        // Nine minutes old is within the ten-minute window, so the grid shows the single stored
        // category.
        prefs.putLong("last_request_sort_time", System.currentTimeMillis() - 9 * 60 * 1000L);
        Activity groups = AppFlow.open(intent(NovelCategoryActivity.class));
        // A server answer would arrive during this second, so a single entry afterwards shows that
        // none was asked for.
        AppFlow.idle(1000);
        GridView modern = groups.findViewById(R.id.lay_now_grid);
        assertEquals(1, modern.getAdapter().getCount());
        assertEquals("5", ((SortModel) modern.getAdapter().getItem(0)).sortId);

        // Eleven minutes is past the window: the server is asked, the grids fill again, and the
        // stored list becomes all 16 categories.
        prefs.putLong("last_request_sort_time", System.currentTimeMillis() - 11 * 60 * 1000L);
        groups = AppFlow.open(intent(NovelCategoryActivity.class));
        GridView old = groups.findViewById(R.id.lay_his_grid);
        BrowseFlow.awaitCount(old.getAdapter(), 3);
        assertEquals(16, prefs.getObject("last_sortList", java.util.List.class).size());
    }
}
