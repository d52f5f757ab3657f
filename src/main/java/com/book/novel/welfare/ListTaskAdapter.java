/*
 * Shows one list row per welfare task, with an icon picked by row position, a title, a description
 * whose reward amount is drawn in red, and an action button. The button's look and its click
 * action both follow the task's isreceived value. A click either claims a finished task through
 * MyHuoUrlUtils.getTickets, or, for an unfinished task, opens the screen for that task id, opens a
 * share panel, or closes WelfActivity. WelfActivity fills each adapter through bindData and then
 * calls notifyDataSetChanged.
 */
package com.book.novel.welfare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.activity.ActionVipActivity;
import com.book.novel.activity.LoginActivity;
import com.book.novel.activity.NovelPopularityActivity;
import com.book.novel.activity.UserEditActivity;
import com.book.novel.common.UserCenter;
import com.book.novel.utils.DateUtils;
import com.book.novel.utils.MyHuoUrlUtils;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.share.PopWindowsHelp;
import com.quavatra.base.share.QQShareHelper;
import com.quavatra.base.util.ToastTool;

import java.util.List;

public class ListTaskAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private Context mContext;

	/**
	 * Task rows and icon ids are matched by index: row n uses tasks.get(n) and imageResIds[n].
	 */
	List<TaskModel> tasks;
	
	int[] imageResIds;

	public ListTaskAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	/**
	 * Stores both references without copying, so a caller can clear and refill the same list and
	 * only needs to call notifyDataSetChanged.
	 */
	public void bindData(List<TaskModel> list,int[] paramResIds ) {
		tasks = list;
		imageResIds=paramResIds;
	}

	@Override
	public int getCount() {
		// Before bindData runs, tasks is null and the list shows no rows instead of failing.
		return tasks != null ? tasks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		// A new row view is built only when the ListView has none to recycle; its child views are
		// cached in an ItemViewTag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_sign_task_item, null);
			viewTag = new ItemViewTag();
			viewTag.icon = (ImageView) convertView.findViewById(R.id.new_user_img);
			viewTag.title = (TextView) convertView.findViewById(R.id.new_user_txt);
			viewTag.reward = (TextView) convertView.findViewById(R.id.new_txt_get);
			viewTag.actionButton = (Button) convertView.findViewById(R.id.btn_new_user);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		final TaskModel task = tasks.get(position);
		// The icon array must have at least as many entries as the task list, or this index goes
		// out of range.
		viewTag.icon.setImageResource(imageResIds[position]);
		viewTag.title.setText(task.taskname);
		SpannableString span = new SpannableString(task.taskdes);
		// Colors the tickets text, which is taken to sit just before the last two characters of
		// taskdes. For example, with a 10-character description and tickets "5", the range is
		// 10-1-2=7 to 8, so only character 7 turns red.
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#e56157")),span.length()-task.tickets.length()-2,span.length()-2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewTag.reward.setText(span);

		// 根据 isreceived 设置按钮状态
		if (task.isreceived.equals("-1")) { //未完成任务
			// A value other than "-1", "1" or "0" matches no branch, so the button keeps whatever
			// state the recycled row last had.
			viewTag.actionButton.setEnabled(true);
			viewTag.actionButton.setText("去完成");
			viewTag.actionButton.setBackgroundResource(R.drawable.sign_item_click);
			viewTag.actionButton.
			setTextColor(mInflater.getContext().getResources().getColor(R.color.text_color));
			
		} else if (task.isreceived.equals("1")) { //已领取
			viewTag.actionButton.setEnabled(false);
			viewTag.actionButton.setText("已领取");
			viewTag.actionButton.setBackgroundResource(R.drawable.sign_item_btn_select);
			viewTag.actionButton.
			setTextColor(mInflater.getContext().getResources().getColor(R.color.text_font));
			
		} else if (task.isreceived.equals("0")) { //完成但未领取
			viewTag.actionButton.setEnabled(true);
			viewTag.actionButton.setText("可领取");
			viewTag.actionButton.setBackgroundResource(R.drawable.sign_item_click);
			viewTag.actionButton.
			setTextColor(mInflater.getContext().getResources().getColor(R.color.text_color));
			
		}
		
		// The view holder is copied into a final local so the network callbacks below can restyle
		// this row's button after they return.
		final ItemViewTag itemTag=viewTag;
		// A new listener is attached on every bind, so it always acts on the task at the row's
		// current position.
		viewTag.actionButton.setOnClickListener(new NoDoubleViewClickListener() {
			@Override
			public void onNoDoubleClick(View p1) {
				// Only "0" and "-1" get a click action; a claimed task ("1") has a disabled
				// button.
				if (task.isreceived.equals("0")) { 
					//点击完成按钮，判断任务是否完成，若已完成，则领取，未完成，则跳转到指定页面
					
					MyHuoUrlUtils.getTickets(task.usertaskid, new IHttpCallback() {
							@Override public void onResponse(Object result) {
								// Only a response of exactly "success" switches the row to the
								// claimed look; any other response leaves it unchanged.
								if(!TextUtils.isEmpty(result.toString()) && result.toString().equals("success")) {
								itemTag.actionButton.setEnabled(false);
								itemTag.actionButton.setText("已领取");
								itemTag.actionButton.setBackgroundResource(R.drawable.sign_item_btn_select);
								itemTag.actionButton.setTextColor(mInflater.getContext().getResources()
												.getColor(R.color.text_font));
								}
							}
					});
				} else if (task.isreceived.equals("-1")) {
					Intent intent = null;
					// A logged-out user is sent to login whatever the task id is.
					if (!UserCenter.isLogin()) {
						intent = new Intent(mContext, LoginActivity.class);
					} else {
						if (task.taskid.equals("3001")) {
							intent = new Intent(mContext, LoginActivity.class);
						} else if (task.taskid.equals("3002")) {
							intent = new Intent(mContext, UserEditActivity.class);
						} else if (task.taskid.equals("3003")) {
							intent = new Intent(mContext, UserEditActivity.class);
						} else if (task.taskid.equals("3004")) {
							// Opens the popularity screen and closes the welfare screen with
							// RESULT_OK, but only when the adapter was built with an Activity
							// context.
							mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
							if(!(mContext instanceof Activity)) return;
							((WelfActivity)mContext).setResult(Activity.RESULT_OK);
							((WelfActivity)mContext).finish();
							return;
						} else if (task.taskid.equals("3005")) {
							// These task ids have no action and return without starting anything.
							return;
						} else if (task.taskid.equals("3006")) {
							return;
						} else if (task.taskid.equals("3007")) {
							return;
						} else if (task.taskid.equals("3008")) {
							return;
						} else if (task.taskid.equals("2001")) {
							// Opens the share panel with a fixed link, title, text and icon.
							// Progress is recorded in the callback rather than here.
							PopWindowsHelp.popSharePanelRead(mContext, new int[]{1, 2, 3, 4},
							"http://a.app.qq.com/o/simple.jsp?pkgname=com.book.novel", 
							mContext.getResources().getString(R.string.app_name),
							"海量免费言情小说，真正免费，不玩虚的，一起来吧!", "http://cdn.example/appicon/icon_novel.png",
							new QQShareHelper.ITencentCallBack() {
									@Override
									public void onCallback(Object s) {
									    if (UserCenter.isLogin()) {
                                            // "Share_Data" holds the date of the last share that
                                            // was reported, so a second share on the same day
                                            // makes no report.
                                            String data = SharedPreferencesUtil.getInstance().getString("Share_Data");
                                            // 每天只上报一次分享
                                            if (TextUtils.isEmpty(data) || !DateUtils.getToday().equals(data)) {
                                                MyHuoUrlUtils.normalShare(UserCenter.getCurrentUser().userName, new IHttpCallback() {
                                                    @Override public void onResponse(Object result) {
                                                        // An empty response counts as success. The date is
                                                        // stored, and the task and button move to the
                                                        // claimable state so the user can claim right away.
                                                        if(result.toString().equals("")){
                                                            SharedPreferencesUtil.getInstance().putString("Share_Data", DateUtils.getToday());
                                                            task.isreceived = "0";
                                                            itemTag.actionButton.setText("可领取");
															itemTag.actionButton.setBackgroundResource(R.drawable.sign_item_click);
															itemTag.actionButton.
															setTextColor(mInflater.getContext().getResources().getColor(R.color.text_color));
                                                        }
                                                    }
                                                });
                                            }
                                        }
										// The toast appears on every share callback, whether or
										// not a report was sent.
										ToastTool.showToast("分享成功");
									}
								});
							return;
						} else if (task.taskid.equals("2002")) {
							if(!(mContext instanceof Activity)) return;
							((WelfActivity)mContext).setResult(Activity.RESULT_OK);
							((WelfActivity)mContext).finish();
							return;
						} else if (task.taskid.equals("2003")) {
							// Only a user whose isVip is "0" is sent to the VIP screen; other
							// users get no action.
							if(!UserCenter.getCurrentUser().isVip.equals("0"))
								return;
							intent = new Intent(mContext, ActionVipActivity.class);
						} else if (task.taskid.equals("2004")) {
							if(!UserCenter.getCurrentUser().isVip.equals("0"))
								return;
							intent = new Intent(mContext, ActionVipActivity.class);
						} else {
							// Task ids not listed above do nothing.
							return;
						}
					}
					// Every branch that reaches here has set intent, because each other branch
					// returns early.
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views; it is stored as the row view's tag.
	 */
	class ItemViewTag {
		protected ImageView icon;
		protected TextView title;
		protected TextView reward;
		protected Button actionButton;
	}

}
