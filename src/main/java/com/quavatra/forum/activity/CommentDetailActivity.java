/*
 * Shows one comment with its replies, and lets the user reply to the comment or to any reply, or
 * delete the comment when it is their own. onCreate reads the comment from the intent extras
 * before building views, because initView uses it to fill the header and to decide whether to
 * fetch replies. Replies arrive from ForumServer in pages, using the last loaded reply's time as
 * the cursor, and onScroll asks for the next page when the end of the list is reached. Sending and
 * item clicks share the edit field's tag, which holds the comment being answered.
 */
package com.quavatra.forum.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.Tool.ForumUserCenter;
import com.quavatra.Tool.ForumUserCenterHelper;
import com.quavatra.Tool.ImageOption;
import com.quavatra.Tool.WriteDiaryPicHelper;
import com.quavatra.base.answer.QandATool;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.DownLoadUtils;
import com.quavatra.base.util.ToastTool;
import com.quavatra.forum.R;
import com.quavatra.base.forum.adapter.CommentAdapter;
import com.quavatra.base.forum.adapter.PostListAdapter;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.network.DataParser;
import com.quavatra.base.forum.network.ForumServer;
import com.quavatra.forum.view.EmojiEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentDetailActivity extends BaseSwipeBackActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		ILoginListener,OnDownloadListener {

	private TextView title;
	private ImageView imgBack;
	private ListView listView;
	private View header;
	private CommentAdapter adapter;
	private TextView allReply;
	private TextView commentCount;
	/**
	 * Keeps requestNextPage from starting a second request while one is pending.
	 */
	private boolean isRequestingNextPage = false;
	/**
	 * Set once a page comes back short, empty or failed; no further pages are requested after
	 * that.
	 */
	private boolean noMoreData = false;
	/**
	 * Paging cursor: the lastUpdateTime of the adapter's last item, or 0 before the first page has
	 * loaded.
	 */
	private long lastReplyTime = 0l;
	private int PAGESIZE = 10;
	private CommentModel model;
	private EmojiEditText emojiEditText;
	private TextView send;

	private void initData() {
		title.setText(model.commentCount + "回复");
	}

	private void initListener() {
		imgBack.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		send.setOnClickListener(this);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tvTitle);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		listView = (ListView) findViewById(R.id.listView);
		emojiEditText = (EmojiEditText) findViewById(R.id.edittext);
		emojiEditText.setIsComment(true);
		send = (TextView) emojiEditText.findViewById(R.id.send);

		header = getLayoutInflater().inflate(R.layout.comment_detail_adapter,
				null);
		header.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		// The author is shown as anonymous only when the commenter also wrote the post and the
		// post is anonymous; a null model.user skips the comparison.
		setUserInfo((ImageView) header.findViewById(R.id.icon),
				(TextView) header.findViewById(R.id.name), (model.user != null && model.user
						.getObjectId().equals(model.postModel.user.getObjectId()))?model.postModel.anonymous:false,
				model.user);
		listView.addHeaderView(header);
		listView.setAdapter(adapter = new CommentAdapter());

		setContentText();

		((TextView) header.findViewById(R.id.date)).setText(PostListAdapter
				.getFormatDate(model.lastUpdateTime));

		allReply = (TextView) header.findViewById(R.id.text);
		allReply.setVisibility(View.VISIBLE);
		// With no replies nothing is fetched on open; otherwise the first page is requested here.
		if (model.commentCount == 0) {
			allReply.setText("抢先评论");
		} else {
			allReply.setText("全部评论");
			requestNextPage();
		}

		commentCount = (TextView) header.findViewById(R.id.commentCount);
		// The count label works as a delete button only on the user's own comment; on other
		// comments it gets no listener.
		if (ForumUserCenterHelper.isMe(model.user)) {
			commentCount.setText("删除");
			commentCount.setOnClickListener(this);
		}else {
			commentCount.setText("回复");
		}
	}

	private void setContentText(){
		WriteDiaryPicHelper.parseText(
				(TextView) header.findViewById(R.id.comment), model.content, true,
				this);
	}
	
	/**
	 * Anonymous authors get the default icon and a fixed label instead of their avatar and
	 * nickname.
	 */
	public static void setUserInfo(ImageView icon, TextView userName,
			boolean anonymous, AVUser user) {
		String name = "";
		if (anonymous) {
			icon.setImageResource(R.drawable.default_user_icon);
			name = "匿名楼主";
		} else {
			ImageLoader.getInstance().displayImage(
					ForumUserCenter.getUserIconUrl(user), icon,
					ImageOption.getRoundOptions());
			name = ForumUserCenter.getUserNickName(user);
		}
		userName.setText(name);
	}

	public void delete() {
		// Deletion sets a delete flag of 1 on the server object instead of removing it; on success
		// the caller receives the objectId with RESULT_OK.
		AVObject object = AVObject.createWithoutData(
				CommentModel.class.getSimpleName(), model.objectId);
		object.put("delete", 1);
		object.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					ToastTool.showToast("删除成功");

					Intent intent = new Intent();
					intent.putExtra("objectId", model.objectId);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastTool.showToast("删除失败：" + e.getMessage());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		} else if (v == commentCount) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("是否删除评论?");
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delete();
				}
			});
			dialog.show();
		} else if (v == send) {
			if (QandATool.showLoginDialog(this,this)) {
				return;
			}
			CommentModel replyToModel;
			// onItemClick sets the tag to the comment being answered; without a tag the reply
			// targets this screen's comment.
			if (emojiEditText.getTag()!=null) {
				replyToModel = (CommentModel) emojiEditText.getTag();
			}else {
				replyToModel = model;
			}

			final CommentModel reply = new CommentModel();
			reply.anonymous = false;
			// The content is the fixed reply prefix, then the target's nickname, then the trimmed
			// text.
			reply.content = "回复"+ForumUserCenter.getUserNickName(replyToModel.user)+":"+emojiEditText.getText().toString().trim();
			reply.user = AVUser.getCurrentUser();
			// A reply is anonymous only when the current user wrote the anonymous post.
			if (reply.user.getObjectId().equals(model.postModel.user.getObjectId()) && model.postModel.anonymous) {
				reply.anonymous = true;
			}
			reply.receiver = replyToModel.user;
			reply.lastUpdateTime = System.currentTimeMillis();
			reply.replyModel = "CommentModel";
			// replyId always holds this screen's comment id, so replies to replies are still
			// stored under this comment.
			reply.replyId = model.objectId;
			reply.postModel = model.postModel;

			ForumServer.sendComment(reply, new SaveCallback() {
				@Override
				public void done(AVException e) {
					if (e == null) {
						ToastTool.showToast("成功");
						// After a successful send the reply is added locally, the header label
						// switches to the text used when replies exist, key code 4 (Android's back
						// key) is passed to the editor, and the editor text is cleared.
						adapter.addComment(reply);
						adapter.notifyDataSetChanged();
						allReply.setText("全部评论");
						emojiEditText.onKeyEvent(4, null);
						emojiEditText.setText("");
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras is not null-checked, so this screen must be started with a "model" parcelable
		// extra.
		model = (CommentModel) getIntent().getExtras().getParcelable("model");
		setContentView(R.layout.activity_comment_detail);

		initView();
		initListener();
		initData();
		
	}

	@Override
	public void onDownloadComplete(DownLoadUtils downLoadUtils, Object value) {
		// Re-renders the content only when no picture entry still contains http; if any entry
		// does, this download is ignored. Rendering is posted with runOnUiThread.
		List<String> picList = DataParser.pickPicList(model.content);
		if (picList != null) {
			for (int i = 0; i < picList.size(); i++) {
				if (picList.get(i).contains("http")) {
					return;
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setContentText();
				}
			});
		}

	}

	@Override
	public void onDownloadError(DownLoadUtils downLoadUtils, Exception error) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommentModel replyToModel;
		// Position 0 is the header showing this screen's comment, so reply rows are offset by one.
		if (position == 0) {
			replyToModel = model;
		}else {
			replyToModel = adapter.getItem(position - 1);
		}
		String name = ForumUserCenter.getUserNickName(replyToModel.user);
		
		emojiEditText.setTag(replyToModel);
		emojiEditText.showEdit();
		emojiEditText.getEditText().setHint("回复"+name);
	}

	@Override
	public void onLogin(String user, int status) {
		if (status == 0) {
			// After login with status 0, the pending send is replayed by clicking send again.
			send.callOnClick();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires whenever the last row is visible, including when a short list fits on screen; the
		// flags in requestNextPage stop this from repeating requests.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			requestNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void requestNextPage() {
		if (isRequestingNextPage) {
			return;
		}else if (noMoreData) {
			return;
		}

		isRequestingNextPage = true;
		
		// The loading indicator is shown only for later pages, not for the first.
		if (lastReplyTime>0) {
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}

		ForumServer.getCommentListByPage(PAGESIZE, lastReplyTime, 
				model, new ForumServer.IForumDataListener<CommentModel>() {
					@Override
					public void onData(List<CommentModel> data, AVException e) {
						isRequestingNextPage = false;
						findViewById(R.id.loading).setVisibility(View.GONE);
						// The end is assumed until a full page proves otherwise: with PAGESIZE 10,
						// a page of 10 keeps paging, while a page of 7, an empty list or an error
						// stops it.
						noMoreData = true;
						if (data != null && data.size() > 0) {
							if (data.size() == PAGESIZE) {
								noMoreData = false;
							}
							// The first page replaces whatever the adapter held.
							if (lastReplyTime == 0) {
								adapter.clearList();
							}
							adapter.addList(data);
							// The cursor moves to the last item in the adapter, and the next
							// request passes it as lastReplyTime.
							lastReplyTime = adapter
									.getItem(adapter.getCount() - 1).lastUpdateTime;
							adapter.notifyDataSetChanged();
						}
					}
				});
	}
}
