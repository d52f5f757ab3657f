/*
 * Screen for posting a question. A click on send checks the trimmed text, filters it, and builds a
 * question stamped with the current user and the time. It then hands the question to AnswerServer
 * while a progress dialog shows. The save callback closes the dialog and either returns RESULT_OK
 * or shows the error.
 */
package com.quavatra.base.answer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.R;
import com.quavatra.base.answer.model.BaseModel;
import com.quavatra.base.answer.network.AnswerServer;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.ToastTool;
import com.quavatra.base.util.sensitive.SensitiveHelper;

/**
 * Writes a new question as the current user; finishes with RESULT_OK once it is saved.
 */
public class AskActivity extends BaseSwipeBackActivity {
    private View back, send;
    private EditText content;

    /**
     * Shared by both buttons; any view other than back is treated as send.
     */
    private NoDoubleViewClickListener listener = new NoDoubleViewClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == back) {
                finish();
                return;
            }
            // Trimmed, so text of only spaces counts as empty and is refused.
            String text = content.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastTool.showToast("你还没有写问题哦~");
                return;
            }
            BaseModel model = new BaseModel();
            // The stored text is the filtered result, not what was typed.
            model.content = SensitiveHelper.scanSensitiveWord(text);
            model.user = AVUser.getCurrentUser();
            // This time also orders the question in lists sorted by updateTime.
            model.updateTime = System.currentTimeMillis();
            showProgressDialog("正在提交问题...");
            AnswerServer.askQuestion(model, new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // On failure the text stays, so it can be sent again.
                    closeProgressDialog();
                    if (e == null) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastTool.showToast("提问失败：" + e.getMessage());
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_activity);
        back = findViewById(R.id.askBack);
        send = findViewById(R.id.askSend);
        content = (EditText) findViewById(R.id.askContent);
        back.setOnClickListener(listener);
        send.setOnClickListener(listener);
    }
}
