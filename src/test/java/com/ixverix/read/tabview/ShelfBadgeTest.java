/*
 * Fills the shelf table with chosen chapter records, opens the shelf screen and reads each cell's
 * badge and reading label. shelve writes a book through an upsert keyed by articleId, so writing
 * the same id again replaces the row. shelf opens NovelLibActivity and idles 1.5 s for the update
 * request, and cell reads one view from one grid child. Preference values then show the 30-second
 * throttle and the switch that turns badges off.
 */
package com.ixverix.read.tabview;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.activity.BookFlow;
import com.ixverix.read.activity.NovelLibActivity;
import com.ixverix.read.model.NovLibModel;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.manager.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Shelf badges: a book whose server chapter count passed the stored one is marked, at most one request per 30 s. */
@RunWith(RobolectricTestRunner.class)
public class ShelfBadgeTest {

    private static void shelve(String id, long time, String lastChapter) throws Exception {
        NovLibModel book = new NovLibModel(BookFlow.novel(id), time);
        // Chapter id, order and title joined by "|".
        book.lastupadtechap = lastChapter;
        book.lastReadChapterId = id + "_1";
        book.bookMarks = 1;
        CommDao.createOrUpdateByKeys(book, Collections.<String, Object>singletonMap("articleId", id));
    }

    private static View cell(GridView grid, int position, int id) {
        // getChildAt counts only visible children, so this holds while the cells fit on screen.
        return grid.getChildAt(position).findViewById(id);
    }

    private static GridView shelf() {
        GridView grid = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), NovelLibActivity.class)).findViewById(R.id.lib_table);
        AppFlow.idle(1500);
        return grid;
    }

    @Test
    public void booksWithNewChaptersAreMarked() throws Exception {
        BookFlow.start();
        shelve("miyue_1001", 2000, "miyue_1001_2|2|第二章"); // the server has 3 chapters
        shelve("miyue_1002", 1000, "miyue_1002_3|3|第三章");
        GridView grid = shelf();
        // The larger time puts miyue_1001 first; its stored chapter 2 is below the server's 3, so
        // it is badged, while miyue_1002 already has chapter 3.
        assertEquals(View.VISIBLE, cell(grid, 0, R.id.ivTopLabel).getVisibility());
        assertEquals(View.GONE, cell(grid, 1, R.id.ivTopLabel).getVisibility());
        assertEquals("读到50.00%", ((TextView) cell(grid, 0, R.id.ivUnReadDot)).getText().toString());

        // Within 30 s the flags come from the last answer, not from the server.
        shelve("miyue_1002", 1000, "miyue_1002_1|1|第一章");
        grid = shelf();
        assertEquals(View.GONE, cell(grid, 1, R.id.ivTopLabel).getVisibility());
        // Zeroing the last request time ends the throttle, so the next shelf asks the server and
        // sees that miyue_1002 is behind.
        SharedPreferencesUtil.getInstance().putLong("last_request_time2", 0);
        grid = shelf();
        assertEquals(View.VISIBLE, cell(grid, 1, R.id.ivTopLabel).getVisibility());

        // With this switch false the badge stays hidden, even for a book that is behind.
        SharedPreferencesUtil.getInstance().putBoolean("reNovelUpdate", false);
        assertEquals(View.GONE, cell(shelf(), 0, R.id.ivTopLabel).getVisibility());
        assertTrue(grid.getCount() == 3);
    }
}
