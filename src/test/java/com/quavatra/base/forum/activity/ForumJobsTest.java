/*
 * Robolectric tests that drive the forum screens end to end against seeded server data: the post
 * list, a post page with comments and a poll, the comment and post writers, deleting a post, and
 * replying while signed out. Each test boots the app, seeds users, forums, posts and comments
 * through ForumSeed, then opens activities through AppFlow. A started activity is not opened by
 * itself: the test reads the started intent with nextStarted and opens it. Results come back only
 * when a test hands them on with receiveResult. Position 0 of each list is a row that is not data,
 * so the first post or comment sits at position 1.
 */
package com.quavatra.base.forum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixverix.read.AppFlow;
import com.quavatra.base.R;
import com.quavatra.base.forum.ForumSeed;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode and the fixed 360×720 dp qualifier let the screenshots render real pixels
 * at one screen size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ForumJobsTest {

    /**
     * Opens the post list for a forum and blocks for up to five seconds until its adapter holds at
     * least the given number of rows, so later assertions see loaded data.
     */
    private static PostListActivity openList(ForumModel forum, int rows) throws Exception {
        PostListActivity list = (PostListActivity) AppFlow.open(new Intent(RuntimeEnvironment.getApplication(),
                PostListActivity.class).putExtra("forum", forum));
        ListView listView = (ListView) list.findViewById(R.id.list);
        // The adapter count includes the leading non-post row, so callers pass one more than the
        // number of posts they expect.
        AppFlow.waitFor(() -> listView.getAdapter().getCount() >= rows, 5000);
        return list;
    }

    /** Ten posts a page, newest reply first; the list end loads the next page; a row opens its post. */
    @Test
    public void postListPagesAndOpensAPost() throws Exception {
        AppFlow.boot();
        ForumSeed.signIn("小红");
        ForumModel forum = ForumSeed.forum("闲聊吐槽圈");
        // Each post is ten minutes newer than the one before it: post 1 is stamped two hours back
        // and post 12 ten minutes back.
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 12; i++)
            ForumSeed.post(forum, "第" + i + "帖", now - (13 - i) * 600000L);

        // 11 rows are the leading row plus a first page of ten posts, newest first.
        PostListActivity list = openList(forum, 11);
        ListView listView = (ListView) list.findViewById(R.id.list);
        AppFlow.screenshot(list, "forum_post_list");
        assertEquals(11, listView.getCount());
        assertEquals("第12帖", ((PostModel) listView.getItemAtPosition(1)).title);

        // Selecting row 10 reaches the end of the list, which loads the second page. That gives 13
        // rows: the leading row plus all 12 posts, the oldest last.
        listView.setSelection(10);
        AppFlow.waitFor(() -> listView.getCount() == 13, 5000);
        assertEquals("第1帖", ((PostModel) listView.getItemAtPosition(12)).title);

        // Row 2 is the second newest post, which is why the started intent carries 第11帖.
        ForumSeed.tapRow(listView, 2);
        Intent detail = AppFlow.nextStarted(1000);
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("第11帖", ((PostModel) detail.getParcelableExtra("post")).title);
    }

    /**
     * The post page lists the comments oldest first; signed in, a user writes one (an empty one
     * is refused), the page then shows it as the last floor and the post list its reply count.
     */
    @Test
    public void postPageShowsCommentsAndTakesANewOne() throws Exception {
        AppFlow.boot();
        ForumSeed.signIn("楼主");
        ForumModel forum = ForumSeed.forum("情感小天地");
        PostModel post = ForumSeed.post(forum, "周末去哪儿", System.currentTimeMillis());
        // The comments come from a second user, so the post's author and the commenters differ.
        ForumSeed.signIn("阿花");
        ForumSeed.comment(post, "去爬山");
        ForumSeed.comment(post, "在家看书");

        PostListActivity list = openList(forum, 2);
        ListView posts = (ListView) list.findViewById(R.id.list);
        ForumSeed.tapRow(posts, 1);
        Intent open = AppFlow.nextStarted(1000);
        PostDetailActivity page = (PostDetailActivity) AppFlow.open(open);
        ListView comments = (ListView) page.findViewById(R.id.listView);
        // Three rows are the leading row plus the two comments, oldest first.
        AppFlow.waitFor(() -> comments.getCount() == 3, 5000);
        assertEquals("去爬山", ((CommentModel) comments.getItemAtPosition(1)).content);
        // text returns the first view with that id in the list, and it shows the reply count of 2
        // seeded comments.
        assertEquals("2回复", text(comments, R.id.reply));

        page.findViewById(R.id.tvReply).performClick();
        Intent write = AppFlow.nextStarted(1000);
        assertEquals(WriteCommentActivity.class.getName(), write.getComponent().getClassName());
        WriteCommentActivity writer = (WriteCommentActivity) AppFlow.open(write);
        // Tapping send with an empty comment only shows a toast, and the writer stays open.
        writer.findViewById(R.id.tvEdit).performClick();
        assertEquals("你还没有回复哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(writer.isFinishing());
        ((TextView) writer.findViewById(R.id.etSaveContent)).setText("我也去");
        // Lets the main looper and the clock run before the second tap.
        AppFlow.idle(1000);
        writer.findViewById(R.id.tvEdit).performClick();
        AppFlow.waitFor(writer::isFinishing, 5000);
        // Robolectric does not return an activity result by itself, so the writer's result is
        // handed to the post page, which then appends the new comment.
        shadowOf(page).receiveResult(write, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
        AppFlow.idle(500);
        // Four rows are the leading row plus three comments, the new one last.
        assertEquals(4, comments.getCount());
        assertEquals("我也去", ((CommentModel) comments.getItemAtPosition(3)).content);
        assertEquals("3回复", text(comments, R.id.reply));
        AppFlow.screenshot(page, "forum_post_page");

        // The page's own result carries the new reply count back to the list row.
        shadowOf(list).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppFlow.idle(500);
        assertEquals("3回复", text(posts, R.id.reply));
        // A pull-to-refresh reloads from the server. The count is still 3 afterwards, which shows
        // the count was stored and not only set locally.
        list.onRefresh();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.findViewById(R.id.swipeRefreshLayout);
        AppFlow.waitFor(() -> !refresh.isRefreshing(), 5000);
        assertEquals("3回复", text(posts, R.id.reply));
        AppFlow.screenshot(list, "forum_post_list_after_comment");
    }

    /** A signed-in user votes once for an option of a poll; the count is kept on the server. */
    @Test
    public void votingCountsOneVoteAndKeepsIt() throws Exception {
        AppFlow.boot();
        ForumSeed.signIn("小美");
        ForumModel forum = ForumSeed.forum("单身姐妹趴");
        // The trailing arguments become the poll's options.
        ForumSeed.post(forum, "猫还是狗", System.currentTimeMillis(), "猫", "狗");

        PostDetailActivity page = openPost(forum);
        // An option reads as its content, four spaces, the vote count and 票; the chosen option
        // also gets a check mark.
        assertEquals("猫    0票", option(page, "猫").getText().toString());
        option(page, "狗").performClick();
        AppFlow.idle(500);
        // This second tap comes after the user has voted, so it changes neither count.
        option(page, "猫").performClick();
        AppFlow.idle(500);
        assertEquals("猫    0票", option(page, "猫").getText().toString());
        assertEquals("狗    1票  ✓", option(page, "狗").getText().toString());
        AppFlow.screenshot(page, "forum_vote");

        // A freshly opened page reads the votes from the server, so the vote and its mark persist.
        assertEquals("狗    1票  ✓", option(openPost(forum), "狗").getText().toString());
    }

    /**
     * Returns the first child of the vote layout whose text starts with the given content. It
     * fails the test if no child matches.
     */
    private static TextView option(Activity page, String content) {
        ViewGroup options = (ViewGroup) page.findViewById(R.id.vote_layout);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = (TextView) options.getChildAt(i);
            if (option.getText().toString().startsWith(content))
                return option;
        }
        throw new AssertionError("no option " + content);
    }

    /** From the post list a signed-in user writes a post with a poll (one option alone is refused); the list then shows it. */
    @Test
    public void writingAPostFromTheListAddsIt() throws Exception {
        AppFlow.boot();
        ForumSeed.signIn("小雨");
        ForumModel forum = ForumSeed.forum("美妆分享");
        // An empty forum shows only the leading row, so one row is enough to wait for.
        PostListActivity list = openList(forum, 1);
        list.findViewById(R.id.tvAsk).performClick();
        Intent write = AppFlow.nextStarted(1000);
        WritePostActivity writer = (WritePostActivity) AppFlow.open(write);
        ((TextView) writer.findViewById(R.id.etTitle)).setText("面膜推荐");
        ((TextView) writer.findViewById(R.id.etSaveContent)).setText("哪款好用？");
        ((TextView) writer.findViewById(R.id.etVote)).setText("A款\n");
        // The vote field holds a single option once the text is split by line, so the post is
        // refused with a toast.
        writer.findViewById(R.id.tvEdit).performClick();
        assertEquals("投票至少需要两个选项", ShadowToast.getTextOfLatestToast());
        ((TextView) writer.findViewById(R.id.etVote)).setText("A款\nB款");
        AppFlow.idle(1000);
        writer.findViewById(R.id.tvEdit).performClick();
        AppFlow.waitFor(writer::isFinishing, 5000);
        // The writer's result is handed on by hand, and the list then shows the leading row plus
        // the new post.
        shadowOf(list).receiveResult(write, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
        ListView posts = (ListView) list.findViewById(R.id.list);
        AppFlow.waitFor(() -> posts.getCount() == 2, 5000);
        PostModel post = (PostModel) posts.getItemAtPosition(1);
        assertEquals("面膜推荐", post.title);
        assertEquals(2, post.vote.size());
        AppFlow.screenshot(list, "forum_post_written");
    }

    /** The author deletes a post from its page; the list reloads without it. A reader gets no delete action. */
    @Test
    public void authorDeletesAPost() throws Exception {
        AppFlow.boot();
        AVUser author = ForumSeed.signIn("作者");
        ForumModel forum = ForumSeed.forum("单身姐妹趴");
        ForumSeed.post(forum, "留着", System.currentTimeMillis() - 60000);
        ForumSeed.post(forum, "发错了", System.currentTimeMillis());
        ForumSeed.signIn("别人");
        // Signed in as another user, the first post's page hides the delete action.
        assertEquals(View.GONE, openPost(forum).findViewById(R.id.tvDelete).getVisibility());

        ForumSeed.signIn(author);
        // Three rows are the leading row plus both posts. Row 1 is the newer post, 发错了, which is
        // the one deleted.
        PostListActivity list = openList(forum, 3);
        ListView posts = (ListView) list.findViewById(R.id.list);
        ForumSeed.tapRow(posts, 1);
        Intent open = AppFlow.nextStarted(1000);
        PostDetailActivity page = (PostDetailActivity) AppFlow.open(open);
        // The delete tap opens a confirm dialog, and its positive button performs the delete and
        // finishes the page.
        page.findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.waitFor(page::isFinishing, 5000);
        // A result with no data is enough for the list to reload from the server, leaving the
        // leading row and 留着.
        shadowOf(list).receiveResult(open, shadowOf(page).getResultCode(), null);
        AppFlow.waitFor(() -> posts.getCount() == 2, 5000);
        assertEquals("留着", ((PostModel) posts.getItemAtPosition(1)).title);
    }

    /** Signed out, replying opens the sign-in prompt instead of the writer. */
    @Test
    public void replyingSignedOutAsksToSignIn() throws Exception {
        AppFlow.boot();
        ForumSeed.signIn("楼主");
        ForumModel forum = ForumSeed.forum("闲聊吐槽圈");
        ForumSeed.post(forum, "有人吗", System.currentTimeMillis());
        ForumSeed.signOut();
        PostDetailActivity page = openPost(forum);
        page.findViewById(R.id.tvReply).performClick();
        // A null intent means no activity was started within half a second; the sign-in dialog is
        // shown instead.
        assertNull(AppFlow.nextStarted(500));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("您还没有登录,请先登录", ((TextView) prompt.findViewById(R.id.tip2)).getText().toString());
    }

    /** The forum's first post, opened from the post list as a user opens it. */
    private static PostDetailActivity openPost(ForumModel forum) throws Exception {
        // Waits for the leading row plus one post, taps row 1 (the newest post) and opens the post
        // page that tap starts.
        ForumSeed.tapRow((ListView) openList(forum, 2).findViewById(R.id.list), 1);
        return (PostDetailActivity) AppFlow.open(AppFlow.nextStarted(1000));
    }

    /**
     * Returns the text of the first view with the given id in the subtree under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
