package com.ixverix.read.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.CheckChannelUtils;
import com.ixverix.read.utils.KouActionUtils;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadActivityPaywallTest {

    private static final long DAY = 24 * 3600 * 1000L;

    /** The reader at chapter n of the 30-chapter book, after the channel settings came from the server as at start. */
    private static ActivityController<ReadActivity> read(int n) throws Exception {
        CheckChannelUtils.getVipAct1();
        AppFlow.waitFor(() -> !TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("luomi_channel")), 5000);
        List<NovelModel> book = new ArrayList<>();
        KouActionUtils.getNovelsByZip("search", 1, 1, "", "miyue_1006", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                book.addAll((List<NovelModel>) list);
            }
        });
        AppFlow.waitFor(() -> !book.isEmpty(), 5000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra(ReadActivity.BASEORM_MODEL, book.get(0)).putExtra(ReadActivity.CHAPTER_ID, "miyue_1006_" + n);
        ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        // Until the chapter list is in and the pay check has run: the overlay or a dialog is up.
        AppFlow.waitFor(() -> shown(reader.get(), R.id.chappaypop) == View.VISIBLE || ShadowDialog.getLatestDialog() != null, 5000);
        return reader;
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** A user without VIP is stopped at chapter 26 (no ad in its banner); the VIP entry leads to the VIP page, and back again the wall stands. */
    @Test
    public void chapterPast25IsWalledWithoutVip() throws Exception {
        AppFlow.boot();
        AppFlow.signIn("13900000051");
        ActivityController<ReadActivity> reader = read(26);
        ReadActivity a = reader.get();
        assertEquals(View.VISIBLE, shown(a, R.id.chappaypop));
        assertEquals(View.GONE, shown(a, R.id.btn_share));
        AppFlow.idle(300);
        // the overlay's banner through AdamHelpers: the ad SDK stand-ins report no ad, the box stays empty
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.read_ban)).getChildCount());
        AppFlow.screenshot(a, "paywall");
        // The overlay covers the page: a tap above its buttons turns no page.
        BookFlow.closeGuide(a);
        int[] at = BookFlow.page(a).getReadPos();
        BookFlow.tap(a.findViewById(R.id.rlBookReadRoot), 0.9f, 0.1f);
        assertArrayEquals(at, BookFlow.page(a).getReadPos());

        a.findViewById(R.id.lay_dian_num).performClick();
        assertEquals(ActionVipActivity.class.getName(), AppFlow.nextStarted(500).getComponent().getClassName());
        reader.pause().resume();
        assertEquals(View.VISIBLE, shown(a, R.id.chappaypop));
        a.findViewById(R.id.btn_pay_chap).performClick();
        assertEquals(View.GONE, shown(a, R.id.chappaypop));
    }

    /** Chapters up to 25 have no wall, but three days after first start the reader asks for a rating, and "cancel" leaves the book. */
    @Test
    public void chapter25AsksForARating() throws Exception {
        AppFlow.boot();
        AppFlow.signIn("13900000052");
        SharedPreferencesUtil.getInstance().putString("first_load_app", System.currentTimeMillis() - 4 * DAY + "");
        ReadActivity a = read(25).get();
        assertEquals(View.GONE, shown(a, R.id.chappaypop));
        Dialog praise = ShadowDialog.getLatestDialog();
        assertTrue(praise.isShowing());
        praise.findViewById(R.id.tvNoticeCancel).performClick();
        assertTrue(a.isFinishing());
    }

    /** A share more than seven days old opens nothing, the wall offers no share, and a guest's VIP entry asks to log in. */
    @Test
    public void oldShareKeepsTheWall() throws Exception {
        AppFlow.boot();
        UserCenter.logout();
        SharedPreferencesUtil.getInstance().putString("Share_Data2", System.currentTimeMillis() - 8 * DAY + "");
        ReadActivity a = read(27).get();
        assertEquals(View.VISIBLE, shown(a, R.id.chappaypop));
        assertEquals(View.GONE, shown(a, R.id.btn_share));
        a.findViewById(R.id.lay_dian_num).performClick();
        assertEquals(MsLoginActivity.class.getName(), AppFlow.nextStarted(500).getComponent().getClassName());
    }
}
