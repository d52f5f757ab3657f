// Small replacement for the LeanCloud feedback SDK's screen: the messages sent so far
// (android.R.id.text1), an input (android.R.id.edit) and a send button (android.R.id.button1).
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ThreadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FeedbackThread thread = new FeedbackAgent(this).getDefaultThread();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView history = new TextView(this);
        history.setId(android.R.id.text1);
        // Lists only messages sent in this process; replies are never fetched, unlike the
        // LeanCloud screen, which syncs the thread with the server.
        history.setText(TextUtils.join("\n", thread.mMessages));
        root.addView(history, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        final EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint("请输入反馈内容");
        root.addView(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty())
                return;
            thread.send(text);
            input.setText("");
            history.setText(TextUtils.join("\n", thread.mMessages));
        });
        root.addView(send);
        setContentView(root);
    }
}
