/*
 * Reads and writes forum data in the cloud store: forums, posts, their vote options and comments,
 * each stored under its model class's simple name. Queries build an AVQuery, run it, turn rows
 * into models through DataParser, and hand lists to an IForumDataListener, or pass a SaveCallback
 * for writes. Rows are scoped to this app by the package_name column where it is set, and
 * soft-deleted rows are filtered by delete == 0. Paging uses a time cursor: a first call passes 0,
 * and later calls pass the time of the last item received. Post fetches also load each voting
 * post's options synchronously on the thread pool and deliver on the UI thread.
 */
package com.quavatra.base.forum.network;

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
import com.quavatra.base.BaseApp;
import com.quavatra.base.answer.network.AnswerServer;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.model.VoteModel;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.ToastTool;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ALL")
public class ForumServer {

    /**
     * Receives a query result together with its error. Post methods pass null data on error, while
     * comment methods pass an empty list.
     */
    public interface IForumDataListener<T> {
        public void onData(List<T> data, AVException e);
    }

    /**
     * Saves every given forum in one batch call. New forums are unpublished with weight 1, so they
     * stay hidden from getPublishedForum until their publish column is set to true.
     */
    public static void newForum(SaveCallback callback, ForumModel... models) {
        if (models == null)
            return;
        List<AVObject> objects = new ArrayList<>();
        for (int i = 0; i < models.length; i++) {
            ForumModel newForum = models[i];
            AVObject forumObject = new AVObject(ForumModel.class.getSimpleName());

            forumObject.put("nameCn", newForum.nameCn);
            forumObject.put("nameEng", newForum.nameEng);
            forumObject.put("iconUrl", newForum.iconUrl);
            forumObject.put("discription", newForum.discription);
            forumObject.put("minAge", newForum.minAge);
            forumObject.put("maxAge", newForum.maxAge);
            forumObject.put("publish", false);
            forumObject.put("creator", AVUser.getCurrentUser());
            forumObject.put("weight", 1);
            forumObject.put("package_name", CommonData.PACKAGENAME);
            objects.add(forumObject);
        }
        AVObject.saveAllInBackground(objects, callback);
    }

