/*
 * Runs the book-reading features end to end under Robolectric, with native graphics so that
 * screenshots render real pixels. Each test begins with BookFlow.start, which boots the app,
 * empties the shelf table and walks through the splash. It then fetches books by id from the
 * server, opens their detail pages and follows the intents those pages start: into the reader, the
 * table of contents, the shelf and the shelf's edit screen. Results are checked three ways:
 * through views and toasts, through the NovLibModel rows that shelf() queries from the database,
 * and through the chapter files and preferences the reader writes.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.support.v7.widget.ListPopupWindow;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.model.BannerModel;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.MiSettManager;
import com.ixverix.read.utils.ScreenUtils;
import com.ixverix.read.view.readview.BaseReadView;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.CommonData;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import com.ixverix.read.view.ConfirmDialog;
import com.ixverix.read.view.FlipStyleSelectDialog;
import com.ixverix.read.view.readview.PageWidget;
import com.quavatra.base.manager.SettingManager;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The book jobs, each run from the screen that starts it against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookJobsTest {

    /**
     * Shelf rows for one book, matched on the articleId column. Tests read its size as 1 for a
     * book on the shelf and 0 for one that is not.
     */
    private static List<NovLibModel> shelf(String id) {
        return CommDao.query(Collections.<String, Object>singletonMap("articleId", id), NovLibModel.class);
    }

    /** The detail page shows the book and related books; "read" opens the reader on it. */
    @Test
    public void detailPageShowsTheBookAndStartsReading() throws Exception {
        BookFlow.start();
        // Both books go through the same checks, each on its own detail screen built by
        // BookFlow.detail.
        for (String id : new String[]{"miyue_1001", "miyue_1002"}) {
            NovelModel novel = BookFlow.novel(id);
            NovelInfoActivity info = BookFlow.detail(novel);
            GridView related = info.findViewById(R.id.grid_info_people);
            // The related grid gets its adapter once the related books arrive. The 1.5 s idle then
            // lets pending work run before the screenshot.
            AppFlow.waitFor(() -> related.getAdapter() != null, 5000);
            AppFlow.idle(1500);
            AppFlow.screenshot(info, "detail-" + id);
            assertEquals(novel.articlename, ((TextView) info.findViewById(R.id.tvName)).getText().toString());
            // lastupdateChapter is a |-separated field, and its third part is what the page shows
            // as the last chapter. For a value a|b|c the view must read c.
            assertEquals(novel.lastupdateChapter.split("\\|")[2], ((TextView) info.findViewById(R.id.tvLastChapter)).getText().toString());
            assertTrue(((TextView) info.findViewById(R.id.tvBookType)).getText().length() > 0);
            info.findViewById(R.id.btnOpenBook).performClick();
            Intent read = AppFlow.nextStarted(500);
            assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
            // The reader receives the NovelModel itself under BASEORM_MODEL, and its articleid
            // must be the id of the book that was opened.
            assertEquals(id, ((NovelModel) read.getSerializableExtra(ReadActivity.BASEORM_MODEL)).articleid);
        }
        // miyue_1001 shares its category with miyue_1007 only.
        NovelInfoActivity info = BookFlow.detail(BookFlow.novel("miyue_1001"));
        GridView related = info.findViewById(R.id.grid_info_people);
        // A count of exactly one shows that the grid holds only miyue_1007 before it is clicked.
        assertTrue(AppFlow.waitFor(() -> related.getAdapter() != null && related.getCount() == 1, 5000));
        // With a null view, performItemClick still reaches the grid's item listener for position
        // 0.
        related.performItemClick(null, 0, 0);
        assertEquals("miyue_1007", ((NovelModel) AppFlow.nextStarted(500).getSerializableExtra("article")).articleid);
        // The promo picture is a topline book: the page for it replaces this one.
        NovelInfoActivity promo = BookFlow.detail(BookFlow.novel("miyue_1003"));
        // banAdvertMod is read by reflection. A non-null novelId means the promo has loaded and
        // the picture's click has a book to open.
        assertTrue(AppFlow.waitFor(() -> ReflectionHelpers.<BannerModel>getField(promo, "banAdvertMod").novelId != null, 5000));
        promo.findViewById(R.id.img_info_ban_nov).performClick();
        Intent next = AppFlow.nextStarted(3000);
        assertEquals(ReflectionHelpers.<BannerModel>getField(promo, "banAdvertMod").novelId, ((NovelModel) next.getSerializableExtra("article")).articleid);
        // After it starts the promo book's page, the detail screen finishes itself.
        assertTrue(promo.isFinishing());
    }

    /** The detail page's shelf button adds once; the reader's exit dialog adds a book read without it. */
    @Test
    public void booksAreAddedToTheShelf() throws Exception {
        BookFlow.start();
        NovelInfoActivity info = BookFlow.detail(BookFlow.novel("miyue_1001"));
        info.findViewById(R.id.imgShelf).performClick();
        assertEquals("书架收藏成功！", ShadowToast.getTextOfLatestToast());
        // The second tap finds the book already stored. The toast changes and the row count stays
        // at 1, so repeated taps never duplicate a row.
        info.findViewById(R.id.imgShelf).performClick();
        assertEquals("书架已存在本书籍！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shelf("miyue_1001").size());

        info = BookFlow.detail(BookFlow.novel("miyue_1002"));
        info.findViewById(R.id.btnOpenBook).performClick();
        ReadActivity read = BookFlow.reader(AppFlow.nextStarted(500));
        // Chapter 2 is on disk before nextPage, so the turn lands in chapter 2 and the saved row
        // records 2.
        BookFlow.cached("miyue_1002", 2);
        BookFlow.page(read).nextPage();
        // onKeyDown is called directly rather than through dispatch. Because the book is not on
        // the shelf, the reader asks whether to add it.
        read.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(200);
        assertTrue(read.isFinishing());
        NovLibModel row = shelf("miyue_1002").get(0);
        // bookMarks holds the chapter number reached. lastReadChapterId joins the book id and that
        // number: miyue_1002 and 2 give miyue_1002_2.
        assertEquals(2, row.bookMarks);
        assertEquals("miyue_1002_2", row.lastReadChapterId);

        // "不了" leaves the shelf as it is and drops the chapters fetched for the book.
        BookFlow.detail(BookFlow.novel("miyue_1003")).findViewById(R.id.btnOpenBook).performClick();
        read = BookFlow.reader(AppFlow.nextStarted(500));
        read.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFlow.idle(200);
        assertTrue(read.isFinishing());
        assertTrue(shelf("miyue_1003").isEmpty());
        // The book's shelf row is still absent and chapter 1's file is gone, so saying no removes
        // what the reader fetched.
        assertNull(BookUtil.getChapterFile("miyue_1003", 1));
    }

    /** Back, pressed and let go in the reader of a book off the shelf, waits for the exit dialog's answer. */
    @Test
    public void backWaitsForTheShelfQuestion() throws Exception {
        BookFlow.start();
        BookFlow.detail(BookFlow.novel("miyue_1004")).findViewById(R.id.btnOpenBook).performClick();
        ReadActivity read = BookFlow.reader(AppFlow.nextStarted(500));
        // Back arrives here as a down and up pair through dispatchKeyEvent, as a real key press
        // would, unlike the direct onKeyDown calls in the other tests.
        read.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        read.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppFlow.idle(200);
        // The screen is still open after the up event: it waits for the dialog's answer instead of
        // finishing.
        assertFalse(read.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(200);
        assertTrue(read.isFinishing());
        assertEquals(1, shelf("miyue_1004").size());
    }

    /** The table of contents is fetched once, then read from the cache; a chapter opens the reader there. */
    @Test
    public void tableOfContentsOpensAChapter() throws Exception {
        BookFlow.start();
        for (String id : new String[]{"miyue_1003", "miyue_1004"}) {
            NovelInfoActivity info = BookFlow.detail(BookFlow.novel(id));
            info.findViewById(R.id.tvChapter).performClick();
            Intent toc = AppFlow.nextStarted(500);
            assertEquals(ChapterActivity.class.getName(), toc.getComponent().getClassName());
            Activity chapters = AppFlow.open(toc);
            ListView list = chapters.findViewById(R.id.list_chapter);
            // Each of the two books has three chapters. The list count and the stored chapter list
            // must both reach 3.
            assertTrue(AppFlow.waitFor(() -> list.getCount() == 3, 5000));
            // MiSettManager keeps the fetched chapter list per book id. Its size of 3 shows the
            // list was stored, and the second opening below relies on that.
            assertEquals(3, MiSettManager.getInstance().getBookChapters(id).size());
            AppFlow.screenshot(chapters, "chapters-" + id);
            // The cached list shows at once the second time.
            list.performItemClick(null, 1, 1);
            Intent read = AppFlow.nextStarted(500);
            assertEquals(id + "_2", read.getStringExtra(ReadActivity.CHAPTER_ID));
            // Opening the same intent again shows all three rows without waiting, because the list
            // now comes from the cache.
            assertEquals(3, ((ListView) AppFlow.open(toc).findViewById(R.id.list_chapter)).getCount());
            ReadActivity reader = BookFlow.reader(read);
            BaseReadView page = BookFlow.page(reader);
            // The first getReadPos value is the chapter number, counted from 1, so list position 1
            // opened chapter 2.
            assertEquals(2, page.getReadPos()[0]);
            // The reader's own table of contents.
            BookFlow.tap(page, 0.5f);
            reader.findViewById(R.id.tvBookReadToc).performClick();
            ListPopupWindow popup = ReflectionHelpers.getField(reader, "mTocListPopupWindow");
            assertEquals(3, popup.getListView().getCount());
            AppFlow.idle(300);
            BookFlow.shot(popup.getListView().getRootView(), "reader-toc-" + id);
            // Item 2 of the reader's own list is chapter 3. The reader loads it and the chapter
            // number reaches 3.
            popup.performItemClick(2);
            assertTrue(AppFlow.waitFor(() -> page.getReadPos()[0] == 3, 5000));
        }
    }

    /** A chapter whose extraction was cut off before, leaving its temp file, is fetched and shown. */
    @Test
    public void chapterLeftHalfExtractedIsFetchedAgain() throws Exception {
        BookFlow.start();
        // A leftover 1_temp.txt for chapter 1, holding only a heading, is what an extraction cut
        // short leaves behind.
        File temp = new File(CommonData.PATH_TXT + "miyue_1004/1_temp.txt");
        temp.getParentFile().mkdirs();
        Files.write(temp.toPath(), "第一章".getBytes("UTF-8"));
        BookFlow.detail(BookFlow.novel("miyue_1004")).findViewById(R.id.btnOpenBook).performClick();
        ReadActivity read = BookFlow.reader(AppFlow.nextStarted(500));
        assertTrue(BookFlow.page(read).getHeadLine().contains("第一章"));
        // Once it has fetched and shown the chapter, the reader has removed the leftover temp
        // file.
        assertFalse(temp.exists());
    }

    /**
     * For a user who entered with 进入: a chapter is fetched and paged; the next chapter follows
     * its last page, once it is on disk; progress comes back.
     */
    @Test
    public void readingTurnsIntoTheNextChapterAndComesBackThere() throws Exception {
        // start(true) enters through 进入, so the first_load_app preference stays unset for this
        // user.
        BookFlow.start(true);
        for (String id : new String[]{"miyue_1005", "miyue_1006"}) {
            NovelInfoActivity info = BookFlow.detail(BookFlow.novel(id));
            // The book goes on the shelf first. That is why back, later, finishes the reader at
            // once with no question, and why the row keeps the progress.
            info.findViewById(R.id.imgShelf).performClick();
            info.findViewById(R.id.btnOpenBook).performClick();
            ReadActivity read = BookFlow.reader(AppFlow.nextStarted(500));
            BaseReadView page = BookFlow.page(read);
            AppFlow.screenshot(read, "chapter-" + id);
            assertTrue(page.getHeadLine().contains("第一章"));
            // Chapter 2 not on disk yet (chapter 3 is): paging on waits for chapter 2 and shows it.
            BookFlow.cached(id, 2);
            BookFlow.cached(id, 3);
            // Renaming chapter 2 to a .part file makes it look not yet downloaded, while chapter 3
            // stays on disk.
            File second = BookUtil.getChapterFile(id, 2), fetching = new File(second.getPath() + ".part");
            assertTrue(second.renameTo(fetching));
            // A tap at 90% of the width turns forward. With chapter 2 missing, the page stays in
            // chapter 1.
            BookFlow.tap(page, 0.9f);
            assertEquals(1, page.getReadPos()[0]);
            assertTrue(fetching.renameTo(second));
            // After the file is renamed back, 2100 ms is enough time for the reader to pick it up
            // and show chapter 2.
            AppFlow.idle(2100);
            assertEquals(2, page.getReadPos()[0]);
            assertTrue(page.getHeadLine().contains("第二章"));
            // A tap at 10% of the width turns back into chapter 1.
            BookFlow.tap(page, 0.1f);
            assertEquals(1, page.getReadPos()[0]);
            BookFlow.tap(page, 0.9f);
            BookFlow.cached(id, 3); // the last chapter is fetched ahead too
            // The two forward taps lead from chapter 1 through chapter 2 to chapter 3, so chapter
            // 2 fits on a single page here.
            BookFlow.tap(page, 0.9f);
            assertEquals(3, page.getReadPos()[0]);
            read.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(read.isFinishing());
            // The shelf row now records chapter 3 as the chapter reached.
            assertEquals(3, shelf(id).get(0).bookMarks);

            // The shelf row itself is passed as the book, with an empty CHAPTER_ID, so the reader
            // opens at the saved chapter 3.
            ReadActivity again = BookFlow.reader(new Intent(read, ReadActivity.class)
                    .putExtra(ReadActivity.BASEORM_MODEL, shelf(id).get(0)).putExtra(ReadActivity.CHAPTER_ID, ""));
            assertEquals(3, BookFlow.page(again).getReadPos()[0]);
            again.findViewById(R.id.tvInfo).performClick();
            Intent detail = AppFlow.nextStarted(3000);
            assertEquals(id, ((NovelModel) detail.getSerializableExtra("article")).articleid);
            // Opening the detail page from the reader also adds the book id to the hitString set
            // in preferences.
            assertTrue(SharedPreferencesUtil.getInstance().getStringSet("hitString").contains(id));
        }
    }

    /** The shelf lists its books, opens one in the reader, and its edit screen deletes one. */
    @Test
    public void shelfOpensAndDeletesBooks() throws Exception {
        BookFlow.start();
        for (String id : new String[]{"miyue_1001", "miyue_1002"}) {
            BookFlow.detail(BookFlow.novel(id)).findViewById(R.id.imgShelf).performClick();
        }
        Intent shelfScreen = new Intent(RuntimeEnvironment.getApplication(), NovelLibActivity.class);
        Activity lib = AppFlow.open(shelfScreen);
        GridView grid = lib.findViewById(R.id.lib_table);
        // For the two books added, the grid waits until it holds 3 items.
        assertTrue(AppFlow.waitFor(() -> grid.getCount() == 3, 5000));
        AppFlow.idle(500);
        AppFlow.screenshot(lib, "shelf");
        // The menu's layout switch: a one-column list from now on.
        lib.findViewById(R.id.menu_more).performClick();
        // The menu is a popup window, so its view comes from the application shadow's latest popup
        // and not from the activity's window.
        View menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.lay_lib_view).performClick();
        AppFlow.idle(500);
        assertEquals(1, grid.getNumColumns());
        // The layout switch sets layoutStyle to false, so later openings keep the one-column list.
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("layoutStyle", true));
        AppFlow.screenshot(lib, "shelf-list");
        grid.performItemClick(null, 1, 1);
        Intent read = AppFlow.nextStarted(500);
        // In this list, position 1 holds miyue_1001, and its shelf row is passed to the reader.
        assertEquals("miyue_1001", ((NovLibModel) read.getSerializableExtra(ReadActivity.BASEORM_MODEL)).articleId);
        // The long press is made by calling the grid's listener directly. It starts the edit
        // screen that the next line opens.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        Activity edit = AppFlow.open(AppFlow.nextStarted(500));
        edit.findViewById(R.id.txt_time_order).performClick(); // by name from now on
        // The order switch sets libOreder to false. A shelf opened after that lists 长安小食记 first.
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("libOreder", true));
        assertEquals("长安小食记", ((NovLibModel) AppFlow.open(shelfScreen).<GridView>findViewById(R.id.lib_table).getItemAtPosition(0)).articleName);
        ((GridView) edit.findViewById(R.id.list_update)).performItemClick(null, 0, 0);
        // Clicking row 0 checks that book. The wait lets the edit screen update before delete is
        // pressed.
        AppFlow.idle(1000);
        edit.findViewById(R.id.txt_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(200);
        assertTrue(edit.isFinishing());
        // Only miyue_1002 is gone, so row 0 in name order was that book.
        assertTrue(shelf("miyue_1002").isEmpty());
        GridView after = AppFlow.open(shelfScreen).findViewById(R.id.lib_table);
        // The shelf grid drops from 3 items to 2.
        assertEquals(2, after.getCount());
        // LibActivity shows the same lib_table grid over the remaining shelf, with 星河旧梦 first.
        GridView other = AppFlow.open(new Intent(lib, LibActivity.class)).findViewById(R.id.lib_table);
        assertEquals("星河旧梦", ((NovLibModel) other.getItemAtPosition(0)).articleName);
    }

    /** A book checked on the shelf's edit screen stays checked when the order changes: that book is deleted. */
    @Test
    public void checkedBookIsDeletedAfterTheOrderChanges() throws Exception {
        BookFlow.start();
        for (String id : new String[]{"miyue_1002", "miyue_1001"}) {
            BookFlow.detail(BookFlow.novel(id)).findViewById(R.id.imgShelf).performClick();
        }
        Activity edit = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), LibUpdaActivity.class));
        GridView grid = edit.findViewById(R.id.list_update);
        // Two snapshots of the grid's book ids, one per order. Each pass toggles txt_time_order,
        // so after the two passes the screen is back in the first order.
        String[][] orders = new String[2][grid.getCount()];
        for (String[] order : orders) {
            for (int i = 0; i < order.length; i++) order[i] = ((NovLibModel) grid.getItemAtPosition(i)).articleId;
            edit.findViewById(R.id.txt_time_order).performClick();
            AppFlow.idle(1000);
        }
        // row stops at the first position where the two orders differ. If they read A,B and B,A,
        // row stays 0. The loop needs the orders to differ somewhere, or it runs past the arrays'
        // end.
        int row = 0;
        while (orders[0][row].equals(orders[1][row])) row++; // a row that holds another book in the other order
        // The click happens in the first order, so it checks the book orders[0][row]. The order
        // then switches before delete is pressed.
        grid.performItemClick(null, row, row);
        edit.findViewById(R.id.txt_time_order).performClick();
        AppFlow.idle(1000);
        edit.findViewById(R.id.txt_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(200);
        // Every book except the checked one must still have one row, and the checked one none. If
        // the check followed the row instead of the book, a different book would be gone.
        for (String id : orders[0]) {
            assertEquals(id, id.equals(orders[0][row]) ? 0 : 1, shelf(id).size());
        }
    }

    /** Font size, theme, night mode, volume keys, and the flip style chosen in the settings. */
    @Test
    public void readerSettingsApply() throws Exception {
        BookFlow.start();
        NovelInfoActivity info = BookFlow.detail(BookFlow.novel("miyue_1001"));
        info.findViewById(R.id.btnOpenBook).performClick();
        ReadActivity read = BookFlow.reader(AppFlow.nextStarted(500));
        BaseReadView page = BookFlow.page(read);
        // The third getReadPos value is kept. A larger font fits less text on a page, so this
        // value must fall.
        int end = page.getReadPos()[2];
        BookFlow.tap(page, 0.5f);
        read.findViewById(R.id.tvBookReadSettings).performClick();
        assertEquals(View.VISIBLE, read.findViewById(R.id.rlReadAaSet).getVisibility());
        int light = SettingManager.getInstance().getReadBrightness();
        read.findViewById(R.id.ivBrightnessPlus).performClick();
        read.findViewById(R.id.ivBrightnessPlus).performClick();
        // Each plus tap adds 2 to the stored brightness, so two taps give light + 4. The window
        // takes it as a fraction: 40 + 4 = 44 becomes 0.44.
        assertEquals(light + 4, SettingManager.getInstance().getReadBrightness());
        assertEquals((light + 4) / 100f, read.getWindow().getAttributes().screenBrightness, 0.001f);
        for (int i = 0; i < 12; i++) read.findViewById(R.id.tvFontsizePlus).performClick(); // stops at the largest
        // Twelve taps go past the top, which is 29 dp converted to pixels.
        assertEquals(ScreenUtils.dpToPxInt(29), SettingManager.getInstance().getReadFontSize());
        assertTrue(page.getReadPos()[2] < end);
        GridView themes = read.findViewById(R.id.gvTheme);
        themes.performItemClick(null, 2, 2);
        // The theme at grid position 2 is stored as read theme 2.
        assertEquals(2, SettingManager.getInstance().getReadTheme());
        AppFlow.idle(300);
        AppFlow.screenshot(read, "reader-settings");
        read.findViewById(R.id.tvBookReadMode).performClick();
        // Night mode is saved in the isNight preference.
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean("isNight"));
        AppFlow.idle(300);
        AppFlow.screenshot(read, "night");

        BookFlow.cached("miyue_1001", 2);
        // An up event for volume down turns the page while the volume-key option is on. The loop
        // below keeps sending it until the chapter number leaves 1.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        while (page.getReadPos()[0] == 1) assertTrue(read.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        ((CheckBox) read.findViewById(R.id.cbVolume)).setChecked(false);
        // With cbVolume unchecked, the reader no longer takes the key, so onKeyUp returns false.
        assertFalse(read.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, down));

        Activity settings = AppFlow.open(new Intent(read, MsSettingActivity.class));
        settings.findViewById(R.id.flipStyle).performClick();
        AppFlow.idle(200);
        // The flip style dialog is a fragment found by its TAG on the settings screen.
        FlipStyleSelectDialog flip = (FlipStyleSelectDialog) settings.getFragmentManager().findFragmentByTag(FlipStyleSelectDialog.TAG);
        ((RadioGroup) flip.getView().findViewById(R.id.rgSelectFlipStyle)).check(R.id.rbPageFlipTwo);
        flip.getView().findViewById(R.id.btConfirm).performClick();
        // A new reader on the same book, opened with an empty CHAPTER_ID after the style change,
        // is expected to use PageWidget.
        ReadActivity curl = BookFlow.reader(new Intent(read, ReadActivity.class)
                .putExtra(ReadActivity.BASEORM_MODEL, BookFlow.novel("miyue_1001")).putExtra(ReadActivity.CHAPTER_ID, ""));
        BaseReadView widget = BookFlow.page(curl);
        assertTrue(widget instanceof PageWidget);
        int[] at = widget.getReadPos();
        // The next chapter is on disk before the drag, in case the turn crosses into it.
        BookFlow.cached("miyue_1001", at[0] + 1);
        long t = SystemClock.uptimeMillis();
        // A drag from x 300 to x 160 at y 200, which is 140 px to the left. The screenshot is
        // taken mid-drag, before the up event.
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 160, 200, 0));
        AppFlow.screenshot(curl, "curl");
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 160, 200, 0));
        AppFlow.idle(500);
        int[] turned = widget.getReadPos();
        // The turn counts if either the chapter number or the second position value grew.
        assertTrue(turned[0] > at[0] || turned[1] > at[1]);
    }

    /** A bookmark is added once, jumps back to its page, and is removed singly or all at once. */
    @Test
    public void bookmarksAddJumpAndDelete() throws Exception {
        BookFlow.start();
        NovelInfoActivity info = BookFlow.detail(BookFlow.novel("miyue_1003"));
        info.findViewById(R.id.btnOpenBook).performClick();
        ReadActivity read = BookFlow.reader(AppFlow.nextStarted(500));
        BaseReadView page = BookFlow.page(read);
        BookFlow.tap(page, 0.5f);
        // The menu's bookmark button opens the panel. Its add button stores the current page.
        read.findViewById(R.id.tvBookMark).performClick();
        read.findViewById(R.id.tvAddMark).performClick();
        assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
        read.findViewById(R.id.tvAddMark).performClick();
        // A second add on the same page is refused, so only one bookmark exists.
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
        AppFlow.idle(300);
        AppFlow.screenshot(read, "bookmarks");
        BookFlow.cached("miyue_1003", 2);
        // Chapter 2 is on disk first, so nextPage lands in chapter 2.
        page.nextPage();
        assertEquals(2, page.getReadPos()[0]);
        ListView marks = read.findViewById(R.id.lvMark);
        // Item 0 is the bookmark made in chapter 1, and clicking it jumps back there.
        marks.performItemClick(null, 0, 0);
        assertEquals(1, page.getReadPos()[0]);

        // The long press deletes that single bookmark, which empties the stored list for the book.
        marks.getOnItemLongClickListener().onItemLongClick(marks, null, 0, 0);
        assertEquals(0, MiSettManager.getInstance().getBookMarks("miyue_1003").size());
        page.nextPage();
        read.findViewById(R.id.tvAddMark).performClick();
        page.prePage();
        read.findViewById(R.id.tvAddMark).performClick();
        // Bookmarks made on two different pages give the list two entries.
        assertEquals(2, marks.getCount());
        read.findViewById(R.id.tvClear).performClick();
        AppFlow.idle(200);
        // The clear button shows a ConfirmDialog fragment. Its OK button empties both the shown
        // list and the stored marks.
        ConfirmDialog confirm = (ConfirmDialog) read.getFragmentManager().findFragmentByTag("ConfirmDialog");
        confirm.getView().findViewById(R.id.btConfirmOk).performClick();
        assertEquals(0, marks.getCount());
        assertTrue(MiSettManager.getInstance().getBookMarks("miyue_1003").isEmpty());
    }

    /** The code offers no whole-book download: its controls stay hidden on the detail page and in the reader. */
    @Test
    public void downloadControlsStayHidden() throws Exception {
        BookFlow.start();
        NovelInfoActivity info = BookFlow.detail(BookFlow.novel("miyue_1004"));
        // INVISIBLE, so the button still takes up its space in the layout.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.imgDownload).getVisibility());
        info.findViewById(R.id.btnOpenBook).performClick();
        ReadActivity read = BookFlow.reader(AppFlow.nextStarted(500));
        BookFlow.tap(BookFlow.page(read), 0.5f);
        // The top bar is visible after the tap, which shows the menu is open while its download
        // entry stays GONE.
        assertEquals(View.VISIBLE, read.findViewById(R.id.llBookReadTop).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.tvBookReadDownload).getVisibility());
        AppFlow.screenshot(read, "reader-menu");
    }
}
