/*
 * Checks that the chapter list screen trusts its stored chapter list for a book only while that
 * list ends at the book's latest chapter. The helper cache writes numbered chapters for a book id
 * into MiSettManager, and open starts ChapterActivity with the novel in its "novelChap" extra and
 * returns the chapter ListView. The one test runs both helpers twice against the same novel from
 * BookFlow, first with a complete cache and then with a short one.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.widget.ListView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.model.ChapterModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.MiSettManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The table of contents trusts its cache only while it ends at the book's latest chapter. */
@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {

    /**
     * Builds count free chapters whose ids run id_1 to id_count and whose names are "cached n".
     * For example, cache("miyue_1005", 3) ends at miyue_1005_3, and a row still named "cached 3"
     * proves no fetch replaced it.
     */
    private static List<ChapterModel> cache(String id, int count) {
        List<ChapterModel> list = new ArrayList<>();
        for (int n = 1; n <= count; n++) {
            ChapterModel c = new ChapterModel();
            c.chapterId = id + "_" + n;
            c.chapterName = "cached " + n;
            c.chapterorder = n;
            c.saleprice = "0";
            list.add(c);
        }
        MiSettManager.getInstance().addBookChapters(id, list);
        return list;
    }

    private static ListView open(NovelModel novel) {
        return AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("novelChap", novel))
                .findViewById(R.id.list_chapter);
    }

    @Test
    public void staleCacheIsFetchedAgain() throws Exception {
        BookFlow.start();
        NovelModel novel = BookFlow.novel("miyue_1005"); // latest chapter miyue_1005_3
        cache("miyue_1005", 3);
        ListView list = open(novel);
        AppFlow.idle(1000);
        // The cache ends at the latest chapter, so the third row keeps its cached name.
        assertEquals("cached 3", ((ChapterModel) list.getAdapter().getItem(2)).chapterName);

        // Overwrites the stored list with two chapters, so it now ends at miyue_1005_2 and is
        // behind the book.
        cache("miyue_1005", 2);
        ListView fresh = open(novel);
        // The stale cache must be fetched again: the list grows to three rows with the fetched
        // name, and the store is refilled with three chapters.
        assertTrue(AppFlow.waitFor(() -> fresh.getCount() == 3, 5000));
        assertEquals("第三章 剑鸣", ((ChapterModel) fresh.getAdapter().getItem(2)).chapterName);
        assertEquals(3, MiSettManager.getInstance().getBookChapters("miyue_1005").size());
    }
}
