package com.ixverix.read.view.readview;

import com.ixverix.read.model.ChapterModel;
import com.ixverix.read.utils.MiSettManager;
import com.quavatra.base.manager.support.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reading engine's rules: pages at chapter ends, saved progress, chapters it cannot load. */
@RunWith(RobolectricTestRunner.class)
public class ReadViewTest {

    private static final String BOOK = "test_book";
    private final List<ChapterModel> chapters = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    private final OnReadStateChangeListener listener = new OnReadStateChangeListener() {
        public void onChapterChanged(int chapter) {
            events.add("chapter " + chapter);
        }

        public void onPageChanged(int chapter, int state) {
            events.add("page " + chapter + " " + state);
        }

        public void onLoadChapterFailure(int chapter) {
            events.add("failure " + chapter);
        }

        public void onCenterClick() {
        }

        public void onFlip() {
        }
    };

    /** Chapters 1 and 2 on disk (1 runs over several pages), chapter 3 listed but not fetched. */
    @Before
    public void book() throws Exception {
        MiSettManager.getInstance().removeReadProgress(BOOK);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) text.append("　　第").append(i).append("段，夜里的灯塔一直亮着。\n");
        for (int n = 1; n <= 3; n++) {
            ChapterModel c = new ChapterModel();
            c.chapterName = "第" + n + "章";
            c.chapterorder = n;
            chapters.add(c);
            if (n < 3) {
                try (FileOutputStream out = new FileOutputStream(FileUtils.getChapterFile(BOOK, n))) {
                    out.write((n == 1 ? text.toString() : "　　第二章只有一页，短短一段话而已，够五十个字节了。\n").getBytes("UTF-8"));
                }
            }
        }
    }

    private BaseReadView view() {
        BaseReadView v = new NoAimWidget(RuntimeEnvironment.getApplication(), BOOK, "书", chapters, listener);
        v.layout(0, 0, 320, 480);
        return v;
    }

    @Test
    public void pagesRunOverChapterEnds() {
        BaseReadView v = view();
        v.jumpToChapter(1, 0);
        v.prePage(); // nothing before the first page
        assertEquals(Arrays.asList("chapter 1", "page 1 0"), events);
        for (int i = 0; i < 50 && v.getReadPos()[0] == 1; i++) v.nextPage();
        // Only the last page of chapter 1 reported state 1, then chapter 2 opened on its first page.
        assertTrue(events.size() > 5);
        assertEquals(1, java.util.Collections.frequency(events, "page 1 1"));
        assertEquals(Arrays.asList("page 1 1", "chapter 2", "page 2 1"), events.subList(events.size() - 3, events.size()));
        assertEquals(0, v.getReadPos()[1]);
        v.prePage();
        assertEquals("page 1 1", events.get(events.size() - 1));
        v.nextPage();
        events.clear();
        v.nextPage(); // chapter 3 has no text yet: the reader hears of it (it waits for failure + 1) and the page stays
        assertEquals(Arrays.asList("failure 2"), events);
        assertEquals(2, v.getReadPos()[0]);
    }

    @Test
    public void progressIsSavedAndRestored() {
        BaseReadView v = view();
        v.jumpToChapter(1, 0);
        v.nextPage();
        v.nextPage();
        int[] pos = v.getReadPos();
        assertArrayEquals(pos, MiSettManager.getInstance().getReadProgress(BOOK));
        assertTrue(pos[1] > 0 && pos[2] > pos[1]);

        BaseReadView again = view();
        again.init(0);
        assertArrayEquals(pos, again.getReadPos());
        // A bigger font lays the chapter out again; the page still holds the character it started with.
        again.setFontSize(40);
        int[] bigger = again.getReadPos();
        assertTrue(bigger[1] <= pos[1] && pos[1] < bigger[2]);
        assertArrayEquals(bigger, MiSettManager.getInstance().getReadProgress(BOOK));
    }
}
