// Small replacement for the LeanCloud feedback SDK, kept in process: opens the feedback screen and
// hands out the app's one feedback thread.
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

    private static FeedbackThread sDefaultThread;
    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public synchronized FeedbackThread getDefaultThread() {
        if (sDefaultThread == null)
            sDefaultThread = new FeedbackThread();
        return sDefaultThread;
    }

    public void startDefaultThreadActivity() {
        Intent intent = new Intent(mContext, ThreadActivity.class);
        if (!(mContext instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
