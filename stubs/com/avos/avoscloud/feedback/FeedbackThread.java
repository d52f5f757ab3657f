// Small replacement for the LeanCloud feedback SDK, kept in process: one feedback thread. The first
// message is saved as a "UserFeedback" object (content, contact, status), later ones as
// "FeedbackReply" objects pointing at it, so AVQuery finds them.
package com.avos.avoscloud.feedback;

import com.avos.avoscloud.AVObject;

import java.util.ArrayList;
import java.util.List;

public class FeedbackThread {

    private String mContact;
    private AVObject mFeedback;
    final List<String> mMessages = new ArrayList<>();

    public void setContact(String contact) {
        mContact = contact;
        if (mFeedback != null) {
            mFeedback.put("contact", contact);
            mFeedback.saveInBackground();
        }
    }

    void send(String content) {
        mMessages.add(content);
        if (mFeedback == null) {
            mFeedback = new AVObject("UserFeedback");
            mFeedback.put("content", content);
            mFeedback.put("contact", mContact);
            mFeedback.put("status", "open");
            mFeedback.saveInBackground();
        } else {
            AVObject reply = new AVObject("FeedbackReply");
            reply.put("feedback", mFeedback);
            reply.put("content", content);
            reply.put("type", "user");
            reply.saveInBackground();
        }
    }
}
