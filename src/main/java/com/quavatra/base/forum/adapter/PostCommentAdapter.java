/*
 * Backs a list of comments on one post and draws, under each comment, a short preview of its
 * replies. getView fills a row, then either reads the replies from the map cache or fetches them
 * from ForumServer and caches them there. showComment then draws them into the row. Both paths
 * match the row's reply_layout tag against the comment id, so a recycled row never shows another
 * comment's replies. Tapping an inline image builds a full-screen pager dialog from that
 * TextView's image spans. The dialog can save the current image, and closing it rebuilds the row's
 * text.
 */
package com.quavatra.base.forum.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.quavatra.Tool.ForumUserCenter;
import com.quavatra.Tool.ImageOption;
import com.quavatra.base.BaseApp;
import com.quavatra.base.R;
import com.quavatra.base.forum.clickimagespan.ClickableImageSpan;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.network.DataParser;
import com.quavatra.base.forum.network.ForumServer;
import com.quavatra.base.forum.network.ForumServer.IForumDataListener;
import com.quavatra.base.forum.tool.TextTool;
import com.quavatra.base.forum.view.MyScrollLayout;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.listener.OnViewChangeListener;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.util.DownLoadUtils;
import com.quavatra.base.util.ToastTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostCommentAdapter extends BaseAdapter {

	/**
	 * Reply lists keyed by parent comment objectId. A fetch that returns null is stored too, so
	 * that comment is not fetched again.
	 */
	private HashMap<String, List<CommentModel>> map = new HashMap<String, List<CommentModel>>();

	private ArrayList<CommentModel> mList = new ArrayList<CommentModel>();

	private Dialog dialog;
	private RelativeLayout picLayout;
	private MyScrollLayout scroll;
	private TextView number;

	public void clearList() {
		mList.clear();
	}

	public void addList(List<CommentModel> list) {
		mList.addAll(list);
	}

	public void addComment(CommentModel model) {
		if (mList == null) {
			mList = new ArrayList<>();
		}
		mList.add(model);
	}

	/**
	 * Removes only the first comment whose objectId equals uuid. If none matches, the list is left
	 * unchanged.
	 */
	public void deleteByObjectId(String uuid) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).objectId.equals(uuid)) {
				mList.remove(i);
				return;
			}
		}
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public CommentModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rebuilds the reply preview only when the layout's tag still equals this comment's id. The
	 * fetch callback can arrive after the row has been recycled for another comment. In that case
	 * the tag differs and nothing is cleared or added.
	 */
	private void showComment(final CommentModel model, View cview) {
		View triangle = cview.findViewById(R.id.triangle);
		LinearLayout reply_layout = (LinearLayout) cview
				.findViewById(R.id.reply_layout);
		String tag = (String) reply_layout.getTag();
		if (tag.equals(model.objectId)) {
			reply_layout.removeAllViews();
		}
		List<CommentModel> list = map.get(model.objectId);
		if (tag.equals(model.objectId) && list != null && list.size() > 0) {
			triangle.setVisibility(View.VISIBLE);
			reply_layout.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				CommentModel replyModel = list.get(i);
				View child = LayoutInflater.from(cview.getContext()).inflate(
						R.layout.comment_adapter_reply_item, null);
				TextView comment = (TextView) child.findViewById(R.id.comment);
				String username;
				// A reply by the post's own author on an anonymous post is labelled anonymous. A
				// reply with no user gets a fixed fallback name.
				if (replyModel.user != null) {
					if (replyModel.user.getObjectId().equals(
							replyModel.postModel.user.getObjectId())
							&& replyModel.postModel.anonymous) {
						username = "匿名";
					} else {
						username = ForumUserCenter
								.getUserNickName(replyModel.user);
					}
				} else {
					username = "月经期安全期助理用户";
				}
				// The name and the reply text are joined into one string. Each part is colored by
				// a span over its own character range, so the name's length marks the split.
				SpannableStringBuilder builder = new SpannableStringBuilder(
						username + replyModel.content);
				ForegroundColorSpan blackSpan = new ForegroundColorSpan(
						0xFFFF9AB7);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(
						0xFF767576);
				builder.setSpan(blackSpan, 0, username.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(redSpan, username.length(), builder.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				comment.setText(builder);
				// Every entry from index 5 onward has its text replaced by the fixed "more
				// replies" prompt, so only the first five show real content.
				if (i > 4) {
					comment.setText("查看更多回复");
					comment.setTextColor(0xFFFF9AB7);
					comment.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				reply_layout.addView(child);
			}
		}
	}
@Override
public View getView(final int position, View convertView, final ViewGroup parent) {
	if (convertView == null) {
		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_comment_adapter_ex, null);
	}
	final CommentModel model = getItem(position);

	ImageView user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
	TextView username = (TextView) convertView.findViewById(R.id.username);
	TextView content = (TextView) convertView.findViewById(R.id.content);
	TextView date = (TextView) convertView.findViewById(R.id.date);
	TextView commentCount = (TextView) convertView.findViewById(R.id.commentCount);
	TextView floor = (TextView) convertView.findViewById(R.id.floor);

	// A comment by the post's author on an anonymous post gets the default icon and the anonymous
	// label. No user at all gets the default icon and the fallback name.
	if (model.user != null) {
		model.user.getString("loginType");
		if(model.user.getObjectId().equals(model.postModel.user.getObjectId()) &&model.postModel.anonymous){
			user_icon.setImageResource(R.drawable.default_user_icon);
			username.setText("匿名");
		}else{
			 ImageLoader.getInstance().displayImage(ForumUserCenter.getUserIconUrl(model.user),
			 user_icon, ImageOption.getRoundOptions());
			 username.setText(ForumUserCenter.getUserNickName(model.user));
		}
	} else {
		user_icon.setImageResource(R.drawable.default_user_icon);
		username.setText("月经期安全期助理用户");
	}
	setContentText(position, content, model);
	commentCount.setText("" + model.commentCount);
	date.setText(PostListAdapter.getFormatDate(model.lastUpdateTime));
	// The floor number is 1-based, so position 0 shows as floor 1.
	floor.setText(position + 1 + "楼");
//        带评论
	View cview = convertView;
	convertView.findViewById(R.id.triangle).setVisibility(View.GONE);
	convertView.findViewById(R.id.reply_layout).setVisibility(View.GONE);
	LinearLayout reply_layout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
	// The tag records which comment this row currently belongs to. showComment compares against it
	// before drawing.
	reply_layout.setTag(model.objectId);
	if (model.commentCount > 0) {
		if (map.containsKey(model.objectId)) {
			showComment(model, convertView);
		} else {
			// The callback stores the result in the cache before drawing. Later getView calls for
			// the same comment then take the cached branch without a network call.
			ForumServer.getCommentListByPage(6, 0, model, new IForumDataListener() {
				@Override
				public void onData(List list, AVException e) {
					map.put(model.objectId, list);
					showComment(model, cview);
				}
			});
		}
	}
	return convertView;
}


	/**
	 * The row position is stored as the TextView's tag. The delayed refresh and the dialog's
	 * dismiss listener both read it back to find which row the view now shows.
	 */
	private void setContentText(final int position, final TextView comment, final CommentModel model) {
		comment.setTag(position);
		comment.setText(TextTool.getSpannableString(comment, model.content, new ClickableImageSpan.OnClickListener() {
			@Override
			public void onClick(int position) {
				// A new dialog is built on every tap from the spans currently in the text. The
				// pager then jumps to the tapped image's index, and the counter shows it 1-based,
				// e.g. index 1 of 3 shows "2/3".
				initPicDialog(comment, (SpannedString) comment.getText());
				scroll.setScreen(position);
				number.setText((scroll.getCurrentScreen() + 1) + "/" + scroll.getChildCount());
				dialog.show();
				// The window is stretched to fill the screen after show(). setContentView is then
				// given the layout built by initPicDialog.
				WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
				layoutParams.gravity = Gravity.BOTTOM;
				layoutParams.width = LayoutParams.MATCH_PARENT;
				layoutParams.height = LayoutParams.MATCH_PARENT;
				dialog.onWindowAttributesChanged(layoutParams);
				dialog.setContentView(picLayout);

			}
		}, new OnDownloadListener() {

			@Override
			public void onDownloadError(DownLoadUtils loader, Exception e) {
			}

			@Override
			public void onDownloadComplete(DownLoadUtils loader, Object bitmap) {
				// If any picture link in the content contains "http", nothing is refreshed.
				// Otherwise the text is rebuilt 100 ms later, but only if the TextView's tag still
				// equals this position, so a recycled view is not overwritten.
				List<String> list = DataParser.pickPicList(model.content);
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).contains("http")) {
							return;
						}
					}
					BaseApp.runOnUiThreadDelay(new Runnable() {

						@Override
						public void run() {
							int x = (int) comment.getTag();
							if (position == x) {
								setContentText(position, comment, model);
							}
						}
					}, 100);

				}
			}
		}));
		// Touches are handled by hand so that taps on link spans and image spans inside the text
		// fire.
		comment.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView widget = (TextView) v;
				try {
					SpannedString buffer = (SpannedString) widget.getText();
					int action = event.getAction();
					// The touch point is converted to text-layout coordinates: padding is
					// subtracted and scroll is added. For example, x=50 with left padding 10 and
					// scrollX 0 gives 40. That point is then mapped to a line and a character
					// offset.
					int x = (int) event.getX();
					int y = (int) event.getY();
					x -= widget.getTotalPaddingLeft();
					y -= widget.getTotalPaddingTop();
					x += widget.getScrollX();
					y += widget.getScrollY();
					Layout layout = widget.getLayout();
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);
					ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
					ClickableImageSpan[] images = buffer.getSpans(off, off, ClickableImageSpan.class);
					// A plain link span takes priority over an image span at the same offset. Any
					// event over either span returns true so the gesture is consumed, but the
					// click fires only on ACTION_UP.
					if (link.length != 0) {
						if (action == MotionEvent.ACTION_UP) {
							link[0].onClick(widget);
						}
						return true;
					} else if (images.length != 0) {
						if (action == MotionEvent.ACTION_UP) {
							images[0].onClick(widget);
						}
						return true;
					}
				} catch (Exception e) {
					// The same hit test is repeated for text held as a SpannableString, for when
					// the SpannedString cast above throws.
					SpannableString buffer = (SpannableString) widget.getText();
					int action = event.getAction();
					int x = (int) event.getX();
					int y = (int) event.getY();
					x -= widget.getTotalPaddingLeft();
					y -= widget.getTotalPaddingTop();
					x += widget.getScrollX();
					y += widget.getScrollY();
					Layout layout = widget.getLayout();
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);
					ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
					ClickableImageSpan[] images = buffer.getSpans(off, off, ClickableImageSpan.class);
					if (link.length != 0) {
						if (action == MotionEvent.ACTION_UP) {
							link[0].onClick(widget);
						}
						return true;
					} else if (images.length != 0) {
						if (action == MotionEvent.ACTION_UP) {
							images[0].onClick(widget);
						}
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Builds the full-screen viewer: a black pager with a save button at bottom right, a back
	 * button at top left and a page counter at bottom left. The pager, counter and dialog are
	 * stored in fields, so each call replaces the previous viewer.
	 */
	private void initPicDialog(TextView comment, final SpannedString span) {
		Context context = comment.getContext();

		dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(true);


		picLayout = new RelativeLayout(context);

		scroll = new MyScrollLayout(context);

		picLayout.addView(scroll);

		scroll.setBackgroundColor(0xFF000000);

		TextView done = new TextView(context);
		done.setText("保存");

		done.setTextColor(Color.WHITE);

		done.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		int dip = DisplayUtil.dip2px(10);

		done.setPadding(dip, dip / 3, dip, dip / 3);

		done.setBackgroundResource(R.drawable.bg_gray_corner_solid);

		RelativeLayout.LayoutParams dParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		dParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		dParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		dParams.setMargins(0, 0, dip * 2, dip * 2);

		picLayout.addView(done, dParams);

		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spans are read in text order, so the pager's current screen index selects
				// the matching image span.
				ClickableImageSpan[] image = span.getSpans(0, span.length(), ClickableImageSpan.class);
				String str = saveCroppedImage(v.getContext(),
						(BitmapDrawable) image[scroll.getCurrentScreen()].getDrawable(), System.currentTimeMillis() + ".png");
				ToastTool.showToast("图片已经保存至：" + str);
			}
		});

		ImageView back = new ImageView(context);
		back.setImageResource(R.drawable.back);

		RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(30),
				DisplayUtil.dip2px(30));
		bParams.setMargins(dip * 2, dip * 2, 0, 0);

		picLayout.addView(back, bParams);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		number = new TextView(context);
		number.setTextColor(Color.WHITE);

		number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		dip = DisplayUtil.dip2px(10);
		number.setPadding(dip, dip / 3, dip, dip / 3);
		number.setBackgroundResource(R.drawable.bg_gray_corner_solid);

		RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		nParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		nParams.setMargins(dip * 2, 0, 0, dip * 2);
		picLayout.addView(number, nParams);

		scroll.SetOnViewChangeListener(new OnViewChangeListener() {

			@Override
			public void OnViewChange(int position) {
				number.setText((position + 1) + "/" + scroll.getChildCount());
			}
		});


		// On dismiss the row's text is rebuilt for the position stored in the TextView's tag.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				int position = (int) comment.getTag();
				setContentText(position, comment, getItem(position));
			}
		});

		// One pager page is added per image span. Tapping a page closes the viewer, just like the
		// back button.
		ClickableImageSpan[] images = span.getSpans(0, span.length(), ClickableImageSpan.class);

		for (int i = 0; i < images.length; i++) {
			ImageView image = getImageView(context, images[i]);

			RelativeLayout layout = new RelativeLayout(context);
			layout.addView(image);

			scroll.addView(layout);


			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

	}

	/**
	 * Creates only the last folder of the save path if it is missing. It then writes the bitmap as
	 * JPEG at quality 50 and broadcasts a media-scan request for the file. It returns the absolute
	 * path, or null if an IOException occurs.
	 */
	private String saveCroppedImage(Context context, BitmapDrawable drawable, String name) {
		File dir = new File(TextTool.SAVE_PIC_PATH);
		if (!dir.exists()) {
			dir.mkdir();
		}
		Bitmap bitmap = drawable.getBitmap();
		File file = new File(TextTool.SAVE_PIC_PATH + name);
		try {
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
			fOut.flush();
			fOut.close();
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			context.sendBroadcast(intent);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}


	/**
	 * FIT_CENTER scales the whole image to fit the page while keeping its aspect ratio.
	 */
	private ImageView getImageView(Context context, ImageSpan span) {
		ImageView image = new ImageView(context);
		image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		image.setScaleType(ScaleType.FIT_CENTER);
		image.setImageDrawable(span.getDrawable());
		return image;
	}
}
