/*
 * Tests ForumServer's paged queries against seeded data: a post's comments, a comment's replies,
 * comments to a user, and the unread count. Each query hands its list to an IForumDataListener.
 * The page helper collects those answers, waits for the first one, lets the looper run a little
 * longer and returns the last. Deletions go through CommentToMeAdapter before any query runs.
 */
package com.quavatra.base.forum.network;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.ixverix.read.AppFlow;
import com.quavatra.base.forum.ForumSeed;
import com.quavatra.base.forum.adapter.CommentToMeAdapter;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.model.PostModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForumServerTest {

    /** The listener's last answer, after the main looper has run. */
    private static List<CommentModel> page(Fetch fetch) throws Exception {
        // A listener may answer more than once, so every answer is kept and only the last is
        // returned.
        final List<List<CommentModel>> got = new ArrayList<>();
        fetch.run(new ForumServer.IForumDataListener<CommentModel>() {
            @Override
            public void onData(List<CommentModel> data, AVException e) {
                got.add(data);
            }
        });
        AppFlow.waitFor(() -> !got.isEmpty(), 5000);
        // The extra idle lets any later answer arrive before the last one is taken.
        AppFlow.idle(200);
        return got.get(got.size() - 1);
    }

    /**
     * Lets each test pass the query it runs as a lambda that receives the collecting listener.
     */
    private interface Fetch {
        void run(ForumServer.IForumDataListener<CommentModel> listener);
    }

    private static List<String> contents(List<CommentModel> list) {
        List<String> out = new ArrayList<>();
        for (CommentModel c : list)
            out.add(c.content);
        return out;
    }

    /**
     * A post's comments page oldest first from the last createdAt seen (replies and deleted ones
     * left out); a comment's replies page newest first from the last lastUpdateTime seen.
     */
    @Test
    public void commentsAndRepliesPageByTheirCursors() throws Exception {
        AppFlow.boot();
        ForumSeed.signIn("甲");
        PostModel post = ForumSeed.post(ForumSeed.forum("分页"), "帖", System.currentTimeMillis());
        List<CommentModel> sent = new ArrayList<>();
        for (int i = 1; i <= 12; i++)
            sent.add(ForumSeed.comment(post, "评论" + i));
        for (int i = 1; i <= 11; i++)
            ForumSeed.reply(sent.get(0), "回复" + i);
        // Deleting the twelfth comment checks that deleted comments leave the pages.
        new CommentToMeAdapter().delete(sent.get(11));
        AppFlow.idle(200);

        // A null cursor starts from the oldest comment: 评论1 to 评论10, with the replies left out.
        // 评论1 carries 11 as its reply count.
        List<CommentModel> first = page(l -> ForumServer.getCommentListByPage(10, 0, 0, null, post, l));
        assertEquals(10, first.size());
        assertEquals("评论1", first.get(0).content);
        assertEquals(11, first.get(0).commentCount);
        Date last = first.get(9).createdAt;
        // Paging from 评论10's createdAt leaves only 评论11, since 评论12 was deleted.
        assertEquals(contents(sent.subList(10, 11)),
                contents(page(l -> ForumServer.getCommentListByPage(10, 0, 0, last, post, l))));

        // Replies come newest first, so the first page runs from 回复11 down to 回复2, and 回复2's
        // lastUpdateTime is the next cursor.
        List<CommentModel> replies = page(l -> ForumServer.getCommentListByPage(10, 0, first.get(0), l));
        assertEquals("回复11", replies.get(0).content);
        long cursor = replies.get(9).lastUpdateTime;
        // The cursor page holds only the one remaining reply.
        assertEquals("[回复1]", contents(page(l -> ForumServer.getCommentListByPage(10, cursor, first.get(0), l))).toString());
    }

    /**
     * Comments to me leave out replies whose parent comment was deleted; the unread count leaves
     * out my own comments and those older than the given time.
     */
    @Test
    public void commentsToMeAndTheUnreadCount() throws Exception {
        AppFlow.boot();
        AVUser me = ForumSeed.signIn("我");
        PostModel post = ForumSeed.post(ForumSeed.forum("通知"), "我的帖", System.currentTimeMillis());
        AVUser him = ForumSeed.signIn("他");
        ForumSeed.comment(post, "早说");
        // before separates 早说 from every comment made after it.
        long before = System.currentTimeMillis();
        ForumSeed.signIn(me);
        ForumSeed.comment(post, "自己顶");
        CommentModel gone = ForumSeed.comment(post, "要删的");
        ForumSeed.signIn(him);
        ForumSeed.comment(post, "他说");
        ForumSeed.reply(gone, "回要删的");
        ForumSeed.signIn(me);
        // Deleting 要删的 removes it and hides the reply made to it.
        new CommentToMeAdapter().delete(gone);
        AppFlow.idle(200);

        // Newest first, 自己顶 is kept though it is mine, while 要删的 and its reply are gone.
        assertEquals("[他说, 自己顶, 早说]", contents(page(l -> ForumServer.getCommentToUserListByPage(10, 0, me, l))).toString());
        // -1 is a marker that the callback has not run yet, since 0 is a valid count.
        final int[] unread = {-1};
        ForumServer.getUnReadComment(before, me, new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                unread[0] = count;
            }
        });
        AppFlow.waitFor(() -> unread[0] >= 0, 5000);
        // The count is 2: the two comments the other user made after before. My own comments and
        // 早说 are not counted.
        assertEquals(2, unread[0]);
    }

    /** A reply whose parent comment is no longer on the server is left out of the comments to me. */
    @Test
    public void commentsToMeSkipAReplyToACommentThatIsGone() throws Exception {
        AppFlow.boot();
        AVUser me = ForumSeed.signIn("我");
        PostModel post = ForumSeed.post(ForumSeed.forum("通知"), "我的帖", System.currentTimeMillis());
        // Built locally and never saved, so the reply made to it points to a parent the server
        // does not hold.
        CommentModel gone = new CommentModel();
        gone.objectId = "000000000000000000000000";
        gone.user = me;
        gone.postModel = post;
        ForumSeed.signIn("他");
        ForumSeed.comment(post, "他说");
        ForumSeed.reply(gone, "回不在的");
        ForumSeed.signIn(me);
        AppFlow.idle(200);

        assertEquals("[他说]", contents(page(l -> ForumServer.getCommentToUserListByPage(10, 0, me, l))).toString());
    }
}
