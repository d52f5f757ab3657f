/*
 * Tests the share panel opened by the daily share task on the welfare screen, on a device with
 * neither WeChat nor QQ installed. openPanel taps the task, takes the latest popup window
 * Robolectric recorded and returns its row of targets.
 */
package com.quavatra.base.share;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.welfare.WelfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopWindowsHelpTest {

    /**
     * Fails unless the tap left a showing popup, then returns its content view as the row of share
     * targets.
     */
    private static LinearLayout openPanel(TextView shareTask) {
        shareTask.performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        return (LinearLayout) panel.getContentView();
    }

    /** The daily share task opens the panel; WeChat's SDK finds no WeChat app, QQ reports a cancel: nothing is shared. */
    @Test
    public void sharePanelWithoutWeChatOrQQ() throws Exception {
        AppFlow.boot();
        AppFlow.signIn("13900000061");
        Activity a = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), WelfActivity.class));
        ListView daily = a.findViewById(R.id.list_norm_task);
        // The daily task list must lay out its four rows before the first row's button can be
        // read.
        AppFlow.waitFor(() -> daily.getChildCount() == 4, 5000);
        TextView shareTask = daily.getChildAt(0).findViewById(R.id.btn_new_user);
        assertEquals("去完成", shareTask.getText().toString());

        LinearLayout panel = openPanel(shareTask);
        assertEquals(4, panel.getChildCount());
        assertEquals("微信好友", ((TextView) panel.getChildAt(0)).getText().toString());
        // Without WeChat installed, the first target only shows a toast.
        panel.getChildAt(0).performClick();
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());

        // The toast is cleared and time moves on before the panel is reopened, so an absent toast
        // below means the QQ target showed none.
        ShadowToast.reset();
        AppFlow.idle(900);
        openPanel(shareTask).getChildAt(2).performClick();
        AppFlow.idle(200);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The button still reads 去完成, so the cancelled share did not complete the task.
        assertEquals("去完成", shareTask.getText().toString());
    }
}
