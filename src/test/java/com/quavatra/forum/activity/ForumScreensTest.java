/*
 * Robolectric tests that drive three forum screens and check what they show: comments addressed to
 * the signed-in user, proposing a new forum, and a forum's hot topics. Each test calls
 * AppFlow.boot first and then seeds users, forums, posts and comments through ForumSeed. Screens
 * load their lists asynchronously, so every list check first polls with AppFlow.waitFor under a
 * 5000 ms limit. Clicks only start intents, which AppFlow.nextStarted collects and AppFlow.open
 * turns into running activities.
 */
package com.quavatra.forum.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixverix.read.AppFlow;
import com.quavatra.base.forum.ForumSeed;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.network.ForumServer;
import com.quavatra.forum.view.EmojiEditText;
import com.quavatra.forum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The fixed 360x720 dp screen and native graphics give the AppFlow.screenshot images a stable size
 * and real rendering.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ForumScreensTest {

    /**
     * Builds an explicit intent from the Robolectric application for the given screen class;
     * callers cast the result to the concrete activity they need.
     */
    private static Activity open(Class<? extends Activity> screen) {
        return AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Comments to me: a comment on my post, whose row opens the post; from there the comment's
     * page takes my reply, which the commenter then finds among the comments to them.
     */
    @Test
    public void commentsToMeListsCommentsOnMyPostsAndRepliesToMyComments() throws Exception {
        AppFlow.boot();
        AVUser author = ForumSeed.signIn("楼主");
        PostModel post = ForumSeed.post(ForumSeed.forum("婚后那些事"), "婆婆来了", System.currentTimeMillis());
        AVUser reader = ForumSeed.signIn("路人");
        ForumSeed.comment(post, "写得好");

        // Signs back in as the author, so the comments-to-me list now shows only the reader's
        // comment on the author's post.
        ForumSeed.signIn(author);
        Activity toMe = open(CommentToMeActivity.class);
        ListView list = (ListView) toMe.findViewById(R.id.list);
        AppFlow.waitFor(() -> list.getCount() == 1, 5000);
        assertEquals("写得好", ((CommentModel) list.getItemAtPosition(0)).content);
        list.getChildAt(0).findViewById(R.id.postlayout).performClick();
        // The click on the row's post area only starts an intent; the test reads its "post" extra
        // before opening it.
        Intent next = AppFlow.nextStarted(1000);
        assertEquals("婆婆来了", ((PostModel) next.getParcelableExtra("post")).title);

        ListView comments = (ListView) AppFlow.open(next).findViewById(R.id.listView);
        // The test expects 2 rows for a post with one seeded comment and taps row 1 to open that
        // comment's page.
        AppFlow.waitFor(() -> comments.getCount() == 2, 5000);
        ForumSeed.tapRow(comments, 1);
        CommentDetailActivity page = (CommentDetailActivity) AppFlow.open(AppFlow.nextStarted(1000));
        EmojiEditText bar = (EmojiEditText) page.findViewById(R.id.edittext);
        bar.setText("谢谢");
        bar.findViewById(R.id.send).performClick();
        ListView replies = (ListView) page.findViewById(R.id.listView);
        AppFlow.waitFor(() -> replies.getCount() == 2, 5000);
        // The reply is stored with "回复", the commenter's name and ":" in front of it, so replying
        // 谢谢 to 路人 gives "回复路人:谢谢" after the original comment.
        assertEquals("回复路人:谢谢", ((CommentModel) replies.getItemAtPosition(1)).content);
        AppFlow.screenshot(page, "forum_comment_page");

        // The reply must reach the reader's own comments-to-me list as its single row.
        ForumSeed.signIn(reader);
        toMe = open(CommentToMeActivity.class);
        ListView list2 = (ListView) toMe.findViewById(R.id.list);
        AppFlow.waitFor(() -> list2.getCount() == 1, 5000);
        AppFlow.screenshot(toMe, "forum_comments_to_me");
        assertEquals("回复路人:谢谢", ((CommentModel) list2.getItemAtPosition(0)).content);
    }

    /** A signed-in user proposes a forum (an empty name is refused); it is saved unpublished, so no tile shows it yet. */
    @Test
    public void createForumSavesItUnpublished() throws Exception {
        AppFlow.boot();
        AVUser me = ForumSeed.signIn("圈主");
        Activity create = open(CreateForumActivity.class);
        create.findViewById(R.id.tvEdit).performClick();
        // With the name still empty, the submit click is refused with this toast and the screen
        // stays open.
        assertEquals("请填写圈子名称", ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.etName)).setText("读书会");
        ((TextView) create.findViewById(R.id.etMinAge)).setText("18");
        ((TextView) create.findViewById(R.id.etMaxAge)).setText("60");
        AppFlow.idle(1000);
        create.findViewById(R.id.tvEdit).performClick();
        // A successful submit shows up as the activity finishing, after which the success toast is
        // checked.
        AppFlow.waitFor(create::isFinishing, 5000);
        assertEquals("已提交，审核通过后就会出现啦", ShadowToast.getTextOfLatestToast());

        // Reads the store directly by name and creator; get(0) throws if nothing was saved. The
        // age fields must come back as the numbers 18 and 60.
        AVObject saved = new AVQuery<>("ForumModel").whereEqualTo("nameCn", "读书会").whereEqualTo("creator", me).find().get(0);
        assertEquals(18, saved.getInt("minAge"));
        assertEquals(60, saved.getInt("maxAge"));
        // Passes when no published forum has the saved id, which includes the case where none is
        // published at all.
        for (ForumModel published : ForumServer.getPublishedForum())
            assertNotEquals(saved.getObjectId(), published.objectId);
    }

    /** Hot topics: the posts of the last 24 hours with the most replies first; older posts stay out. */
    @Test
    public void hotTopicsListTheMostRepliedPostsOfTheDay() throws Exception {
        AppFlow.boot();
        ForumSeed.signIn("小王");
        ForumModel forum = ForumSeed.forum("热门话题");
        // The posts are made now, 1 hour ago, and 25 hours ago (90,000,000 ms), which is just
        // outside the 24-hour window.
        long now = System.currentTimeMillis();
        PostModel quiet = ForumSeed.post(forum, "冷门帖", now);
        PostModel busy = ForumSeed.post(forum, "热议帖", now - 3600000L);
        PostModel old = ForumSeed.post(forum, "前天的帖", now - 25 * 3600000L);
        // This gives quiet 1 reply, busy 2 and old 2, so old is left out only because of its age,
        // not its reply count.
        ForumSeed.comment(quiet, "顶");
        for (int i = 0; i < 2; i++) {
            ForumSeed.comment(busy, "好");
            ForumSeed.comment(old, "旧");
        }

        Activity topics = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("forum", forum));
        ListView list = (ListView) topics.findViewById(R.id.list);
        AppFlow.waitFor(() -> list.getCount() > 0, 5000);
        AppFlow.screenshot(topics, "forum_hot_topics");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            titles.add(((PostModel) list.getItemAtPosition(i)).title);
        // If 冷门帖 were missing, its indexOf would be -1 and the comparison would fail, so both
        // posts must be listed with busy first.
        assertTrue(titles.indexOf("热议帖") >= 0 && titles.indexOf("热议帖") < titles.indexOf("冷门帖"));
        assertFalse(titles.contains("前天的帖"));
    }
}
