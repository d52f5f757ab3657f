/*
 * Checks that MiSettManager keeps bookmarks and reading progress across a simulated restart.
 * restarted clears the singleton, so getInstance builds it again from its files, and each read
 * after that goes through a fresh instance. mark builds a bookmark from a chapter and a start that
 * ends 100 characters later.
 */
package com.ixverix.read.utils;

import com.quavatra.base.manager.support.BookMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reader's store: bookmarks and progress outlive the process; a place is marked once. */
@RunWith(RobolectricTestRunner.class)
public class MiSettManagerTest {

    private static BookMark mark(int chapter, int start, String title) {
        BookMark m = new BookMark();
        m.chapter = chapter;
        m.startPos = start;
        m.endPos = start + 100;
        m.title = title;
        return m;
    }

    /** As after a restart: the next call builds the store again from its files. */
    private static MiSettManager restarted() {
        // Nulling the static instance forces the next getInstance to reload from storage.
        ReflectionHelpers.setStaticField(MiSettManager.class, "instance", null);
        return MiSettManager.getInstance();
    }

    @Test
    public void bookmarksPersist() {
        MiSettManager store = MiSettManager.getInstance();
        // Clears marks left by an earlier run, so the counts start from zero.
        store.clearBookMarks("b1");
        assertTrue(store.addBookMark("b1", mark(1, 0, "一")));
        assertTrue(store.addBookMark("b1", mark(2, 120, "二")));
        // A mark with the same chapter and start is refused; the next one, at 240 in the same
        // chapter, is accepted.
        assertFalse(store.addBookMark("b1", mark(2, 120, "二")));
        assertTrue(store.addBookMark("b1", mark(2, 240, "二")));
        assertTrue(restarted().getBookMarks("b2").isEmpty());

        List<BookMark> marks = restarted().getBookMarks("b1");
        assertEquals(3, marks.size());
        // The middle mark is the second one added, so marks come back in the order they were
        // added.
        assertEquals(120, marks.get(1).startPos);
        assertEquals("二", marks.get(1).title);
        marks.remove(0);
        // Writes the edited list back, replacing the three marks with two.
        restarted().saveBookChapters("b1", marks);
        assertEquals(2, restarted().getBookMarks("b1").size());
        restarted().clearBookMarks("b1");
        assertTrue(restarted().getBookMarks("b1").isEmpty());
    }

    @Test
    public void progressPersistsAndMovesToThePrefixedId() {
        // No saved progress reads as chapter 1 at positions 0 and 0.
        assertArrayEquals(new int[]{1, 0, 0}, MiSettManager.getInstance().getReadProgress("miyue_7"));
        MiSettManager.getInstance().saveReadProgress("7", 3, 40, 80);
        // Progress saved under "7" moves to "miyue_7", after which "7" reads as the default.
        restarted().refreshReadPro("miyue_7");
        assertArrayEquals(new int[]{3, 40, 80}, restarted().getReadProgress("miyue_7"));
        assertArrayEquals(new int[]{1, 0, 0}, restarted().getReadProgress("7"));
    }
}
