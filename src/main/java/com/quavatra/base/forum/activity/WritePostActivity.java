/*
 * Lets the user compose a new post for the forum passed in. Picked or camera pictures go through
 * WriteDiaryPicHelper's crop step. The cropped image is saved to a file and inserted at the cursor
 * as an <img> tag covered by an image span. On send, the input is checked, and title, content and
 * each poll line pass through SensitiveHelper. A PostModel is then built and saved with
 * ForumServer.sendPost, with a progress dialog shown until the save callback returns.
 */
package com.quavatra.base.forum.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.Tool.WriteDiaryPicHelper;
import com.quavatra.base.R;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.model.VoteModel;
import com.quavatra.base.forum.network.ForumServer;
import com.quavatra.base.forum.view.ScrollEditText;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.KeyboardPatch;
import com.quavatra.base.util.ToastTool;
import com.quavatra.base.util.sensitive.SensitiveHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a post in the forum of the "forum" extra: title, text with pictures, optional poll (one
 * option a line, at least two) and anonymity. Returns RESULT_OK once the post is saved.
 */
public class WritePostActivity extends BaseSwipeBackActivity {
    /**
     * Read from the extras: its nameCn is shown as the screen title, and the new post is attached
     * to it.
     */
    private ForumModel forum;
    private View imgBack, tvEdit, sendPic;
    private EditText etTitle, etVote;
    private ScrollEditText etContent;
    private CheckBox cbAnonymous;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_post);
        forum = getIntent().getExtras().getParcelable("forum");
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imgBack = findViewById(R.id.imgBack);
        tvEdit = findViewById(R.id.tvEdit);
        sendPic = findViewById(R.id.send_pic);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (ScrollEditText) findViewById(R.id.etSaveContent);
        etVote = (EditText) findViewById(R.id.etVote);
        cbAnonymous = (CheckBox) findViewById(R.id.cbAnonymous);
        ((TextView) findViewById(R.id.tvTitle)).setText(forum.nameCn);
        new KeyboardPatch(this, findViewById(R.id.bottom_layout)).enable();
        // One listener handles all three views and dispatches on the view that was tapped.
        NoDoubleViewClickListener listener = new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (v == imgBack) {
                    // The keyboard is hidden before leaving so it does not stay open over the
                    // previous screen.
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                    onBackPressed();
                } else if (v == sendPic) {
                    WriteDiaryPicHelper.openPic(WritePostActivity.this);
                } else if (v == tvEdit) {
                    send();
                }
            }
        };
        imgBack.setOnClickListener(listener);
        tvEdit.setOnClickListener(listener);
        sendPic.setOnClickListener(listener);
    }

    private void send() {
        // Title and content are trimmed, so input that is only whitespace counts as empty.
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            ToastTool.showToast("标题和内容都要写哦~");
            return;
        }
        List<VoteModel> votes = new ArrayList<>();
        // Example: "Yes\n\n No \n" gives the two options "Yes" and "No", since blank lines are
        // skipped. No lines means no poll, one line is rejected below, and two or more make a
        // poll.
        for (String line : etVote.getText().toString().split("\n")) {
            if (line.trim().length() > 0) {
                VoteModel vote = new VoteModel();
                vote.content = SensitiveHelper.scanSensitiveWord(line.trim());
                votes.add(vote);
            }
        }
        // Only a single option is refused; an empty poll box is allowed.
        if (votes.size() == 1) {
            ToastTool.showToast("投票至少需要两个选项");
            return;
        }
        imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        PostModel model = new PostModel();
        model.title = SensitiveHelper.scanSensitiveWord(title);
        model.content = SensitiveHelper.scanSensitiveWord(content);
        model.anonymous = cbAnonymous.isChecked();
        model.canReply = true;
        // hasVote is true only with two or more options; the list is stored even when it is empty.
        model.hasVote = votes.size() > 1;
        model.vote = votes;
        model.user = AVUser.getCurrentUser();
        model.forum = forum;
        model.tag = "normal";
        // Both times start at the device clock at the moment of sending.
        model.lastUpdateTime = model.lastReplyTime = System.currentTimeMillis();
        showProgressDialog("正在发帖...");
        // The progress dialog is closed on both outcomes. After a failure the screen stays open
        // with its text, so the user can send again.
        ForumServer.sendPost(model, new SaveCallback() {
            @Override
            public void done(AVException e) {
                closeProgressDialog();
                if (e == null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastTool.showToast("发帖失败：" + e.getMessage());
                }
            }
        });
    }

    /** Picture pick (0, 3), camera (1) and crop (2), as in WriteCommentActivity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pick, camera or crop steps leave the text unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A picked picture arrives as a URI in data and goes straight to cropping.
        if (requestCode == 0 || requestCode == 3) {
            WriteDiaryPicHelper.startPhotoZoom(this, data.getData());
        } else if (requestCode == 1) {
            // The camera wrote to WriteDiaryPicHelper.imageUri, so data is not read here.
            WriteDiaryPicHelper.startPhotoZoom(this, WriteDiaryPicHelper.imageUri);
        } else if (requestCode == 2) {
            String path;
            try {
                // The cropped image is read from outputUri and saved to a file. Any failure in
                // either step leads to a null path and the toast below.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), WriteDiaryPicHelper.outputUri);
                path = WriteDiaryPicHelper.saveBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                path = null;
            }
            if (path == null) {
                ToastTool.showToast("图片保存失败");
                return;
            }
            // The tag is the text sent; the span only shows the picture over it.
            SpannableString tag = new SpannableString("<img src=\"file://" + path + "\"/>");
            ImageSpan span = WriteDiaryPicHelper.getFitScreenSpanFromFile(this, path);
            // Without a span the raw tag text is still inserted, so the picture is still sent.
            if (span != null) {
                tag.setSpan(span, 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            Editable et = etContent.getEditableText();
            // getSelectionStart is -1 when there is no cursor. That, or any position past the end,
            // falls back to appending.
            int start = etContent.getSelectionStart();
            if (start < 0 || start > et.length()) {
                start = et.length();
            }
            et.insert(start, tag);
            // The newline after the tag makes further typing start on the next line.
            et.insert(start + tag.length(), "\n");
        }
    }
}
