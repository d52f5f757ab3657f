/*
 * Hosts ForumMainView in a test activity and checks the forum home and the unread badge. Host
 * builds the view with an icon and a badge and calls bindData in onCreate to fill the forum tiles;
 * each onResume refreshes the badge through getUnReadFromNet. The tests create Host with
 * Robolectric's ActivityController, then read the intent a tap starts.
 */
package com.quavatra.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixverix.read.AppFlow;
import com.quavatra.base.forum.ForumSeed;
import com.quavatra.base.forum.activity.PostListActivity;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.util.BookUtil;
import com.quavatra.forum.activity.CommentToMeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** ForumMainView is a view for a host to embed; nothing in the program hosts it, so Host here does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ForumMainViewTest {

    /** Example host: the forum home in a plain Activity, under a bar with the comments-to-me icon and its badge. */
    public static class Host extends Activity {
        /**
         * The hosted forum home, kept so onResume can refresh its unread count.
         */
        ForumMainView forum;
        /**
         * The badge, kept so the tests can read its text and visibility.
         */
        TextView unread;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            forum = new ForumMainView(this);
            ImageView left = new ImageView(this);
            left.setImageResource(R.drawable.default_user_icon);
            unread = new TextView(this);
            unread.setBackgroundColor(Color.RED);
            unread.setTextColor(Color.WHITE);
            // Both views are handed to the forum view before bindData, which then drives the badge
            // and the icon's tap.
            forum.setLeft(left);
            forum.setUnread(unread);
            LinearLayout bar = new LinearLayout(this);
            bar.addView(left, 96, 96);
            bar.addView(unread);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(bar);
            // Height 0 with weight 1 gives the forum view all the height the bar leaves.
            root.addView(forum, new LinearLayout.LayoutParams(-1, 0, 1));
            setContentView(root);
            forum.bindData();
        }

        @Override
        protected void onResume() {
            super.onResume();
            forum.getUnReadFromNet();
        }
    }

    /** The published forums fill the tiles, the heaviest first; a tile opens the forum's post list. */
    @Test
    public void aTileOpensTheForumsPostList() throws Exception {
        AppFlow.boot();
        ForumSeed.signIn("小丽");
        ForumModel forum = ForumSeed.forum("就是爱自拍", 99);
        ForumSeed.post(forum, "今天的自拍", System.currentTimeMillis());

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The test waits until the seeded forum's name reaches the first tile, meaning bindData
        // has finished.
        AppFlow.waitFor(() -> "就是爱自拍".equals(((TextView) host.findViewById(R.id.forumText1)).getText().toString()), 5000);
        AppFlow.idle(300);
        AppFlow.screenshot(host, "forum_main_view");
        host.findViewById(R.id.layout1).performClick();
        Intent next = AppFlow.nextStarted(1000);
        assertEquals(PostListActivity.class.getName(), next.getComponent().getClassName());
        // The tile passes its forum as the forum extra, matched by objectId.
        assertEquals(forum.objectId, ((ForumModel) next.getParcelableExtra("forum")).objectId);
    }

    /** The badge counts others' comments to me since I last opened them; the icon opens them and clears it. */
    @Test
    public void unreadBadgeCountsCommentsToMe() throws Exception {
        AppFlow.boot();
        AVUser author = ForumSeed.signIn("楼主");
        PostModel post = ForumSeed.post(ForumSeed.forum("娱乐八卦圈"), "明星八卦", System.currentTimeMillis());
        // Clearing the last-read value makes every comment from others count toward the badge.
        BookUtil.saveValue("LAST_FORUM_UNREAD", "");
        ForumSeed.signIn("路人");
        ForumSeed.comment(post, "真的吗");
        ForumSeed.comment(post, "不信");
        ForumSeed.signIn(author);

        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        AppFlow.waitFor(() -> host.unread.getVisibility() == View.VISIBLE, 5000);
        // Two comments by another user on the author's post show as 2.
        assertEquals("2", host.unread.getText().toString());

        ((android.view.ViewGroup) host.unread.getParent()).getChildAt(0).performClick();
        Intent next = AppFlow.nextStarted(1000);
        assertEquals(CommentToMeActivity.class.getName(), next.getComponent().getClassName());
        AppFlow.open(next);
        // Pausing and resuming the host runs getUnReadFromNet again after the comments were
        // opened, and the badge is then hidden.
        controller.pause().resume();
        AppFlow.idle(300);
        assertEquals(View.GONE, host.unread.getVisibility());
    }
}
