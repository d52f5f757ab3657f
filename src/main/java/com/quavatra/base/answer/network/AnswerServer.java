package com.quavatra.base.answer.network;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.answer.model.AnswerModel;
import com.quavatra.base.answer.model.BaseModel;
import com.quavatra.base.answer.tool.AnswerTool;
import com.quavatra.base.forum.network.DataParser;
import com.quavatra.base.forum.network.ForumServer;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions and answers on LeanCloud. A question is a "QuestionModel" object; an answer is an
 * "AnswerModel" object that points at its question ("question") and at the asker ("receiver").
 * Pages are 0-based: page n skips n * pageSize rows.
 */
public class AnswerServer {
    private static final String QUESTION = "QuestionModel";
    private static final String ANSWER = AnswerModel.class.getSimpleName();

    /** Called on the UI thread; an empty list (or null) means no more rows. */
    public interface IQuestionListener {
        void onData(List<BaseModel> data);
    }

    /** This app's questions, latest activity first; mine: only the current user's. */
    public static void requestQuestionsByPage(int pageSize, int pageNum, boolean mine, IQuestionListener listener) {
        AVQuery<AVObject> query = new AVQuery<>(QUESTION);
        query.whereEqualTo("package_name", CommonData.PACKAGENAME);
        if (mine && !whereMine(query, listener))
            return;
        query.orderByDescending("updateTime");
        find(query, pageSize, pageNum, false, listener);
    }

    /** Answers to the current user's questions from other users, newest first. */
    public static void requestAnswersToMe(int pageSize, int pageNum, IQuestionListener listener) {
        AVUser me = AVUser.getCurrentUser();
        if (me == null) {
            listener.onData(null);
            return;
        }
        AVQuery<AVObject> query = new AVQuery<>(ANSWER);
        query.whereEqualTo("receiver", me);
        query.whereNotEqualTo("user", me);
        query.orderByDescending("createdAt");
        find(query, pageSize, pageNum, true, listener);
    }

    /** Answers to one question, newest first; mine: only the current user's. */
    public static void requestAnswersToQuestionByObjID(String questionId, int pageSize, int pageNum, boolean mine, IQuestionListener listener) {
        AVQuery<AVObject> query = new AVQuery<>(ANSWER);
        query.whereEqualTo("question", AVObject.createWithoutData(QUESTION, questionId));
        if (mine && !whereMine(query, listener))
            return;
        query.orderByDescending("createdAt");
        find(query, pageSize, pageNum, true, listener);
    }

    /** Signed out, nothing is mine: the listener gets null at once and false is returned. */
    private static boolean whereMine(AVQuery<AVObject> query, IQuestionListener listener) {
        if (AVUser.getCurrentUser() == null) {
            listener.onData(null);
            return false;
        }
        query.whereEqualTo("user", AVUser.getCurrentUser());
        return true;
    }

    private static void find(AVQuery<AVObject> query, int pageSize, int pageNum, final boolean answers, final IQuestionListener listener) {
        query.include("user");
        if (answers) {
            query.include("question");
            query.include("question.user");
        }
        query.skip(pageSize * pageNum);
        query.limit(pageSize);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                List<BaseModel> result = new ArrayList<>();
                if (e == null) {
                    for (AVObject object : list)
                        result.add(answers ? parseAnswer(object) : parseQuestion(object));
                }
                listener.onData(result);
            }
        });
    }

    public static void addQuestionViewerCount(String questionId) {
        increment(QUESTION, questionId, "viewerCount");
    }

    public static void addAnswerViewerCount(String answerId) {
        increment(ANSWER, answerId, "viewerCount");
    }

    /** Counts a like and remembers it here, so the answer shows as liked from now on. */
    public static void addAnswerLikeCount(String answerId) {
        increment(ANSWER, answerId, "like");
        AnswerTool.saveValue("answer_like_" + answerId, String.valueOf(System.currentTimeMillis()));
    }

    private static void increment(String className, String objectId, String key) {
        AVObject object = AVObject.createWithoutData(className, objectId);
        object.increment(key);
        object.saveInBackground();
    }

    /** Saves a new question (pictures uploaded first); model.objectId is set on success. */
    public static void askQuestion(final BaseModel model, final SaveCallback callback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                model.content = uploadAnswerPics(model.content);
                AVObject object = new AVObject(QUESTION);
                put(object, model);
                object.put("replyCount", model.replyCount);
                object.put("package_name", CommonData.PACKAGENAME);
                save(object, model, callback);
            }
        });
    }

    /** Saves an answer to model.replyTo, then counts it on the question and moves the question up. */
    public static void sendAnswer(final AnswerModel model, final SaveCallback callback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                model.content = uploadAnswerPics(model.content);
                AVObject object = new AVObject(ANSWER);
                put(object, model);
                object.put("question", AVObject.createWithoutData(QUESTION, model.replyTo.objectId));
                object.put("receiver", model.replyTo.user);
                save(object, model, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            AVObject question = AVObject.createWithoutData(QUESTION, model.replyTo.objectId);
                            question.increment("replyCount");
                            question.put("updateTime", model.updateTime);
                            question.saveInBackground();
                        }
                        callback.done(e);
                    }
                });
            }
        });
    }

    private static void put(AVObject object, BaseModel model) {
        object.put("content", model.content);
        object.put("user", model.user);
        object.put("viewerCount", model.viewerCount);
        object.put("like", model.like);
        object.put("updateTime", model.updateTime);
    }

    private static void save(final AVObject object, final BaseModel model, final SaveCallback callback) {
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null)
                    model.objectId = object.getObjectId();
                callback.done(e);
            }
        });
    }

    /**
     * Blocking (call off the UI thread): uploads each local picture tag of content and returns
     * content with the uploaded URLs in their place. A failed upload keeps its local path.
     */
    public static String uploadAnswerPics(String content) {
        if (content == null)
            return null;
        for (String pic : DataParser.pickPicList(content)) {
            String tag = "\"" + pic + "\"";
            if (!pic.startsWith("file://") || !content.contains(tag))
                continue;
            String url = ForumServer.upLoadPic(pic.substring("file://".length()));
            if (url != null)
                content = content.replace(tag, "\"" + url + "\"");
        }
        return content;
    }

    private static BaseModel parseQuestion(AVObject object) {
        if (object == null)
            return null;
        BaseModel model = new BaseModel();
        fill(model, object);
        model.replyCount = object.getInt("replyCount");
        return model;
    }

    private static AnswerModel parseAnswer(AVObject object) {
        AnswerModel model = new AnswerModel();
        fill(model, object);
        model.replyTo = parseQuestion(object.getAVObject("question"));
        return model;
    }

    private static void fill(BaseModel model, AVObject object) {
        model.objectId = object.getObjectId();
        model.content = object.getString("content");
        model.user = object.getAVUser("user");
        model.viewerCount = object.getInt("viewerCount");
        model.like = object.getInt("like");
        model.updateTime = object.getLong("updateTime");
    }
}
