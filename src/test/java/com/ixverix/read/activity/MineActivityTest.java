/*
 * Runs, as a logged-out user, the feedback, rate and about entries of the mine screen. Each tap
 * starts an intent, and AppFlow.open turns that intent into the next running screen. Two messages
 * are sent in the feedback thread, and the stored records are then read back with AVQuery. For the
 * rate entry and the about screen's QQ row, only the data URI of the started intent is checked.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.widget.TextView;

import com.avos.avoscloud.AVQuery;
import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Feedback from the mine screen (home's 我的) reaches the feedback store; rate and QQ open their apps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineActivityTest {

    /**
     * Types into the thread's android.R.id.edit field and clicks android.R.id.button1, the stock
     * ids that the feedback thread screen uses for input and send.
     */
    private static void send(Activity thread, String text) {
        ((TextView) thread.findViewById(android.R.id.edit)).setText(text);
        thread.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void feedbackRateAndQq() throws Exception {
        AppFlow.boot();
        UserCenter.logout();
        Activity mine = AccountFlow.mine();
        AccountFlow.tap(mine.findViewById(R.id.mine_feedback));
        Activity thread = AppFlow.open(shadowOf(mine).getNextStartedActivity());
        send(thread, "翻页时偶尔卡顿");
        send(thread, "夜间模式太亮");
        AppFlow.idle(200);
        AppFlow.screenshot(thread, "feedback");
        // The feedback record is matched by its fixed contact text, and the reply record by its
        // content. So exactly one stored reply must hold the second message.
        assertFalse(new AVQuery<>("UserFeedback").whereEqualTo("contact", "来自律动小说免费阅读端").find().isEmpty());
        assertEquals(1, new AVQuery<>("FeedbackReply").whereEqualTo("content", "夜间模式太亮").find().size());

        AccountFlow.tap(mine.findViewById(R.id.mine_comment));
        assertEquals("market://details?id=com.ixverix.read", shadowOf(mine).getNextStartedActivity().getDataString());
        AccountFlow.tap(mine.findViewById(R.id.mine_about));
        Activity about = AppFlow.open(shadowOf(mine).getNextStartedActivity());
        AccountFlow.tap(about.findViewById(R.id.layoutQQ));
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