    /**
     * 获取发布的ForumModel
     */
    @Nullable
    public static List<ForumModel> getPublishedForum() {
        // Fetches this app's published forums, highest weight first, as a blocking call.
        AVQuery<AVObject> query = new AVQuery<>(ForumModel.class.getSimpleName());
        query.whereEqualTo("publish", true);
        query.whereEqualTo("package_name", CommonData.PACKAGENAME);
        query.orderByDescending("weight");

        try {
            // find() runs the query on the calling thread, so this must not be called from the UI
            // thread; on error it returns null instead of an empty list.
            List<AVObject> objects = query.find();
            List<ForumModel> list = new ArrayList<>();
            for (int i = 0; i < objects.size(); i++) {
                list.add(DataParser.parseForum(objects.get(i)));
            }
            return list;
        } catch (AVException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the thread pool because uploading the content's local pictures blocks. The post is
     * saved first; its vote options are then saved pointing at the saved post, and the callback
     * gets the result of the last save.
     */
    public static void sendPost(final PostModel postModel, final SaveCallback callback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AVObject postObject = new AVObject(PostModel.class.getSimpleName());
                postObject.put("title", postModel.title);
                postModel.content = AnswerServer.uploadAnswerPics(postModel.content); //将本地地址上传并更改content文件
                postObject.put("content", postModel.content);
                postObject.put("anonymous", postModel.anonymous);
                postObject.put("canReply", postModel.canReply);
                postObject.put("replyCount", postModel.replyCount);
                postObject.put("hasVote", postModel.hasVote);

                postObject.put("user", postModel.user);

                // Only a pointer to the forum is stored, so postModel.forum must be non-null with
                // an objectId.
                postObject.put("forum", AVObject.createWithoutData(ForumModel.class.getSimpleName(), postModel.forum.objectId));

                postObject.put("delete", postModel.delete);
                postObject.put("lastUpdateTime", postModel.lastUpdateTime);
                postObject.put("lastReplyTime", postModel.lastReplyTime);
                postObject.put("tag", postModel.tag);
                postObject.put("package_name", CommonData.PACKAGENAME);

                postObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // The new objectId is copied back into the caller's model; when
                            // hasVote is true, postModel.vote must be non-null.
                            postModel.objectId = postObject.getObjectId();
                            //如果有投票的话，需要创建投票相应的数据
                            if (postModel.hasVote) {
                                List<AVObject> list = new ArrayList<>();
                                for (int i = 0; i < postModel.vote.size(); i++) {
                                    AVObject object = new AVObject(VoteModel.class.getSimpleName());
                                    object.put("post", postObject);
                                    object.put("content", postModel.vote.get(i).content);
                                    object.put("value", postModel.vote.get(i).value);
                                    list.add(object);
                                }
                                // The caller's callback reports the vote batch save, so success
                                // means the post and all its options were stored.
                                AVObject.saveAllInBackground(list, callback);
                            } else {
                                callback.done(e);
                            }

                        } else {
                            callback.done(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 按时间或热度的分页
     */
    public static void getCommentListByPage(int count, int position, int order, Date date, PostModel postModel, final IForumDataListener listener) {
        // Pages the direct comments of a post. Date acts as the cursor for the time orders;
        // position is used only for the reply-count order, and only when date is non-null.
        AVQuery<AVObject> query = new AVQuery<>(CommentModel.class.getSimpleName());

        // Order 0 gives oldest first, after date; order 1 gives newest first, before date; any
        // other value gives most replied first, paged by skipping position rows.
        if (order == 0) {
            query.orderByAscending("createdAt");
            if (date != null)
                query.whereGreaterThan("createdAt", date);
        } else if (order == 1) {
            query.orderByDescending("createdAt");
            if (date != null)
                query.whereLessThan("createdAt", date);
        } else {
            query.orderByDescending("replyCount");
            if (date != null)
                query.skip(position);
        }
        query.limit(count);
        query.include("user");
        query.include("post");
        query.whereEqualTo("delete", 0);
        // Only comments whose replyModel is PostModel and whose replyId is this post are direct
        // replies; comments on comments are fetched by the other overload.
        query.whereEqualTo("replyModel", PostModel.class.getSimpleName());
        query.whereEqualTo("replyId", postModel.objectId);

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                List<CommentModel> result = new ArrayList<>();
                if (e == null) {
                    for (int i = 0; i < list.size(); i++) {
                        result.add(DataParser.parseComment(list.get(i)));
                    }
                }
                // Called on success and on failure; on failure the list is empty and e is set.
                listener.onData(result, e);
            }
        });

    }


    /**
     * 一个post有评论，评论还可以被评论
     * 按时间的分页
     */
    public static void getCommentListByPage(int count, long time, CommentModel model, final IForumDataListener listener) {
        // Pages the replies to one comment, newest lastUpdateTime first; time 0 fetches the first
        // page, and a positive time fetches rows older than it.
        AVQuery<AVObject> query = new AVQuery<>(CommentModel.class.getSimpleName());

        query.orderByDescending("lastUpdateTime");
        query.limit(count);
        query.include("user");
        query.include("post");

        query.whereEqualTo("delete", 0);
        query.whereEqualTo("replyModel", CommentModel.class.getSimpleName());
        query.whereEqualTo("replyId", model.objectId);
        if (time > 0)
            query.whereLessThan("lastUpdateTime", time);

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                List<CommentModel> result = new ArrayList<>();
                if (e == null) {
                    for (int i = 0; i < list.size(); i++) {
                        result.add(DataParser.parseComment(list.get(i)));
                    }
                }
                listener.onData(result, e);
            }
        });
    }

    /**
     * 获取回复我的回复
     *
     * @param count
     * @param time
     * @param user
     * @param listener
     */
    public static void getCommentToUserListByPage(int count, long time, AVUser user, final IForumDataListener listener) {
        // Fetches comments received by user, newest first. A comment answering a post is kept if
        // that post isn't deleted, and one answering a comment is kept if the parent comment isn't
        // deleted, which needs one extra lookup per such row.
        AVQuery<AVObject> query = new AVQuery<>(CommentModel.class.getSimpleName());

        query.orderByDescending("lastUpdateTime");
        query.limit(count);
        query.include("user");
        query.include("post");
        query.include("post.user");
        query.include("post.forum");

        query.whereEqualTo("delete", 0);

        query.whereEqualTo("receiver", user);

        if (time > 0)
            query.whereLessThan("lastUpdateTime", time);

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(final List<AVObject> list, final AVException e) {
                final List<CommentModel> commentList = new ArrayList<>();
                // The count starts at 1 for the outer pass and rises by one per parent lookup.
                // Whichever decrement reaches 0 calls the listener, so it fires once after all
                // lookups, e.g. two lookups go 1, 3, then down to 0.
                final int[] pending = {1};

                if (e == null) {
                    for (int i = 0; i < list.size(); i++) {
                        AVObject avObject = list.get(i);
                        if (PostModel.class.getSimpleName().equals(avObject.getString("replyModel"))) {
                            // Relies on post having been included; a row of a reply type not
                            // listed is dropped.
                            if (avObject.getAVObject("post").getInt("delete") == 0)
                                commentList.add(DataParser.parseComment(avObject));
                        } else if (CommentModel.class.getSimpleName().equals(avObject.getString("replyModel"))) {//用来被回复的评论也没有被删
                            // Replies to comments need a second lookup of the parent comment. Each
                            // surviving one is added when its lookup ends; the listener is called
                            // once, after the last lookup.
                            AVQuery<AVObject> query = new AVQuery<>(CommentModel.class.getSimpleName());
                            query.limit(1);
                            query.whereEqualTo("objectId", avObject.getString("replyId"));
                            pending[0]++;
                            query.findInBackground(new FindCallback<AVObject>() {
                                @Override
                                public void done(List<AVObject> avObjects, AVException e) {
                                    // The parent is kept only if found and not deleted; a failed
                                    // lookup drops the row instead of failing the whole call.
                                    if (e == null && avObjects != null && !avObjects.isEmpty() && avObjects.get(0).getInt("delete") == 0) {
                                        commentList.add(DataParser.parseComment(avObject));
                                    }
                                    if (--pending[0] == 0)
                                        listener.onData(commentList, null);
                                }
                            });
                        }
                    }
                }
                // Ends the outer pass; if no lookups were started, or all have ended, the listener
                // fires here with the outer query's error.
                if (--pending[0] == 0)
                    listener.onData(commentList, e);
            }
        });
    }


    /**
     * 获取未读的评论
     *
     * @param time
     * @param user
     * @param callback
     */
    public static void getUnReadComment(long time, AVUser user, CountCallback callback) {
        // Counts comments addressed to user, not written by user, and updated after time, to show
        // how many are unread since then.
        AVQuery<AVObject> query = new AVQuery<>(CommentModel.class.getSimpleName());
        query.orderByDescending("lastUpdateTime");

        query.whereEqualTo("delete", 0);

        query.whereEqualTo("receiver", user);
        query.whereNotEqualTo("user", user);
        query.whereGreaterThan("lastUpdateTime", time);

        query.countInBackground(callback);
    }

    /**
     * 评论的核心
     *
     * @param commentModel
     * @param callback
     */
    public static void sendComment(final CommentModel commentModel, final SaveCallback callback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the thread pool because picture upload blocks; the content then holds
                // the uploaded addresses.
                commentModel.content = AnswerServer.uploadAnswerPics(commentModel.content);
                // Counters and the delete flag start at 0 so that the delete == 0 filters and the
                // replyCount increments apply to new comments.
                AVObject newObject = new AVObject("CommentModel");
                newObject.put("anonymous", commentModel.anonymous);
                newObject.put("content", commentModel.content);
                newObject.put("user", commentModel.user);
                newObject.put("receiver", commentModel.receiver);
                newObject.put("lastUpdateTime", commentModel.lastUpdateTime);

                newObject.put("post", AVObject.createWithoutData(PostModel.class.getSimpleName(), commentModel.postModel.objectId));

                newObject.put("replyModel", commentModel.replyModel);
                newObject.put("replyId", commentModel.replyId);

                newObject.put("replyCount", 0);
                newObject.put("delete", 0);
                newObject.put("like", 0);
                newObject.put("viewCount", 0);

                newObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            commentModel.objectId = newObject.getObjectId();

                            // After saving, the parent named by replyModel and replyId gets
                            // replyCount increased by one. A post also gets lastReplyTime, which
                            // orders the post lists, and a comment gets lastUpdateTime.
                            AVObject object = AVObject.createWithoutData(commentModel.replyModel, commentModel.replyId);
                            object.increment("replyCount");
                            if (commentModel.replyModel.equals(PostModel.class.getSimpleName()))
                                object.put("lastReplyTime", System.currentTimeMillis());
                            else
                                object.put("lastUpdateTime", System.currentTimeMillis());
                            object.setFetchWhenSave(true);
                            object.saveInBackground();
                        }
                        // The callback reports only the comment save; the parent update is fired
                        // off without waiting for its result.
                        callback.done(e);
                    }
                });
            }
        });
    }


    /**
     * Pages a forum's normal, non-deleted posts by latest reply. Time 0 gives the newest count
     * posts, and a positive time gives those replied to before it.
     */
    public static void getPostListByPage(int count, long time, ForumModel forum, final IForumDataListener<PostModel> listener) {
        AVQuery<AVObject> query = new AVQuery<>(PostModel.class.getSimpleName());

        query.orderByDescending("lastReplyTime");
        query.limit(count);
        query.include("user");
        query.include("forum");
        query.whereEqualTo("tag", "normal");
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("package_name", CommonData.PACKAGENAME);
        query.whereEqualTo("forum", AVObject.createWithoutData(ForumModel.class.getSimpleName(), forum.objectId));
        if (time > 0)
            query.whereLessThan("lastReplyTime", time);

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(final List<AVObject> list, final AVException e) {
                if (e == null) {
                    if (list == null) {
                        listener.onData(null, e);
                        return;
                    }
                    // Vote options are fetched with blocking finds, so parsing runs on the thread
                    // pool and the result goes back to the UI thread.
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<PostModel> objects = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                PostModel model = DataParser.parsePost(list.get(i));
                                if (model.hasVote) {
                                    AVQuery<AVObject> voteQuery = new AVQuery<>(VoteModel.class.getSimpleName());
                                    voteQuery.whereEqualTo("post", list.get(i));
                                    List<AVObject> objectList = null;
                                    try {
                                        objectList = voteQuery.find();
                                        List<VoteModel> das = new ArrayList<>();
                                        // Iterates backwards, so the options end up in reverse of
                                        // the order the query returned them; a failed vote query
                                        // leaves model.vote unset.
                                        for (int j = objectList.size() - 1; j >= 0; j--) {
                                            das.add(DataParser.parseVote(objectList.get(j)));
                                        }
                                        model.vote = das;
                                    } catch (AVException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                objects.add(model);
                            }

                            BaseApp.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onData(objects, e);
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
     * Raises one option's value by one on the server; fetch-when-save returns the new count, so
     * votes from different users don't overwrite each other.
     */
    public static void vote(VoteModel model, final SaveCallback callback) {
        AVObject voteObject = AVObject.createWithoutData(VoteModel.class.getSimpleName(), model.objectId);
        voteObject.increment("value");
        voteObject.setFetchWhenSave(true);
        voteObject.saveInBackground(callback);
    }

    /**
     * Uploads a local file under its path's hashCode as the name, with a blocking save; it returns
     * the file URL, or null after a toast if the upload fails or the file is missing.
     */
    public static String upLoadPic(String absolutePath) {
        AVFile file;
        String url = null;
        try {
            file = AVFile.withAbsoluteLocalPath(absolutePath.hashCode() + "", absolutePath);
            file.save();
            url = file.getUrl();

        } catch (AVException e) {
            ToastTool.showToast("上传失败：" + e.getMessage());
            return url;
        } catch (FileNotFoundException e) {
            ToastTool.showToast("文件不存在：" + e.getMessage());
            return url;
        }
        return url;
    }

    /**
     * 获取24小时内回复最多的十个帖子
     */
    public static void getTopTenPost(final ForumServer.IForumDataListener<PostModel> listener) {
        // Gets up to ten normal, non-deleted posts of this app updated in the last 24 hours, most
        // replied first. The window is 24 * 3600 * 1000 = 86,400,000 ms.
        AVQuery<AVObject> query = new AVQuery<>(PostModel.class.getSimpleName());

        query.orderByDescending("replyCount");
        query.limit(10);
        query.include("user");
        query.include("forum");
        query.whereEqualTo("tag", "normal");
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("package_name", CommonData.PACKAGENAME);
        query.whereGreaterThan("lastUpdateTime", System.currentTimeMillis() - 24 * 3600 * 1000l);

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
                            List<PostModel> objects = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                PostModel model = DataParser.parsePost(list.get(i));
                                if (model.hasVote) {
                                    AVQuery<AVObject> voteQuery = new AVQuery<>(VoteModel.class.getSimpleName());
                                    voteQuery.whereEqualTo("post", list.get(i));
                                    List<AVObject> objectList = null;
                                    try {
                                        objectList = voteQuery.find();
                                        List<VoteModel> das = new ArrayList<>();
                                        for (int j = objectList.size() - 1; j >= 0; j--) {
                                            das.add(DataParser.parseVote(objectList.get(j)));
                                        }
                                        model.vote = das;
                                    } catch (AVException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                objects.add(model);
                            }

                            BaseApp.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onData(objects, e);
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
     * Fetches one post by a fixed objectId, with its user and forum, loads its vote options if it
     * has them, and delivers it as a one-element list on the UI thread.
     */
    public static void getCalendarShowPost(final IForumDataListener<PostModel> dataListener) {
        AVQuery<AVObject> query = new AVQuery<>(PostModel.class.getSimpleName());
        query.include("user");
        query.include("forum");
        query.getInBackground("59bcc9137565710030087ead", new GetCallback<AVObject>() {
            @Override
            public void done(final AVObject avObject, final AVException e) {
                if (e == null) {
                    if (avObject == null) {
                        dataListener.onData(null, e);
                        return;
                    }

                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<PostModel> objects = new ArrayList<>();
                            PostModel model = DataParser.parsePost(avObject);
                            if (model.hasVote) {
                                AVQuery<AVObject> voteQuery = new AVQuery<>(VoteModel.class.getSimpleName());
                                voteQuery.whereEqualTo("post", avObject);
                                List<AVObject> objectList = null;
                                try {
                                    objectList = voteQuery.find();
                                    List<VoteModel> das = new ArrayList<>();
                                    for (int j = objectList.size() - 1; j >= 0; j--) {
                                        das.add(DataParser.parseVote(objectList.get(j)));
                                    }
                                    model.vote = das;
                                } catch (AVException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            objects.add(model);

                            BaseApp.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dataListener.onData(objects, e);
                                }
                            });
                        }
                    });
                } else {
                    dataListener.onData(null, e);
                }
            }
        });
    }
}
