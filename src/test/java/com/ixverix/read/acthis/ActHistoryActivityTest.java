/*
 * Checks both modes of ActHistoryActivity for a freshly signed-in user after one sign-in. Extra
 * "isTask" true shows ticket records and false shows recharge records. Each mode is checked by its
 * title and its list rows.
 */
package com.ixverix.read.acthis;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.utils.MyHuoUrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActHistoryActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The ticket records list what the sign-in earned; the recharge records of a user who never paid are empty. */
    @Test
    public void ticketAndRechargeRecords() throws Exception {
        AppFlow.boot();
        AppFlow.signIn("13900000021");
        // One sign-in call gives the user exactly one ticket record to list.
        AppFlow.reply(cb -> MyHuoUrlUtils.userSign("13900000021", cb));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActHistoryActivity.class);
        Activity tickets = AppFlow.open(intent.putExtra("isTask", true));
        ListView list = tickets.findViewById(R.id.novel_popularity_listview);
        // Waits until the list has drawn its single row before reading its views.
        AppFlow.waitFor(() -> list.getChildCount() == 1, 5000);
        assertEquals("书券记录", text(tickets, R.id.tvTitNovel));
        assertEquals("签到1天", ((TextView) list.getChildAt(0).findViewById(R.id.task_name)).getText().toString());
        assertEquals("+1书券", ((TextView) list.getChildAt(0).findViewById(R.id.get_tickets)).getText().toString());
        AppFlow.screenshot(tickets, "history-tickets");

        // The same Intent is reused; putExtra overwrites "isTask" with false.
        Activity paid = AppFlow.open(intent.putExtra("isTask", false));
        // Gives the recharge request time to answer before asserting that the list is still empty.
        AppFlow.idle(1000);
        assertEquals("充值记录", text(paid, R.id.tvTitNovel));
        assertEquals(0, ((ListView) paid.findViewById(R.id.novel_popularity_listview)).getCount());
    }
}
