/*
 * Creates and reads forum data on the AVOS cloud backend: forums, posts, comments, votes and
 * uploaded pictures. Each method builds an AVQuery or AVObject whose class name comes from a model
 * class's simple name. Most reads also filter by CommonData.PACKAGENAME and a zero "delete" flag.
 * Results come back through an SDK callback or through IForumDataListener. The post loaders parse
 * their rows on ThreadPool, fetch votes for any post flagged hasVote, and then deliver the list
 * through BaseApplication.runOnUiThread. The post and comment writers first rewrite content with
 * AnswerServer.uploadAnswerPics, then save, then update the related rows.
 */
package com.quavatra.forum.network;

import android.support.annotation.Nullable;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.answer.network.AnswerServer;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.ToastTool;
import com.quavatra.forum.model.CommentModel;
import com.quavatra.forum.model.ForumModel;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.model.VoteModel;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no state. Every member is static, so calls are independent except through the rows they
 * read and write on the server.
 */
public class ForumServer {

    /**
     * Receives one result page. The post loaders pass null as the list when they fail. The comment
     * loaders pass a list even on failure, which is empty when the outer query failed.
     */
    public interface IForumDataListener<T> {

        void onData(List<T> listDatas, AVException e);
    }

    /**
     * Saves every given forum in one batch with saveCallback. A null varargs array returns at once
     * and never calls saveCallback.
     */
    public static void newForum(SaveCallback saveCallback, ForumModel... forumModels) {
        if (forumModels == null)
            return;
        List<AVObject> listObjects = new ArrayList<>();
        for (int i = 0; i < forumModels.length; i++) {
            ForumModel forumModel = forumModels[i];
            // The server class name is the model's simple name, so renaming ForumModel changes
            // which table is written.
            AVObject avObject = new AVObject(ForumModel.class.getSimpleName());
            avObject.put("nameCn", forumModel.nameCn);
            avObject.put("nameEng", forumModel.nameEng);
            avObject.put("iconUrl", forumModel.iconUrl);
            avObject.put("discription", forumModel.discription);
            avObject.put("minAge", forumModel.minAge);
            avObject.put("maxAge", forumModel.maxAge);
            // New forums start unpublished and stay out of getPublishedForum until "publish" is
            // set to true on the server.
            avObject.put("publish", false);
            avObject.put("creator", AVUser.getCurrentUser());
            // Every new forum gets weight 1. getPublishedForum sorts on this field, so equal
            // weights leave the order to the server.
            avObject.put("weight", 1);
            avObject.put("package_name", CommonData.PACKAGENAME);
            listObjects.add(avObject);
        }
        AVObject.saveAllInBackground(listObjects, saveCallback);
    }

