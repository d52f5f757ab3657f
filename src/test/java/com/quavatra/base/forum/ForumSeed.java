package com.quavatra.base.forum;

import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.ixverix.read.AppFlow;
import com.quavatra.Tool.ForumUserCenter;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.model.VoteModel;
import com.quavatra.base.forum.network.DataParser;
import com.quavatra.base.forum.network.ForumServer;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.CommonData;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Consumer;

/** Test data (a signed-in forum user, a forum on the server, posts and comments sent through ForumServer) and taps. */
public final class ForumSeed {

    private ForumSeed() {
    }

    /** Signs a new WeChat user in as the forum's login gate expects (LeanCloud user + LOGIN_STATUS). */
    public static AVUser signIn(String nickname) throws AVException {
        AVUser user = AVUser.logIn(nickname + UUID.randomUUID(), "pw");
        user.put("loginType", "weixin");
        user.put("userInfo", "{\"nickname\":\"" + nickname + "\",\"headimgurl\":\"\"}");
        user.saveInBackground();
        BookUtil.saveValue(ForumUserCenter.LOGIN_STATUS, "weixin");
        return user;
    }

    /** Signs a user in again (one that signIn made). */
    public static void signIn(AVUser user) throws AVException {
        AVUser.logIn(user.getString("username"), "pw");
        BookUtil.saveValue(ForumUserCenter.LOGIN_STATUS, "weixin");
    }

    public static void signOut() {
        AVUser.logOut();
        BookUtil.saveValue(ForumUserCenter.LOGIN_STATUS, "");
    }

    /** A forum of this app on the server, not yet published (so no other test's tiles show it). */
    public static ForumModel forum(String name) {
        return forum(name, 0);
    }

    /** A forum of this app on the server; a weight above 0 publishes it with that weight. */
    public static ForumModel forum(String name, int weight) {
        AVObject forum = new AVObject("ForumModel");
        forum.put("nameCn", name);
        forum.put("discription", name + "的讨论区");
        forum.put("publish", weight > 0);
        forum.put("weight", weight);
        forum.put("package_name", CommonData.PACKAGENAME);
        forum.saveInBackground();
        return DataParser.parseForum(forum);
    }

    /** A post by the current user, written with ForumServer.sendPost; votes make it a poll. */
    public static PostModel post(ForumModel forum, String title, long time, String... votes) throws Exception {
        PostModel post = new PostModel();
        post.title = title;
        post.content = title + "：正文";
        post.canReply = true;
        post.tag = "normal";
        post.user = AVUser.getCurrentUser();
        post.forum = forum;
        post.lastUpdateTime = post.lastReplyTime = time;
        post.hasVote = votes.length > 0;
        post.vote = new ArrayList<>();
        for (String v : votes) {
            VoteModel vote = new VoteModel();
            vote.content = v;
            post.vote.add(vote);
        }
        send(cb -> ForumServer.sendPost(post, cb));
        return post;
    }

    /** A comment by the current user on the post, sent as WriteCommentActivity sends it. */
    public static CommentModel comment(PostModel post, String text) throws Exception {
        return comment(post, "PostModel", post.objectId, post.user, text);
    }

    /** A reply by the current user to the comment, sent as CommentDetailActivity sends it. */
    public static CommentModel reply(CommentModel to, String text) throws Exception {
        return comment(to.postModel, "CommentModel", to.objectId, to.user, text);
    }

    private static CommentModel comment(PostModel post, String replyModel, String replyId, AVUser receiver,
                                        String text) throws Exception {
        Thread.sleep(2); // distinct times, as a user's comments have
        CommentModel comment = new CommentModel();
        comment.content = text;
        comment.user = AVUser.getCurrentUser();
        comment.receiver = receiver;
        comment.lastUpdateTime = System.currentTimeMillis();
        comment.replyModel = replyModel;
        comment.replyId = replyId;
        comment.postModel = post;
        send(cb -> ForumServer.sendComment(comment, cb));
        return comment;
    }

    /** Taps the list row at position (header rows count), as a user's tap does. */
    public static void tapRow(ListView list, int position) {
        list.setSelection(position);
        AppFlow.idle(300);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Runs a ForumServer save and waits for its callback. */
    private static void send(Consumer<SaveCallback> call) throws Exception {
        final Object[] r = new Object[1];
        call.accept(new SaveCallback() {
            @Override
            public void done(AVException e) {
                r[0] = e == null ? "ok" : e;
            }
        });
        if (!AppFlow.waitFor(() -> r[0] != null, 5000) || r[0] != "ok")
            throw new IllegalStateException("not saved: " + r[0]);
    }
}
