/*
 * Form for proposing a new forum with a name, description and age range. The edit button first
 * makes sure the user is signed in, either at once or through onLogin after the login dialog. send
 * then builds a ForumModel, filters the text through the sensitive-word scan, requires a name and
 * saves it. A progress dialog covers the save, and the screen closes only when the save succeeds.
 */
package com.quavatra.forum.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.answer.QandATool;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.network.ForumServer;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.ToastTool;
import com.quavatra.base.util.sensitive.SensitiveHelper;
import com.quavatra.forum.R;

/**
 * Proposes a new forum: name, description and age range. It is saved unpublished and shows once
 * it is published on the server.
 */
public class CreateForumActivity extends BaseSwipeBackActivity implements ILoginListener {
    private EditText etName, etDesc, etMinAge, etMaxAge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_forum);
        etName = (EditText) findViewById(R.id.etName);
        etDesc = (EditText) findViewById(R.id.etDesc);
        etMinAge = (EditText) findViewById(R.id.etMinAge);
        etMaxAge = (EditText) findViewById(R.id.etMaxAge);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tvEdit).setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // send runs at once only when showLoginDialog returns false; otherwise it waits
                // for onLogin to report a successful login.
                if (!QandATool.showLoginDialog(CreateForumActivity.this, CreateForumActivity.this)) {
                    send();
                }
            }
        });
    }

    /** The age typed in et; an empty field is 0, as the model's field starts. */
    private static int age(EditText et) {
        String s = et.getText().toString().trim();
        // Text that is not a whole int, such as "-" or "99999999999", makes parseInt throw
        // NumberFormatException.
        return s.length() == 0 ? 0 : Integer.parseInt(s);
    }

    private void send() {
        ForumModel model = new ForumModel();
        // The name is scanned before the empty check, so the check applies to the scanned text.
        model.nameCn = SensitiveHelper.scanSensitiveWord(etName.getText().toString().trim());
        model.discription = SensitiveHelper.scanSensitiveWord(etDesc.getText().toString().trim());
        model.minAge = age(etMinAge);
        model.maxAge = age(etMaxAge);
        if (TextUtils.isEmpty(model.nameCn)) {
            ToastTool.showToast("请填写圈子名称");
            return;
        }
        // Both branches of the save callback close this dialog.
        showProgressDialog("正在提交...");
        ForumServer.newForum(new SaveCallback() {
            @Override
            public void done(AVException e) {
                closeProgressDialog();
                if (e == null) {
                    ToastTool.showToast("已提交，审核通过后就会出现啦");
                    // On failure the screen stays open with the typed fields intact, so the user
                    // can submit again.
                    finish();
                } else {
                    ToastTool.showToast("提交失败：" + e.getMessage());
                }
            }
        }, model);
    }

    @Override
    public void onLogin(String token, int status) {
        // Status 0 is taken as a successful login and resumes the pending submit; any other status
        // leaves the form as it was.
        if (status == 0) {
            send();
        }
    }
}
