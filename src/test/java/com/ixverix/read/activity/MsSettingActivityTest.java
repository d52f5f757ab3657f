/*
 * Opens settings from the mine screen as a logged-out user and changes two switches and the
 * page-flip style. It then runs clear cache, cancelling first and confirming second, and reopens
 * settings to check that the choices were kept. The confirm helper finds the dialog fragment by
 * tag and clicks one of its buttons, with idle time on both sides so the dialog exists and its
 * work has run. A real file under Constant.PATH_TXT shows what clear cache deletes.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.RadioGroup;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.view.FlipStyleSelectDialog;
import com.ixverix.read.view.SwitchView;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.manager.support.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings (from home's 我的) switches and flip style are kept; clear cache asks, then deletes the stored text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MsSettingActivityTest {

    /**
     * Waits 100 ms so the dialog fragment is added under tag, then clicks OK or cancel in its
     * dialog. It waits again so the effects of the click are in place before the caller asserts.
     */
    private static void confirm(Activity a, String tag, boolean ok) {
        AppFlow.idle(100);
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        d.getDialog().findViewById(ok ? R.id.btConfirmOk : R.id.btConfirmCancel).performClick();
        AppFlow.idle(100);
    }

    @Test
    public void switchesFlipStyleAndClearCache() throws Exception {
        AppFlow.boot();
        UserCenter.logout();
        Activity mine = AccountFlow.mine();
        Activity settings = AccountFlow.settings(mine);
        // With no user logged in, the logout row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.btnExitLogin).getVisibility());
        // the channel settings the splash fetched (check_info) show the auto-buy row
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llAutoBuyNextChapter).getVisibility());
        // Taps each switch once. The reopened screen later reads update off and relax on, which is
        // the state these taps leave behind.
        AccountFlow.tap(settings.findViewById(R.id.isRemindUpdate));
        AccountFlow.tap(settings.findViewById(R.id.isRemindRelax));
        AccountFlow.tap(settings.findViewById(R.id.flipStyle));
        AppFlow.idle(100);
        FlipStyleSelectDialog flip = (FlipStyleSelectDialog) settings.getFragmentManager().findFragmentByTag(FlipStyleSelectDialog.TAG);
        ((RadioGroup) flip.getDialog().findViewById(R.id.rgSelectFlipStyle)).check(R.id.rbPageFlipThree);
        flip.getDialog().findViewById(R.id.btConfirm).performClick();
        assertEquals("无效果", AccountFlow.text(settings, R.id.tvFlipStyle));
        assertEquals(2, SharedPreferencesUtil.getInstance().getInt("flipStyle", 0));

        // Clear cache: "cancel" keeps the stored chapters, "OK" deletes them.
        File chapter = new File(Constant.PATH_TXT, "miyue_1001/1.txt");
        // createNewFile must return true, so the chapter file did not already exist and its later
        // absence comes from clear cache alone.
        chapter.getParentFile().mkdirs();
        assertTrue(chapter.createNewFile());
        AccountFlow.tap(settings.findViewById(R.id.clearCache));
        confirm(settings, "ClearCacheDialog", false);
        assertTrue(chapter.exists());
        AccountFlow.tap(settings.findViewById(R.id.clearCache));
        // The screenshot is taken while the confirm dialog is up.
        AppFlow.screenshot(settings, "settings");
        confirm(settings, "ClearCacheDialog", true);
        assertFalse(chapter.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        // The screen opened again shows what was chosen.
        Activity again = AccountFlow.settings(mine);
        assertFalse(((SwitchView) again.findViewById(R.id.isRemindUpdate)).isSwitch());
        assertTrue(((SwitchView) again.findViewById(R.id.isRemindRelax)).isSwitch());
        assertEquals("无效果", AccountFlow.text(again, R.id.tvFlipStyle));
    }
}
