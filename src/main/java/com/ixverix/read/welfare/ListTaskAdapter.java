/*
 * Renders a list of reward tasks, each with an icon, a name, a description with the reward count
 * highlighted, and a state button. bindData supplies the task list and an icon array that is read
 * by the same position. The button text and the click action follow isreceived. For "-1", a
 * logged-in user is sent to the screen that completes the task. For "0", the reward is claimed
 * through a network call, and "1" shows a disabled claimed state. Async callbacks restyle the
 * row's button directly rather than rebinding the list.
 */
package com.ixverix.read.welfare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.share.PopWindowsHelp;
import com.quavatra.base.share.QQShareHelper;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;
import com.ixverix.read.R;
import com.ixverix.read.activity.ActionVipActivity;
import com.ixverix.read.activity.MsLoginActivity;
import com.ixverix.read.activity.NovelPopularityActivity;
import com.ixverix.read.activity.UserEditActivity;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.utils.DateUtils;
import com.ixverix.read.utils.MyHuoUrlUtils;

import java.util.List;

public class ListTaskAdapter extends BaseAdapter{
	
	
	/**
	 * Task rows. This is null until bindData, and getCount reports zero while it is null.
	 */
	List<TaskModel> mapTask;
	
	/**
	 * Icon resource ids, read by position alongside mapTask, so this array must be at least as
	 * long as the list.
	 */
	int[] drawArr;
	private LayoutInflater mInflater;
	/**
	 * Used to start activities and, for some tasks, cast to WelfActivity so that it can be
	 * finished.
	 */
	private Context mContext;

