/*
 * Drives the home screen under Robolectric through three checks: its four tab bodies and the shelf
 * drawer, the consent popup, and the press-back-twice exit. Each test starts home through
 * BrowseFlow or Robolectric's activity controller, acts on real views, and reads results back from
 * the shadow application (latest popup, toasts, started intents) and from SharedPreferencesUtil.
 * The consent test needs the clock advanced past the popup's delay before the popup exists. Its
 * second half relies on the "UserYinDialog" value that the ticked "agree" stored in its first
 * half.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.BrowseFlow;
import com.ixverix.read.R;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.tabview.CatelineView;
import com.ixverix.read.tabview.ItemListView;
import com.ixverix.read.tabview.NovelCityView;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.manager.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /**
     * Robolectric keeps the last popup shown in the application. If a later screen shows none,
     * this still returns the earlier, dismissed popup, whose isShowing is then false.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Four tabs over one body each, and the shelf drawer, refreshed when home comes back. */
    @Test
    public void tabsSwitchBodiesAndTheDrawerShowsTheShelf() throws Exception {
        // setup runs create, start and resume, so the tabs and the drawer exist before any click.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, BrowseFlow.homeIntent()).setup();
        HomeActivity home = controller.get();
        ViewGroup bodies = home.findViewById(R.id.container);
        Class<?>[] types = {NovelCityView.class, ItemListView.class, ItemListView.class, CatelineView.class};
        int[] tabs = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4};
        // Clicks from the last tab to the first so that each click changes the visible body. After
        // each click, the four children of container keep their order and types, and only child i
        // is VISIBLE while the rest are GONE.
        for (int i = 3; i >= 0; i--) {
            home.findViewById(tabs[i]).performClick();
            for (int j = 0; j < 4; j++) {
                assertEquals(types[j], bodies.getChildAt(j).getClass());
                assertEquals(i == j ? View.VISIBLE : View.GONE, bodies.getChildAt(j).getVisibility());
            }
        }

        GridView shelf = home.tabView.leftDrawer.findViewById(R.id.lib_table);
        NovLibModel book = new NovLibModel();
        book.articleId = "miyue_1004";
        book.articleName = "云端咖啡馆";
        // Stores a shelf book straight into the database. Pausing and resuming home makes it
        // reload the shelf, which is why the count reads 2 afterwards.
        CommDao.createOrUpdateModel(book);
        controller.pause().resume();
        assertEquals(2, shelf.getAdapter().getCount()); // the book and the "add a book" cell
        home.findViewById(R.id.tab_shelf).performClick();
        BrowseFlow.shot(home, "home-drawer"); // drawing moves the drawer
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer)).isDrawerVisible(GravityCompat.START));
    }

    /** The consent popup: links open the two legal pages; "agree" closes it only with the tick. */
    @Test
    public void consentPopupClosesOnlyWhenTicked() throws Exception {
        BrowseFlow.home();
        // The popup only shows after a delay, so 2100 ms of idle time passes before it is looked
        // up.
        AppFlow.idle(2100);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        TextView text = popup.getContentView().findViewById(R.id.txt_info_notice);
        // The notice text carries the links as ClickableSpans. Clicking the first and then the
        // second must start NoticeActivity with "NoticeType" 0 and then 1, which is the link's
        // index.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(text);
            Intent notice = AppFlow.nextStarted(0);
            assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
            assertEquals(i, notice.getIntExtra("NoticeType", -1));
        }
        View agree = popup.getContentView().findViewById(R.id.tvnotice);
        // With the check box unticked, "agree" leaves the popup up and stores nothing under
        // "UserYinDialog".
        agree.performClick();
        assertTrue(popup.isShowing());
        assertNull(SharedPreferencesUtil.getInstance().getString("UserYinDialog")); // not agreed yet
        ((CheckBox) popup.getContentView().findViewById(R.id.notice_checkBox)).setChecked(true);
        agree.performClick();
        assertFalse(popup.isShowing());

        // Consent is remembered: the next home shows no popup.
        assertEquals("同意", SharedPreferencesUtil.getInstance().getString("UserYinDialog"));
        // A second HomeActivity, given the same 2100 ms wait, must not show a new popup.
        AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AppFlow.idle(2100);
        assertFalse(latestPopup().isShowing());
    }

    /** Back once warns, back again within a second leaves; after the second has passed it warns again. */
    @Test
    public void backTwiceLeaves() {
        Activity home = BrowseFlow.home();
        // Only an ACTION_DOWN back event is sent, and it goes straight to onKeyDown, so no key-up
        // handling is involved.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 1100 ms passes the one-second window, so the next back counts as a first press again and
        // only warns. The third press, with no time passed, finishes the activity.
        AppFlow.idle(1100);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
