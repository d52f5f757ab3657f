/*
 * Unit tests for DataParser. They check that parseComment turns a comment AVObject carrying its
 * post and forum into a CommentModel. They also check that pickPicList pulls picture sources out
 * of post HTML in the order they appear, swapping in a local file path for a picture already
 * downloaded.
 */
package com.quavatra.base.forum.network;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.util.DownLoadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    /** A comment as a query with include("post") and include("post.forum") hands it over. */
    @Test
    public void parseCommentReadsReplyCountAndTheIncludedPost() {
        // The forum is stored with publish false, yet the parsed model must read true: the parser
        // sets it, because only published forums are fetched.
        AVObject forum = new AVObject("ForumModel");
        forum.put("nameCn", "闲聊");
        forum.put("publish", false);
        AVObject post = new AVObject("PostModel");
        post.put("title", "标题");
        post.put("hasVote", true);
        post.put("forum", forum);
        post.put("lastReplyTime", 1234567890123L);
        AVUser user = new AVUser();
        AVObject comment = new AVObject("CommentModel");
        comment.put("content", "内容");
        comment.put("user", user);
        comment.put("replyModel", "PostModel");
        // replyCount is read into commentCount, and no receiver is set, so receiver stays null.
        comment.put("replyCount", 3);
        comment.put("post", post);

        CommentModel model = DataParser.parseComment(comment);
        assertEquals(3, model.commentCount);
        assertSame(user, model.user);
        assertNull(model.receiver);
        assertEquals("标题", model.postModel.title);
        assertTrue(model.postModel.hasVote);
        assertEquals(1234567890123L, model.postModel.lastReplyTime);
        assertEquals("闲聊", model.postModel.forum.nameCn);
        assertTrue("only published forums are fetched", model.postModel.forum.publish);
        // A null post object parses to null instead of throwing.
        assertNull(DataParser.parsePost(null));
    }

    /** Picture addresses in post text: local files, downloaded or remote http pictures; other schemes are skipped. */
    @Test
    public void pickPicListFindsThePicturesOfAText() throws Exception {
        String cached = "http://img.example/b.png";
        // A file named after the URL's hash code under PIC_PATH marks that picture as downloaded.
        // pickPicList then returns a file path for it in place of the URL.
        File file = new File(DownLoadUtils.PIC_PATH + cached.hashCode());
        file.getParentFile().mkdirs();
        file.createNewFile();
        String text = "开头<img src=\"file:///sdcard/a.jpg\"/>中间<img src=\"" + cached + "\"/>"
                + "<img src=\"content://media/1\"/><img src=\"http://img.example/c.png\"/><img src=x/>结尾";

        // In order: the local file is kept as written, the cached picture becomes its file path,
        // and the uncached http picture stays remote. The content scheme and the unquoted src are
        // dropped.
        assertEquals(Arrays.asList("file:///sdcard/a.jpg", "file://" + file.getPath(), "http://img.example/c.png"),
                DataParser.pickPicList(text));
        assertTrue(DataParser.pickPicList("没有图片").isEmpty());
    }

    /** A picture tag closed as plain HTML writes it, without the slash, is found all the same. */
    @Test
    public void pickPicListReadsATagClosedWithoutASlash() {
        // Both the plain closing bracket and the slash-closed form are read, and the order of the
        // text is kept.
        assertEquals(Arrays.asList("http://img.example/d.png", "file:///sdcard/e.jpg"),
                DataParser.pickPicList("看<img src=\"http://img.example/d.png\">和<img src=\"file:///sdcard/e.jpg\" />"));
    }
}