	public ListTaskAdapter(Context ctx) {
		this.mContext = ctx;
		this.mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		if(mapTask!=null){
			return  mapTask.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Assumes bindData has been called; with a null list this throws instead of returning
		// null.
		return  mapTask.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ItemViewTag
   {
	   protected ImageView imgSign;
	   protected TextView signNum;
	   protected TextView signDay;
	   protected Button SignLay;
   }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;

		if (convertView == null)
		{
			// 为view句话new出来的
			convertView = mInflater.inflate(R.layout.view_sign_task_item, null);

			viewTag = new ItemViewTag();

			viewTag.imgSign = (ImageView) convertView.findViewById(R.id.new_user_img);
			viewTag.signNum = (TextView) convertView.findViewById(R.id.new_user_txt);
			viewTag.signDay = (TextView) convertView.findViewById(R.id.new_txt_get);
			viewTag.SignLay = (Button) convertView.findViewById(R.id.btn_new_user);

			// 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
			convertView.setTag(viewTag);
		}
		else
		{
			viewTag = (ItemViewTag) convertView.getTag();
		}
		final TaskModel taskmodel = mapTask.get(position);
		// Final copy so the share and claim callbacks can restyle this row's button after their
		// requests return.
		final ItemViewTag finalViewTag = viewTag;
		
		viewTag.imgSign.setImageResource(drawArr[position]);
		viewTag.signNum.setText(taskmodel.taskname);
		String str = taskmodel.taskdes;
		// 高亮描述末尾（除最后两个字符外）的书券数
		SpannableString spannableString = new SpannableString(str);
		// The span covers the tickets.length characters just before the last two. For example, a
		// 12-character description with tickets "10" colours indices 8 and 9, because the end
		// index 10 is exclusive. A description shorter than tickets.length+2 gives a negative
		// start, and setSpan throws.
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#34b2ff")), spannableString.length()-(taskmodel.tickets.length()+2),
				spannableString.length()-2, spannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewTag.signDay.setText(spannableString);

		// "-1" and "0" share the enabled blue style and differ only in their text. "1" disables
		// the button so it no longer takes clicks.
		if(taskmodel.isreceived.equals("-1")){
			viewTag.SignLay.setEnabled(true);
			viewTag.SignLay.setText("去完成");
			viewTag.SignLay.setBackgroundResource(R.drawable.sign_item_click);
			viewTag.SignLay.setTextColor(mInflater.getContext().getResources().getColor(R.color.mstoo_blue));
		}else if(taskmodel.isreceived.equals("0")){
			viewTag.SignLay.setEnabled(true);
			viewTag.SignLay.setText("可领取");
			viewTag.SignLay.setBackgroundResource(R.drawable.sign_item_click);
			viewTag.SignLay.setTextColor(mInflater.getContext().getResources().getColor(R.color.mstoo_blue));
		}else if(taskmodel.isreceived.equals("1")){
			viewTag.SignLay.setEnabled(false);
			viewTag.SignLay.setText("已领取");
			viewTag.SignLay.setBackgroundResource(R.drawable.sign_item_btn_select);
			viewTag.SignLay.setTextColor(mInflater.getContext().getResources().getColor(R.color.mstext_font));
		}


		// The listener reads isreceived at click time, not at bind time. So a share callback that
		// sets it to "0" makes the next click claim the reward.
		viewTag.SignLay.setOnClickListener(new NoDoubleViewClickListener()
		{
			@Override
			public void onNoDoubleClick(View v) {
				if (taskmodel.isreceived.equals("-1")) {
					// Every unfinished task requires login first; the task id is checked only
					// after that.
					if(!UserCenter.isLogin()){
						Intent intent = new Intent(mContext, MsLoginActivity.class);
						mContext.startActivity(intent);
						return;
					}
					if(taskmodel.taskid.equals("3001")){
						Intent intent = new Intent(mContext, MsLoginActivity.class);
						mContext.startActivity(intent);
					}else if(taskmodel.taskid.equals("3002")){
						Intent intent = new Intent(mContext, UserEditActivity.class);
						mContext.startActivity(intent);
					}else if(taskmodel.taskid.equals("3003")){
						Intent intent = new Intent(mContext, UserEditActivity.class);
						mContext.startActivity(intent);
					}else if(taskmodel.taskid.equals("3004")){
						mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
						// The cast assumes the context is a WelfActivity. Finishing it with
						// RESULT_OK lets a caller that started it for a result receive that code.
						if(mContext instanceof Activity){
							((WelfActivity)mContext).setResult(Activity.RESULT_OK);
							((WelfActivity)mContext).finish();
						}
					}else if(taskmodel.taskid.equals("3005")){
					}else if(taskmodel.taskid.equals("3006")){
					}else if(taskmodel.taskid.equals("3007")){
					}else if(taskmodel.taskid.equals("3008")){
					}else if(taskmodel.taskid.equals("2001")){
						// The share link and image address are both built from the app package
						// name.
						String  shareUrl="http://a.app.qq.com/o/simple.jsp?pkgname="+CommonData.PACKAGENAME; // 分享链接
						String imgUrl = "http://images.example/"+CommonData.PACKAGENAME+".png";
						// Opens the share panel with four channel options. The callback runs when
						// the share reports back.
						PopWindowsHelp.popSharePanel(mContext, new int[]{1, 2, 3, 4}, shareUrl,
								mContext.getResources().
										getString(R.string.app_name), mContext.getResources().
										getString(R.string.app_name)+"，简单快乐每一天",
								imgUrl, new QQShareHelper.ITencentCallBack()
								{

									@Override
									public void onCallback(Object obj) {
										if (UserCenter.isLogin()){
											String sharedata = SharedPreferencesUtil.getInstance().getString("Share_Data");
											// The share is reported only when no share is
											// stored for today yet.
											if (TextUtils.isEmpty(sharedata)||!DateUtils.getToday().equals(sharedata)){
												MyHuoUrlUtils.normalShare(UserCenter.getCurrentUser().userName, new IHttpCallback() {
													@Override
													public void onResponse(Object response) {
														// An empty response body counts as success. The row
														// then moves to the claimable state without a
														// rebind.
														if (response.toString().equals("")){
															SharedPreferencesUtil.getInstance().putString("Share_Data",DateUtils.getToday()); //记录今天分享成功
															taskmodel.isreceived = "0";
															//分享成功，按钮改为可领取
															finalViewTag.SignLay.setText("可领取");
															finalViewTag.SignLay.setBackgroundResource(R.drawable.sign_item_click);
															finalViewTag.SignLay.setTextColor(mInflater.getContext().getResources().getColor(R.color.mstoo_blue));
														}
													}
												});
											}
										}
										// The toast shows whenever the callback fires, whether or
										// not the share was reported.
										ToastTool.showToast("分享成功");
									}
								});
					}else if(taskmodel.taskid.equals("2002")) {
						// Task 2002 only closes the welfare screen with RESULT_OK.
						if(mContext instanceof Activity){
							((WelfActivity)mContext).setResult(Activity.RESULT_OK);
							((WelfActivity)mContext).finish();
						}
					}else if(taskmodel.taskid.equals("2003")) {
						// Users whose isVip is anything other than "0" get no action.
						if(UserCenter.getCurrentUser().isVip.equals("0")){
							Intent intent = new Intent(mContext, ActionVipActivity.class);
							mContext.startActivity(intent);
						}
					}else if(taskmodel.taskid.equals("2004")) {
						if(UserCenter.getCurrentUser().isVip.equals("0")){
							Intent intent = new Intent(mContext, ActionVipActivity.class);
							mContext.startActivity(intent);
						}
					}
					
				}else if(taskmodel.isreceived.equals("0")){
					// Claims by usertaskid, not taskid. Only an exact "success" response switches
					// the button to the disabled claimed state.
					MyHuoUrlUtils.getTickets(taskmodel.usertaskid, new IHttpCallback() {
						@Override
						public void onResponse(Object response) {
							if(!TextUtils.isEmpty(response.toString())&&response.toString().equals("success")){
								//领取成功，按钮改为已领取
								finalViewTag.SignLay.setEnabled(false);
								finalViewTag.SignLay.setText("已领取");
								finalViewTag.SignLay.setBackgroundResource(R.drawable.sign_item_btn_select);
								finalViewTag.SignLay.setTextColor(mInflater.getContext().getResources().getColor(R.color.mstext_font));
							}
						}
					});
				}
			}
		});
		
		
		return convertView;
	}
	
	 /**
     * 将任务数据及图标绑定到Adapter
     */
    public void bindData(List<TaskModel> map,int[] draw)
    {
    	mapTask = map;
    	// Both references are stored as given, so the list and the icon array must line up by
    	// position.
    	drawArr = draw;
    }
}
