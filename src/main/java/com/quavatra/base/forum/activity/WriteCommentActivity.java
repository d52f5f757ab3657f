/*
 * Lets the user write a reply to one post, with pictures embedded in the text, and saves it as a
 * comment. The post comes in as the "post" extra. Pictures arrive through activity results: codes
 * 0 and 3 take an image Uri from the returned Intent and code 1 uses WriteDiaryPicHelper.imageUri,
 * and both are sent to cropping. Code 2 then brings the cropped image, which is saved to a file
 * and inserted at the cursor. Sending trims and filters the text, builds a CommentModel and, if
 * the save succeeds, returns it to the caller with RESULT_OK.
 */
package com.quavatra.base.forum.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.Tool.WriteDiaryPicHelper;
import com.quavatra.base.R;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.network.ForumServer;
import com.quavatra.base.forum.view.ScrollEditText;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.KeyboardPatch;
import com.quavatra.base.util.ToastTool;
import com.quavatra.base.util.sensitive.SensitiveHelper;

public class WriteCommentActivity extends BaseSwipeBackActivity {

	private ImageView imgBack, img3;
	private TextView tvTitle, tvEdit;
	private ScrollEditText etSaveContent;
	private InputMethodManager imm;

	/**
	 * Handles the back and send taps; the image button has its own listener below.
	 */
	private MyClickListener listener = new MyClickListener();
	private View.OnClickListener bottomClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			/**
			 * 选取图片
			 */
			if (v == img3)
				WriteDiaryPicHelper.openPic(WriteCommentActivity.this);
		}
	};
	/**
	 * The post being answered; its author, anonymous flag and objectId fill in the comment.
	 */
	private PostModel postModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_answer);
		postModel = getIntent().getExtras().getParcelable("post");
		initHolder();
		initData();
		bindListener();
	}

	private void initHolder() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvEdit = (TextView) findViewById(R.id.tvEdit);
		tvEdit.setText("回帖");
		etSaveContent = (ScrollEditText) findViewById(R.id.etSaveContent);
		img3 = (ImageView) findViewById(R.id.send_pic);
	}

	private void initData() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		tvTitle.setText("");
		etSaveContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		KeyboardPatch patch = new KeyboardPatch(this, findViewById(R.id.bottom_layout));
		patch.enable();
	}

	private void bindListener() {
		imgBack.setOnClickListener(listener);
		tvEdit.setOnClickListener(listener);
		etSaveContent.setOnClickListener(listener);
		img3.setOnClickListener(bottomClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			/**
			 * 当选择的图片不为空的话，在获取到图片的途径
			 */
			case 0:
			case 3:
				// 0 is Activity.RESULT_CANCELED, so a cancelled pick leaves the text unchanged.
				if (resultCode == 0) {
					break;
				} else {
					// 获取返回的数据，这里是android自定义的Uri地址
					Uri uri = data.getData();
					// 到达裁剪页面
					WriteDiaryPicHelper.startPhotoZoom(this, uri);
				}
				break;
			// This case reads the image from the helper's stored imageUri rather than from the
			// returned Intent.
			case 1:
				if (resultCode == 0) {
					break;
				} else {
					// 到达裁剪页面
					WriteDiaryPicHelper.startPhotoZoom(this, WriteDiaryPicHelper.imageUri);
				}
				break;
			/**
			 * 选择了裁剪以后的图片
			 */
			case 2:
				// Only a RESULT_OK crop is inserted; any other result adds nothing to the text.
				if (resultCode == RESULT_OK) {
					Bitmap bitmap;
					try {
						// If reading the cropped file fails, a toast shows the error and nothing
						// is inserted.
						bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), WriteDiaryPicHelper.outputUri);
					} catch (Exception e) {
						e.printStackTrace();
						ToastTool.showToast("错误：" + e.getMessage());
						return;
					}
					String newSavePath = WriteDiaryPicHelper.saveBitmap(bitmap);
					if (newSavePath == null) {
						ToastTool.showToast("图片保存失败");
						return;
					}
					ImageSpan imgSpan = WriteDiaryPicHelper.getFitScreenSpanFromFile(this, newSavePath);
					// The span covers an img tag that holds the saved file path, so the stored
					// text refers to the file while the editor shows the picture.
					SpannableString spanString = new SpannableString("<img src=\"file://" + newSavePath + "\"/>");
					spanString.setSpan(imgSpan, 0, spanString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Editable et = etSaveContent.getEditableText();
					int start = etSaveContent.getSelectionStart();
					// Inserts at the cursor when it lies inside the text; a cursor at the very
					// end, or none, appends instead.
					if (start >= 0 && start < et.length()) {
						et.insert(start, spanString);
					} else {
						et.append(spanString);
					}
					// A line break follows the image so that further typing starts on a new line.
					et.insert(start + spanString.length(), "\n");
				}
				break;
			default:
				break;
		}
	}

	private class MyClickListener extends NoDoubleViewClickListener {
		@Override
		public void onNoDoubleClick(View v) {
			if (v == imgBack) {
				imm.hideSoftInputFromWindow(etSaveContent.getWindowToken(), 0); //强制隐藏键盘
				onBackPressed();
			} else if (v == tvEdit) {
				// Text that is only whitespace counts as empty and is not sent.
				if (TextUtils.isEmpty(etSaveContent.getText().toString().trim())) {
					ToastTool.showToast("你还没有回复哦~");
					return;
				}
				String content = SensitiveHelper.scanSensitiveWord(
						etSaveContent.getText().toString().trim());
				showProgressDialog("正在回复...");
				imm.hideSoftInputFromWindow(etSaveContent.getWindowToken(), 0); //强制隐藏键盘
				final CommentModel model = new CommentModel();
				model.anonymous = false;
				model.content = content;
				model.user = AVUser.getCurrentUser();
				// The reply is anonymous only when its writer is the post's author and the post
				// itself is anonymous.
				if (model.user.getObjectId().equals(postModel.user.getObjectId()) && postModel.anonymous)
					model.anonymous = true;
				// replyModel and replyId tie the comment to this post, and the post author is its
				// receiver.
				model.receiver = postModel.user;
				model.lastUpdateTime = System.currentTimeMillis();
				model.replyModel = "PostModel";
				model.replyId = postModel.objectId;
				model.postModel = postModel;
				showProgressDialog("正在提交评论...");
				ForumServer.sendComment(model, new SaveCallback() {
					@Override
					public void done(AVException e) {
						closeProgressDialog();
						if (e == null) {
							// The saved comment goes back to the caller so it can be shown without
							// a reload.
							Intent intent = new Intent();
							intent.putExtra("comment",model);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							ToastTool.showToast("回帖失败："
									+ e.getMessage());
						}
					}
				});
			}
		}
	}
}
