/*
 * Turns cloud rows (AVObject) into the forum's plain model objects, and pulls image sources out of
 * HTML content. Each parse method returns null for a null row, reads the row's fields by their
 * column names, and parses related rows through the other parse methods. parseComment calls
 * parsePost, and parsePost calls parseForum, so nested objects are filled only when the query
 * included them. pickPicList scans an HTML string for image tags and returns their sources,
 * swapping remote URLs for cached local files where one exists.
 */
package com.quavatra.base.forum.network;

import com.avos.avoscloud.AVObject;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.model.VoteModel;
import com.quavatra.base.util.DownLoadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据的解析
 */
public class DataParser {

    /**
     * Maps one forum row to a ForumModel; a null row gives null so that callers can pass an absent
     * pointer straight in.
     */
    public static ForumModel parseForum(AVObject object) {
        if (object == null)
            return null;
        ForumModel forumModel = new ForumModel();
        forumModel.nameCn = object.getString("nameCn");
        forumModel.minAge = object.getInt("minAge");
        forumModel.maxAge = object.getInt("maxAge");
        forumModel.discription = object.getString("discription");
        forumModel.iconUrl = object.getString("iconUrl");
        // Publish is set to true instead of read, matching getPublishedForum, which only fetches
        // rows whose publish column is true.
        forumModel.publish = true;

        forumModel.objectId = object.getObjectId();
        return forumModel;
    }

    /**
     * Maps a post row to a PostModel; the vote list is not read here, and callers that need it
     * query VoteModel rows separately.
     */
    public static PostModel parsePost(AVObject object) {
        if (object == null) {
            return null;
        }
        PostModel model = new PostModel();
        model.objectId = object.getObjectId();
        model.title = object.getString("title");
        model.content = object.getString("content");
        model.anonymous = object.getBoolean("anonymous");
        model.canReply = object.getBoolean("canReply");
        model.hasVote = object.getBoolean("hasVote");

        model.user = object.getAVUser("user");
        // The forum pointer is parsed only as far as the row was included in the query; without an
        // include it carries little more than its objectId.
        model.forum = parseForum(object.getAVObject("forum"));

        model.delete = object.getInt("delete");
        model.lastUpdateTime = object.getLong("lastUpdateTime");
        model.lastReplyTime = object.getLong("lastReplyTime");

        model.tag = object.getString("tag");
        model.replyCount = object.getInt("replyCount");
        return model;
    }

    /**
     * Maps a vote option row; value is the option's running count, raised by ForumServer.vote.
     */
    public static VoteModel parseVote(AVObject object) {
        if (object == null) {
            return null;
        }
        VoteModel model = new VoteModel();

        model.value = object.getInt("value");
        model.objectId = object.getObjectId();
        model.content = object.getString("content");

        return model;
    }

    /**
     * Maps a comment row, which may answer either a post or another comment, as told by replyModel
     * and replyId.
     */
    public static CommentModel parseComment(AVObject object) {
        if (object == null)
            return null;
        CommentModel commentModel = new CommentModel();
        commentModel.objectId = object.getObjectId();
        commentModel.content = object.getString("content");
        commentModel.anonymous = object.getBoolean("anonymous");
        commentModel.user = object.getAVUser("user");
        commentModel.receiver = object.getAVUser("receiver");
        commentModel.replyModel = object.getString("replyModel");
        commentModel.replyId = object.getString("replyId");
        // The stored column is replyCount, which the model keeps as commentCount.
        commentModel.commentCount = object.getInt("replyCount");
        commentModel.viewCount = object.getInt("viewCount");
        commentModel.like = object.getInt("like");
        commentModel.delete = object.getInt("delete");
        commentModel.lastUpdateTime = object.getLong("lastUpdateTime");
        // Filled only when the query included post; parsePost then also parses the post's forum if
        // that was included.
        commentModel.postModel = parsePost(object.getAVObject("post"));
        commentModel.createdAt = object.getCreatedAt();
        return commentModel;
    }

    /**
     * 从html中提取图片地址
     */
    public static List<String> pickPicList(String head) {
        List<String> list = new ArrayList<>();
        int pos = 0;
        while (head.indexOf("<img src=", pos) != -1) {
            int i = head.indexOf("<img src=", pos);
            int j = head.indexOf("://", i);
            // indexOf returned -1, so no "://" follows this tag. The first pass sets pos to i, and
            // the next pass finds the same tag with pos == i, steps past it and searches on.
            if (j < i) {
                if (pos == i) {
                    pos = i + "<img src=".length();
                    continue;
                }
                pos = i;
                continue;
            }
            // Takes the scheme between the opening quote and "://", e.g. "http" or "file", to pick
            // a branch below.
            String ori = head.substring(i + "<img src=\"".length(), j);
            String result = "";
            if (ori.equals("file")) {
                // The source ends at its closing quote, whatever form the tag end takes.
                int l = head.indexOf("\"", i + "<img src=\"".length());
                if (l == -1) {
                    break;
                }
                result = head.substring(i + "<img src=\"file://".length(), l);
                pos = l + 1;
                result = "file://" + result;
                list.add(result);
            } else if (ori.equals("http")) {
                int l = head.indexOf("\"", i + "<img src=\"".length());
                if (l == -1) {
                    break;
                }
                result = head.substring(i + "<img src=\"".length(), l);

                // A downloaded copy is looked up under PIC_PATH plus the URL's hashCode; if it
                // exists, the local file is returned in place of the remote URL.
                String fileName = DownLoadUtils.PIC_PATH + result.hashCode();
                File file = new File(fileName);
                if (file.exists()) {
                    result = "file://" + fileName;
                    pos = l + 1;
                    list.add(result);
                } else {
                    result = head.substring(i + "<img src=\"".length(), l);
                    pos = l + 1;
                    list.add(result);
                }
            } else {
                // 其他协议跳过
                pos = i + "<img src=".length();
            }
        }
        return list;
    }
}