    /**
     * Runs a blocking find() on the caller's thread. It returns null when the query throws and an
     * empty list when no rows match, so callers must tell the two apart.
     */
    @Nullable
    public static List<ForumModel> getPublishedForum() {
        AVQuery<AVObject> query = new AVQuery<>(ForumModel.class.getSimpleName());
        query.whereEqualTo("publish", true);
        query.whereEqualTo("package_name", CommonData.PACKAGENAME);
        query.orderByDescending("weight");
        try {
            List<AVObject> resultList = query.find();
            List<ForumModel> data = new ArrayList<>();
            for (int i = 0; i < resultList.size(); i++) {
                AVObject object = resultList.get(i);
                ForumModel model = DataParser.parseForum(object);
                data.add(model);
            }
            return data;
        } catch (AVException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pages posts by descending lastReplyTime. Pass 0 for the first page and the last shown post's
     * lastReplyTime for each next page. For example, with limit 20 and a last post at 1500, the
     * next page holds the 20 newest posts whose lastReplyTime is below 1500. Any posts sharing
     * exactly 1500 are skipped.
     */
    public static void getPostListByPage(int limit, final long lastReplyTime, ForumModel forumModel,
                                         final IForumDataListener<PostModel> listener) {
        AVQuery<AVObject> query = new AVQuery<>(PostModel.class.getSimpleName());
        query.orderByDescending("lastReplyTime");
        query.limit(limit);
        query.include("user");
        query.include("forum");
        query.whereEqualTo("tag", "normal");
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("package_name", CommonData.PACKAGENAME);
        // Matches the forum pointer by objectId alone, so only forumModel.objectId needs to be
        // set.
        query.whereEqualTo("forum", AVObject.createWithoutData(ForumModel.class.getSimpleName(), forumModel.objectId));
        if (lastReplyTime > 0) {
            query.whereLessThan("lastReplyTime", lastReplyTime);
        }

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(final List<AVObject> list, final AVException e) {
                if (e == null) {
                    // With no error and a null list, the listener gets null for both arguments on
                    // the SDK callback thread.
                    if (list == null) {
                        listener.onData(null, e);
                        return;
                    }
                    // The work moves to ThreadPool because the vote lookup below uses the blocking
                    // find().
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<PostModel> data = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                AVObject object = list.get(i);
                                PostModel model = DataParser.parsePost(object);
                                // Each post with hasVote costs one more blocking round trip, so a
                                // page with five vote posts runs five extra queries one after
                                // another.
                                if (model.hasVote) {
                                    AVQuery<AVObject> query = new AVQuery<>(VoteModel.class.getSimpleName());
                                    query.whereEqualTo("post", list.get(i));
                                    try {
                                        List<AVObject> voteList = query.find();
                                        List<VoteModel> vote = new ArrayList<>();
                                        // Walks backwards, so the vote options end up in the
                                        // reverse of the order the query returned them.
                                        for (int j = voteList.size() - 1; j >= 0; j--) {
                                            AVObject avObject = voteList.get(j);
                                            vote.add(DataParser.parseVote(avObject));
                                        }
                                        model.vote = vote;
                                    } catch (AVException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                data.add(model);
                            }
                            // 通知结果
                            BaseApplication.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // e here is the outer query's error, which is always null on
                                    // this path.
                                    listener.onData(data, e);
                                }
                            });
                        }
                    });
                } else {
                    // On failure the listener is called directly from the SDK callback with a null
                    // list, not through runOnUiThread.
                    listener.onData(null, e);
                }
            }

        });
    }

    /**
     * Lists comments received by the user, paged by descending lastUpdateTime in the same way as
     * getPostListByPage. Replies to a post are kept only if that post is not deleted. Replies to a
     * comment are kept only if an extra async lookup finds the replied comment and it is
     * undeleted.
     */
    public static void getCommentToUserListByPage(int limit, final long lastUpdateTime, AVUser user,
                                                  final IForumDataListener listener) {
        AVQuery<AVObject> query = new AVQuery<>(CommentModel.class.getSimpleName());
        query.orderByDescending("lastUpdateTime");
        query.limit(limit);
        query.include("user");
        query.include("post");
        // The nested includes load the post's author and forum, so the parsed comment can show its
        // post without another fetch.
        query.include("post.user");
        query.include("post.forum");
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("receiver", user);
        if (lastUpdateTime > 0) {
            query.whereLessThan("lastUpdateTime", lastUpdateTime);
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                final List data = new ArrayList();
                // A one-element array lets the anonymous callbacks change the counter. It starts
                // at 1 for this outer pass and grows by one for each nested lookup. Whichever step
                // brings it to 0 calls the listener, exactly once. For example, with three comment
                // replies the counter reaches 4. The outer decrement leaves 3, and the third
                // lookup to finish reports the list.
                final int[] pending = {1};
                if (e == null) {
                    for (int i = 0; i < list.size(); i++) {
                        final AVObject object = list.get(i);
                        // Rows whose replyModel is neither class name are dropped.
                        if (PostModel.class.getSimpleName().equals(object.getString("replyModel"))) {
                            // This reads the included post pointer, which depends on
                            // include("post") above.
                            if (object.getAVObject("post").getInt("delete") != 0)
                                continue;
                            data.add(DataParser.parseComment(object));
                        } else if (CommentModel.class.getSimpleName().equals(object.getString("replyModel"))) {
                            // 回复的评论未删除时才加入
                            AVQuery<AVObject> query = new AVQuery<>(CommentModel.class.getSimpleName());
                            query.limit(1);
                            query.whereEqualTo("objectId", object.getString("replyId"));
                            // The counter is raised before the lookup starts, so an early callback
                            // can't bring it to zero while other lookups are still pending.
                            pending[0]++;
                            query.findInBackground(new FindCallback<AVObject>() {

                                @Override
                                public void done(List<AVObject> list, AVException e) {
                                    // Rows are dropped without any report when the lookup fails,
                                    // finds nothing, or finds a deleted comment.
                                    if (e == null && list != null && !list.isEmpty()
                                            && list.get(0).getInt("delete") == 0) {
                                        // Comment replies are appended in the order their lookups
                                        // finish, so the final list is not strictly sorted by
                                        // lastUpdateTime.
                                        data.add(DataParser.parseComment(object));
                                    }
                                    if (--pending[0] == 0)
                                        listener.onData(data, null);
                                }

                            });
                        }
                    }
                }
                // On an outer error the list is empty and e is passed on. With no nested lookups,
                // this decrement takes the counter from 1 to 0 and reports at once.
                if (--pending[0] == 0)
                    listener.onData(data, e);
            }

        });
    }

    /**
     * Returns up to 10 posts with the highest replyCount among those whose lastUpdateTime falls
     * within the last 86400000 ms, which is 24 hours. Their parsing and vote enrichment work the
     * same way as in getPostListByPage.
     */
    public static void getTopTenPost(final IForumDataListener<PostModel> listener) {
        AVQuery<AVObject> query = new AVQuery<>(PostModel.class.getSimpleName());
        query.orderByDescending("replyCount");
        query.limit(10);
        query.include("user");
        query.include("forum");
        query.whereEqualTo("tag", "normal");
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("package_name", CommonData.PACKAGENAME);
        query.whereGreaterThan("lastUpdateTime", System.currentTimeMillis() - 86400000L);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(final List<AVObject> list, final AVException e) {
                if (e == null) {
                    if (list == null) {
                        listener.onData(null, e);
                        return;
                    }
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<PostModel> data = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                AVObject object = list.get(i);
                                PostModel model = DataParser.parsePost(object);
                                if (model.hasVote) {
                                    AVQuery<AVObject> query = new AVQuery<>(VoteModel.class.getSimpleName());
                                    query.whereEqualTo("post", list.get(i));
                                    try {
                                        List<AVObject> voteList = query.find();
                                        List<VoteModel> vote = new ArrayList<>();
                                        for (int j = voteList.size() - 1; j >= 0; j--) {
                                            AVObject avObject = voteList.get(j);
                                            vote.add(DataParser.parseVote(avObject));
                                        }
                                        model.vote = vote;
                                    } catch (AVException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                data.add(model);
                            }
                            // 通知结果
                            BaseApplication.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onData(data, e);
                                }
                            });
                        }
                    });
                } else {
                    listener.onData(null, e);
                }
            }
        });

    }

    /**
     * Fetches one post by a fixed objectId and wraps it in a one-element list, with the same vote
     * enrichment and UI-thread delivery as the other post loaders.
     */
    public static void getCalendarShowPost(final IForumDataListener<PostModel> listener) {
        AVQuery<AVObject> query = new AVQuery<>(PostModel.class.getSimpleName());
        query.include("user");
        query.include("forum");
        // The target post is the literal id string. Showing a different post requires changing
        // that string.
        query.getInBackground("59bcc9137565710030087ead", new GetCallback<AVObject>() {
            @Override
            public void done(final AVObject object, final AVException e) {
                if (e == null) {
                    if (object == null) {
                        listener.onData(null, e);
                        return;
                    }
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<PostModel> data = new ArrayList<>();
                            PostModel model = DataParser.parsePost(object);
                            if (model.hasVote) {
                                AVQuery<AVObject> query = new AVQuery<>(VoteModel.class.getSimpleName());
                                query.whereEqualTo("post", object);
                                try {
                                    List<AVObject> voteList = query.find();
                                    List<VoteModel> vote = new ArrayList<>();
                                    for (int j = voteList.size() - 1; j >= 0; j--) {
                                        AVObject avObject = voteList.get(j);
                                        vote.add(DataParser.parseVote(avObject));
                                    }
                                    model.vote = vote;
                                } catch (AVException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            data.add(model);
                            // 通知结果
                            BaseApplication.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onData(data, e);
                                }
                            });
                        }
                    });
                } else {
                    listener.onData(null, e);
                }
            }
        });

    }

    /**
     * Lists replies to one comment, paged by descending lastUpdateTime with 0 for the first page.
     * Parsing runs on the SDK callback thread, and the listener always gets a non-null list.
     */
    public static void getCommentListByPage(int limit, final long lastUpdateTime, CommentModel commentModel,
                                            final IForumDataListener listener) {
        AVQuery<AVObject> query = new AVQuery<>(CommentModel.class.getSimpleName());
        query.orderByDescending("lastUpdateTime");
        query.limit(limit);
        query.include("user");
        query.include("post");
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("replyModel", CommentModel.class.getSimpleName());
        query.whereEqualTo("replyId", commentModel.objectId);
        if (lastUpdateTime > 0) {
            query.whereLessThan("lastUpdateTime", lastUpdateTime);
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                List data = new ArrayList();
                if (e == null) {
                    for (int i = 0; i < list.size(); i++) {
                        AVObject object = list.get(i);
                        data.add(DataParser.parseComment(object));
                    }
                }
                listener.onData(data, e);
            }

        });
    }

    /**
     * Lists comments on a post. sortType 0 shows oldest first and pages with createdAt greater
     * than the given date. sortType 1 shows newest first and pages with createdAt less than the
     * date. Any other value sorts by replyCount and pages by offset.
     */
    public static void getCommentListByPage(int limit, final int skip, final int sortType, Date createAt, PostModel postModel,
                                            final IForumDataListener listener) {
        final AVQuery<AVObject> query = new AVQuery<>(CommentModel.class.getSimpleName());
        if (sortType == 0) {
            query.orderByAscending("createdAt");
            if (createAt != null)
                query.whereGreaterThan("createdAt", createAt);
        } else if (sortType == 1) {
            query.orderByDescending("createdAt");
            if (createAt != null)
                query.whereLessThan("createdAt", createAt);
        } else {
            query.orderByDescending("replyCount");
            // With replyCount order, skip is applied only when createAt is non-null. So the first
            // page passes null, and a later page passes any date along with an offset. For
            // example, the third page of size 20 passes skip 40.
            if (createAt != null)
                query.skip(skip);
        }
        query.limit(limit);
        query.include("user");
        query.include("post");
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("replyModel", PostModel.class.getSimpleName());
        query.whereEqualTo("replyId", postModel.objectId);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                List data = new ArrayList();
                if (e == null) {
                    for (int i = 0; i < list.size(); i++) {
                        AVObject object = list.get(i);
                        data.add(DataParser.parseComment(object));
                    }
                }
                // The listener gets an empty list with the error when the query fails.
                listener.onData(data, e);
            }
        });
    }

    /**
     * Runs on ThreadPool. Saves the post first so its id exists, then saves one VoteModel row per
     * vote entry pointing at the saved post. saveCallback gets the result of the vote batch in
     * that case, or the post save result otherwise.
     */
    public static void sendPost(final PostModel model, final SaveCallback saveCallback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AVObject object = new AVObject(PostModel.class.getSimpleName());
                object.put("title", model.title);
                // This overwrites model.content, so the caller's model also holds the rewritten
                // content afterwards.
                model.content = AnswerServer.uploadAnswerPics(model.content);
                object.put("content", model.content);
                object.put("anonymous", model.anonymous);
                object.put("canReply", model.canReply);
                object.put("replyCount", model.replyCount);
                object.put("hasVote", model.hasVote);
                object.put("user", model.user);
                // model.forum must be non-null and carry an objectId, or this throws on the pool
                // thread.
                object.put("forum", AVObject.createWithoutData(ForumModel.class.getSimpleName(), model.forum.objectId));
                object.put("delete", model.delete);
                object.put("lastUpdateTime", model.lastUpdateTime);
                object.put("lastReplyTime", model.lastReplyTime);
                object.put("tag", model.tag);
                object.put("package_name", CommonData.PACKAGENAME);
                object.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // Writing the new id back lets the caller use the model as a saved
                            // post.
                            model.objectId = object.getObjectId();
                            // 对于投票
                            if (model.hasVote) {
                                List<AVObject> avObjects = new ArrayList<>();
                                // When hasVote is true, model.vote must be non-null.
                                for (int i = 0; i < model.vote.size(); i++) {
                                    AVObject avObject = new AVObject(VoteModel.class.getSimpleName());
                                    avObject.put("post", object);
                                    avObject.put("content", model.vote.get(i).content);
                                    avObject.put("value", model.vote.get(i).value);
                                    avObjects.add(avObject);
                                }
                                AVObject.saveAllInBackground(avObjects, saveCallback);
                                // Returning here stops saveCallback from also being called below
                                // for the post save.
                                return;
                            }
                        }
                        saveCallback.done(e);
                    }
                });
            }
        });
    }

    /**
     * Runs on ThreadPool. Saves the comment with zeroed counters, then raises replyCount on the
     * row it replies to. For a post it also sets lastReplyTime to now, and for a comment
     * lastUpdateTime, which are the fields the paged loaders sort on.
     */
    public static void sendComment(final CommentModel model, final SaveCallback saveCallback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                model.content = AnswerServer.uploadAnswerPics(model.content);
                // Uses the literal class name, unlike the simple-name lookups elsewhere.
                final AVObject avObject = new AVObject("CommentModel");
                avObject.put("anonymous", model.anonymous);
                avObject.put("content", model.content);
                avObject.put("user", model.user);
                avObject.put("receiver", model.receiver);
                avObject.put("lastUpdateTime", model.lastUpdateTime);
                // model.postModel must be non-null and carry an objectId.
                avObject.put("post", AVObject.createWithoutData(PostModel.class.getSimpleName(), model.postModel.objectId));
                avObject.put("replyModel", model.replyModel);
                avObject.put("replyId", model.replyId);
                avObject.put("replyCount", 0);
                avObject.put("delete", 0);
                avObject.put("like", 0);
                avObject.put("viewCount", 0);
                avObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            model.objectId = avObject.getObjectId();
                            // model.replyModel serves as the server class name. The readers above
                            // expect it to be the simple name of PostModel or CommentModel.
                            AVObject replyObj = AVObject.createWithoutData(model.replyModel, model.replyId);
                            // 回复数量加1
                            replyObj.increment("replyCount");
                            // 最后回复时间
                            replyObj.put(model.replyModel.equals(PostModel.class.getSimpleName()) ? "lastReplyTime" : "lastUpdateTime",
                                    System.currentTimeMillis());
                            // The server returns the updated counter into replyObj after the save.
                            replyObj.setFetchWhenSave(true);
                            // Runs without a callback, so a failed counter update is never
                            // reported.
                            replyObj.saveInBackground();
                        }
                        // Reports only the comment save result, and may run before the reply
                        // counter update finishes.
                        saveCallback.done(e);
                    }
                });
            }
        });
    }

    /**
     * Adds one to the option's "value" with a server-side increment on a pointer made from
     * voteModel.objectId alone, then saveCallback gets the result.
     */
    public static void vote(VoteModel voteModel, SaveCallback saveCallback) {
        AVObject avObject = AVObject.createWithoutData(VoteModel.class.getSimpleName(), voteModel.objectId);
        avObject.increment("value");
        avObject.setFetchWhenSave(true);
        avObject.saveInBackground(saveCallback);
    }

    /**
     * Counts comments sent to the user by other users whose lastUpdateTime is later than the given
     * value, such as a time the caller saved as last read.
     */
    public static void getUnReadComment(long lastUpdateTime, AVUser user, CountCallback countCallback) {
        AVQuery<AVObject> query = new AVQuery<>(CommentModel.class.getSimpleName());
        query.orderByDescending("lastUpdateTime");
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("receiver", user);
        query.whereNotEqualTo("user", user);
        query.whereGreaterThan("lastUpdateTime", lastUpdateTime);
        query.countInBackground(countCallback);
    }

    /**
     * Uploads a local file with a blocking save() on the caller's thread and returns its URL. The
     * file name is the path string's hashCode, so the same path always gets the same name.
     */
    public static String upLoadPic(String picUrl) {
        try {
            AVFile file = AVFile.withAbsoluteLocalPath("" + picUrl.hashCode(), picUrl);
            file.save();
            return file.getUrl();
        } catch (AVException e) {
            // Both failure branches show a toast with the exception message and fall through to
            // return null.
            ToastTool.showToast("上传失败：" + e.getMessage());
        } catch (FileNotFoundException e) {
            ToastTool.showToast("文件不存在：" + e.getMessage());
        }
        return null;
    }
}
