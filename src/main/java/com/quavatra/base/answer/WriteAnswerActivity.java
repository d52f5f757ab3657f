/*
 * Screen for answering one question. It reads the question parcelled under "question" and shows
 * its text with pictures in place. On send it builds an answer linked to that question and passes
 * it to AnswerServer behind a progress dialog. Success returns RESULT_OK; failure shows the error
 * and keeps the text.
 */
package com.quavatra.base.answer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.Tool.WriteDiaryPicHelper;
import com.quavatra.base.R;
import com.quavatra.base.answer.model.AnswerModel;
import com.quavatra.base.answer.model.BaseModel;
import com.quavatra.base.answer.network.AnswerServer;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.ToastTool;
import com.quavatra.base.util.sensitive.SensitiveHelper;

/**
 * Answers the question in the "question" extra as the current user; finishes with RESULT_OK once
 * the answer is saved.
 */
public class WriteAnswerActivity extends BaseSwipeBackActivity {
    /**
     * Unparcelled in onCreate; its objectId and user become the answer's question and receiver
     * when sent.
     */
    private BaseModel questionModel;
    private View back, send;
    private EditText content;

    private NoDoubleViewClickListener listener = new NoDoubleViewClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == back) {
                finish();
                return;
            }
            // Whitespace-only text is refused, as when asking.
            String text = content.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastTool.showToast("你还没有回答哦~");
                return;
            }
            AnswerModel model = new AnswerModel();
            model.content = SensitiveHelper.scanSensitiveWord(text);
            model.user = AVUser.getCurrentUser();
            // Also written to the question as its updateTime after a successful save, moving it up
            // the list.
            model.updateTime = System.currentTimeMillis();
            model.replyTo = questionModel;
            showProgressDialog("正在提交回答...");
            AnswerServer.sendAnswer(model, new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // On failure the text stays, so it can be sent again.
                    closeProgressDialog();
                    if (e == null) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastTool.showToast("回答失败：" + e.getMessage());
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects extras holding a "question" parcel; with no extras, getExtras returns null and
        // this line throws.
        questionModel = getIntent().getExtras().getParcelable("question");
        setContentView(R.layout.write_answer_activity);
        back = findViewById(R.id.writeAnswerBack);
        send = findViewById(R.id.writeAnswerSend);
        content = (EditText) findViewById(R.id.writeAnswerContent);
        // Detail mode puts pictures in place; with no listener, nothing is told when a picture not
        // yet cached finishes downloading, and such a picture is left out of this text.
        WriteDiaryPicHelper.parseText((TextView) findViewById(R.id.writeAnswerQuestion), questionModel.content, true, null);
        back.setOnClickListener(listener);
        send.setOnClickListener(listener);
    }
}
