/*
 * Robolectric tests drive the search screen only through its widgets. One helper types a keyword
 * and clicks the search button, another reads the header text that changes between the hot-word,
 * result and no-result states, and a third reads the NovelModel behind a result row. The first
 * test reaches search from the shelf drawer on home and checks seven hot-word tags, then one hit
 * beside five popular books, the book in the started intent, and a tag click that refills the
 * field and the hits. The second test opens search directly for the empty and unknown keyword
 * cases.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.BrowseFlow;
import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.MyHuoUrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.ixverix.read.BrowseFlow.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

    /**
     * The tests tell the screen's state by this label's text: 热门搜索 for the hot words, 搜索结果 for
     * results, and the long no-result message.
     */
    private static String header(Activity search) {
        return ((TextView) search.findViewById(R.id.txt_sea_get)).getText().toString();
    }

    /**
     * The keyword is set before the click on txt_sea, and that click is what sends the search;
     * passing "" here is the "sends nothing" case of the second test.
     */
    private static void search(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.search_edit)).setText(keyword);
        BrowseFlow.click(search.findViewById(R.id.txt_sea));
    }

    /**
     * Reads the adapter's model rather than the row view, so checks go by articleid whatever the
     * row shows; a non-NovelModel item would throw ClassCastException.
     */
    private static NovelModel row(ListView list, int i) {
        return (NovelModel) list.getAdapter().getItem(i);
    }

    /** From the search icon of home's shelf drawer: hot words as tags, a keyword's hits beside five popular books, a tag searches; a hit's click is counted. */
    @Test
    public void keywordAndTagSearchShowHitsAndCountTheClick() throws Exception {
        HomeActivity home = (HomeActivity) BrowseFlow.home();
        home.findViewById(R.id.tab_shelf).performClick();
        home.tabView.leftDrawer.findViewById(R.id.search_bar_lib).performClick();
        Activity search = AppFlow.open(AppFlow.nextStarted(500));
        ViewGroup tags = search.findViewById(R.id.flow_view);
        // The tags arrive asynchronously, so waiting for exactly seven children lets the hot-word
        // reply land and fixes the expected count; after five seconds the wait gives up.
        assertTrue(AppFlow.waitFor(() -> tags.getChildCount() == 7, 5000));
        BrowseFlow.shot(search, "search-hotwords");

        search(search, "星河");
        ListView hits = search.findViewById(R.id.sea_get_list);
        // The hit list and the popular list (sea_other_list) fill separately, so each adapter's
        // count is awaited on its own: 1 and 5.
        BrowseFlow.awaitCount(hits.getAdapter(), 1);
        BrowseFlow.awaitCount(((ListView) search.findViewById(R.id.sea_other_list)).getAdapter(), 5);
        assertEquals("搜索结果", header(search));
        assertEquals(View.GONE, tags.getVisibility());
        BrowseFlow.shot(search, "search-hits");
        hits.performItemClick(hits.getChildAt(0), 0, 0);
        // nextStarted(0) takes the intent the click already started, without waiting, and the book
        // travels as the "article" serializable extra.
        assertEquals("miyue_1001", ((NovelModel) AppFlow.nextStarted(0).getSerializableExtra("article")).articleid);
        List<String> words = new ArrayList<>();
        // The counted click is seen through the hot-word list: each round fetches it again, idles
        // 200 ms and passes once the first word is 星河旧梦, for at most five seconds.
        assertTrue(AppFlow.waitFor(() -> {
            MyHuoUrlUtils.getHotWords(l -> {
                // Cleared on each callback so words from an earlier round are not mixed with the
                // new reply.
                words.clear();
                for (Object w : l) words.add(w.toString());
            });
            AppFlow.idle(200);
            return !words.isEmpty() && words.get(0).equals("星河旧梦");
        }, 5000));

        // Results hid the tags (GONE above); closing the search brings them back so the loop below
        // can click one.
        search.findViewById(R.id.search_close).performClick();
        assertEquals(View.VISIBLE, tags.getVisibility());
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((TextView) tags.getChildAt(i)).getText().toString().equals("长安小食记")) {
                tags.getChildAt(i).performClick();
            }
        }
        // The ternary avoids reading row 0 of an empty adapter; matching the id is needed because
        // the old 星河 result is also one row.
        AppFlow.waitFor(() -> "miyue_1002".equals(hits.getAdapter().getCount() == 1 ? row(hits, 0).articleid : ""), 5000);
        assertEquals("miyue_1002", row(hits, 0).articleid);
        assertEquals("长安小食记", ((EditText) search.findViewById(R.id.search_edit)).getText().toString());
    }

    /** An empty keyword sends nothing; a keyword without hits says so and clears the old hits. */
    @Test
    public void emptyOrUnknownKeyword() throws Exception {
        AppFlow.boot();
        Activity search = AppFlow.open(intent(SearchActivity.class));
        search(search, "");
        assertEquals("热门搜索", header(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.flow_view).getVisibility());

        ListView hits = search.findViewById(R.id.sea_get_list);
        search(search, "剑");
        BrowseFlow.awaitCount(hits.getAdapter(), 1);
        search(search, "没有这本书");
        BrowseFlow.awaitCount(hits.getAdapter(), 0);
        assertEquals("没有搜索到相关书籍，请确认搜索内容！", header(search));
        BrowseFlow.shot(search, "search-nothing");
    }
}
