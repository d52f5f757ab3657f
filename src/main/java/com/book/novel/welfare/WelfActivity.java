/*
 * Welfare screen that shows a daily sign-in streak grid and two task lists, one for new-user tasks
 * and one for regular tasks. Each onResume refreshes the current user and calls requestTask, which
 * sends three independent requests: sign history, new-user tasks and regular tasks. The new-user
 * request is skipped once the stored count of claimed new-user tasks reaches 8. The callbacks
 * share day, bool, dayStick and taskCount, and each one writes the running taskCount to
 * "getTaskNum". The sign button calls userSign; on success it shows a reward popup and moves the
 * streak on by one day.
 */
package com.book.novel.welfare;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.activity.LoginActivity;
import com.book.novel.common.UserCenter;
import com.book.novel.model.MissUser;
import com.book.novel.utils.ChangViewHeightUtils;
import com.book.novel.utils.DateUtils;
import com.book.novel.utils.MyHuoUrlUtils;
import com.book.novel.view.CustomPopWindow;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.share.QQShareHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelfActivity extends BaseNoSwipActivity {
	private ImageView imgBack;
	private TextView txtSign;
	private TextView btnSign;
	private GridView gridSign;
	private Button btnFriend;
	private ListView listNew;
	private ListView listNorm;
	private GridSignAdapter signAdapter;
	private ListTaskAdapter newTaskAdapter;
	private ListTaskAdapter NormTaskAdapter;
	private MissUser missUser;
	private MyClickListener listener = new MyClickListener();
	private CustomPopWindow popupWindow;
	/**
	 * Reward per streak length, indexed by day. It has eight entries while the grid has seven
	 * cells, so dayNum[7] can still be read after a full week.
	 */
	private int[] dayNum = new int[]{1, 1, 4, 2, 2, 2, 6, 6};
	private int[] dayStick = new int[]{0, 0, 0, 0, 0, 0, 0};
	/**
	 * Consecutive signed days counted from the sign history, used to index dayNum and to fill
	 * dayStick.
	 */
	private int day = 0;
	/**
	 * True when the newest sign record is dated today, meaning today's sign-in is already done.
	 */
	private boolean bool = false;
	private LinearLayout welfNewTasklay;
	private List<TaskModel> mapNew;
	private List<TaskModel> mapNorm;

	private int[] drawNew = new int[]{R.drawable.sign_new_user, R.drawable.sign_new_icon, R.drawable.sign_info,
			R.drawable.sign_add_nov, R.drawable.sign1, R.drawable.sign3, R.drawable.sign5, R.drawable.sign7,};
	private int[] drawNorm = new int[]{R.drawable.sign_nrom_share, R.drawable.sign_norm_read, R.drawable.sign_five_vip, R.drawable.sign_week, };
	/**
	 * Claimed tasks plus today's sign-in, added up across the async callbacks. requestTask resets
	 * it to 0.
	 */
	int taskCount = 0;
	/**
	 * Fills in the reward popup. The cancel handler dismisses popupWindow, which is assigned right
	 * after this returns and before the user can tap.
	 */
	private void handleLogic(View convertView) {
		ImageView imgCancle = (ImageView) convertView.findViewById(R.id.pop_sign_btn);
		ImageView img = (ImageView) convertView.findViewById(R.id.img_sign_img);
		TextView txt1 = (TextView) convertView.findViewById(R.id.pop_sign_txt1);
		TextView txt2 = (TextView) convertView.findViewById(R.id.pop_sign_txt2);
		img.bringToFront();
		txt1.setText("恭喜您，今日签到获得" + dayNum[day] + "火券");
		// The popup runs before day is incremented, so dayNum[day] is today's reward and
		// dayNum[day + 1] is tomorrow's, capped at the last entry.
		txt2.setText("明日签到可获得" + dayNum[Math.min(day + 1, dayNum.length - 1)] + "火券");
		
		imgCancle.setOnClickListener(new NoDoubleViewClickListener() {

			@Override public void onNoDoubleClick(View v) {
				popupWindow.dismiss();
			}
		});
		
	}

	private void requestTask() {
		taskCount = 0;
		MyHuoUrlUtils.getCurrentSign(missUser.userName, new MyHttpCallback() {

				@Override
				public void onResponselist(List<Object> list) {
					// When the history is empty, day and bool keep their values from the previous
					// request.
					if (list.size() > 0) {
						day = 0;
						List<String> tempList = new ArrayList<>();
						for (int i = 0; i < list.size(); i++) {
							tempList.add(list.get(i).toString());
						}
						// Today in the yyyyMMdd form that signdate is compared against.
						String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
						if (tempList != null && tempList.size() > 0) {
							try {
								JSONObject object = new JSONObject(tempList.get(0));
								String beginDate = object.getString("signdate");
								// Only the first record decides bool, so the server list is
								// expected to put the newest sign first.
								if (beginDate.equals(date)) {
									bool = true;
								} else {
									bool = false;
								}
								
								
								// Counts records whose date matches their position. When today is
								// not signed yet, the offset passed to getBeforeDay grows by one.
								for (int i = 0; i < tempList.size(); i++) {
									JSONObject obj = new JSONObject(tempList.get(i));
									String curDate = obj.getString("signdate");
									if (bool) {
										btnSign.setText("已签");
										if (DateUtils.getBeforeDay(curDate, i) == 0) {
											day++;
										}
									} else {
										if (DateUtils.getBeforeDay(curDate, i + 1) == 0) {
											day++;
										}
									}
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// Today's sign-in counts as one finished task toward taskCount.
					if (bool) {
						txtSign.setText("已经连续签到" + day + "天\n" + "明天签到可领取" + dayNum[day] + "火券");
						taskCount++;
						SharedPreferencesUtil.getInstance().putString("getTaskNum", "" + taskCount);
					} else {
						txtSign.setText("已经连续签到" + day + "天\n" + "今天签到可领取" + dayNum[day] + "火券");
					}

					// Marks the first day cells as signed, then asks the grid to redraw.
					for (int i = 0; i < day; i++) {
						dayStick[i] = 1;
					}
					signAdapter.notifyDataSetChanged();

				}
		});

		// A stored "8" means every new-user task was claimed, so the request is skipped and the
		// section hidden.
		String newUserTaskNum = SharedPreferencesUtil.getInstance().getString("NewTaskNum", "0");
		if (!newUserTaskNum.equals("8")) {
			MyHuoUrlUtils.getNewUserTask(missUser.userName, new MyHttpCallback() {

					@Override
					public void onResponselist(List<Object> list) {
						if (list.size() > 0) {
							if (mapNew != null) {
								mapNew.clear();
							}
							int sum = 0;

							for (int i = 0; i < list.size(); i++) {
								TaskModel model = (TaskModel) list.get(i);
								// Claimed tasks ("1") count both toward this section's sum and
								// toward the shared taskCount.
								if (model.isreceived.equals("1")) {
									sum++;
									taskCount++;
								}
								mapNew.add(model);
							}
							// Each callback stores the running total, so "getTaskNum" holds the
							// full sum only after all three requests have answered.
							SharedPreferencesUtil.getInstance().putString("getTaskNum", "" + taskCount);
							if (sum == 8) {
								welfNewTasklay.setVisibility(View.GONE);
							}
							// Saved so that later visits can skip this request once the value is
							// "8".
							SharedPreferencesUtil.getInstance().putString("NewTaskNum", "" + sum);
							// The same list object is bound again. The adapter keeps the
							// reference, so clearing and refilling mapNew is enough, followed by a
							// notify.
							newTaskAdapter.bindData(mapNew, drawNew);
							newTaskAdapter.notifyDataSetChanged();

							// The height is recalculated after the notify so it is measured with
							// the new rows.
							ChangViewHeightUtils utils = new ChangViewHeightUtils();
							utils.setListViewHeightBasedOnChildren(listNew);
						}

					}
			});
		} else {
			welfNewTasklay.setVisibility(View.GONE);
		}
		MyHuoUrlUtils.getNormalTask(missUser.userName, new MyHttpCallback() {

				@Override
				public void onResponselist(List<Object> list) {
					if (list.size() > 0) {
						if (mapNorm != null) {
							mapNorm.clear();
						}
						for (int i = 0; i < list.size(); i++) {
							TaskModel model = (TaskModel) list.get(i);
							if (model.isreceived.equals("1")) {
								taskCount++;
							}
							mapNorm.add(model);
						}
						SharedPreferencesUtil.getInstance().putString("getTaskNum", "" + taskCount);
						NormTaskAdapter.bindData(mapNorm, drawNorm);
						NormTaskAdapter.notifyDataSetChanged();

						ChangViewHeightUtils utils = new ChangViewHeightUtils();
						utils.setListViewHeightBasedOnChildren(listNorm);
					}

				}
		});
	}

	/**
	 * Handles back and sign clicks. btnFriend also routes here but matches no branch, and its
	 * layout is hidden in initViews.
	 */
	private class MyClickListener extends NoDoubleViewClickListener {
		@Override
		public void onNoDoubleClick(final View v) {
			if (v == imgBack) {
				finish();
			} else if (v == btnSign) {
				//签到
				if (!bool) {
					// Nothing happens if today is already signed; a logged-out user is sent to
					// login instead.
					if (UserCenter.isLogin()) {
						MyHuoUrlUtils.userSign(missUser.userName, new IHttpCallback() {
								@Override public void onResponse(Object result) {
									// A response of "0" means the sign-in succeeded.
									if (result.toString().equals("0")) {
										taskCount++;
										SharedPreferencesUtil.getInstance().putString("getTaskNum", "" + taskCount);
										View layout = LayoutInflater.from(mContext).inflate(R.layout.view_sign_pop, null);
										handleLogic(layout);
										popupWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
											.setView(layout)
											.size(-1, -1)
											.create()
											.showAtLocation(btnSign, Gravity.CENTER, 0, 0);

										// For example, with day 2, cell 2 is marked, day becomes
										// 3, and the text shows 3 days and dayNum[3] = 2 tickets
										// for tomorrow.
										if (day < 7) {
											dayStick[day] = 1;
											day++;
											txtSign.setText("已经连续签到" + day + "天\n" + "明天签到可领取" + dayNum[day] + "火券");
											btnSign.setText("已签");
											signAdapter.notifyDataSetChanged();
										} else {
											// At a full week the grid and day stay as they are,
											// and the text shows dayNum[7].
											txtSign.setText("已经连续签到7天\n" + "明天签到可领取" + dayNum[day] + "火券");
											btnSign.setText("已签");
										}
									}
								}
								});
					} else {
						Intent intent = new Intent(mContext, LoginActivity.class);
						startActivity(intent);
					}
				}
			}

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_welf;
	}


	@Override
	protected void initViews() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		txtSign = (TextView) findViewById(R.id.txt_sgin);
		btnSign = (TextView) findViewById(R.id.btn_sign);
		gridSign = (GridView) findViewById(R.id.grid_sign);
		btnFriend = (Button) findViewById(R.id.add_fri_btn);
		listNew = (ListView) findViewById(R.id.list_new_task);
		listNorm = (ListView) findViewById(R.id.list_norm_task);
		welfNewTasklay = (LinearLayout) findViewById(R.id.welf_new_task_lay);
		findViewById(R.id.fri_view).setVisibility(View.GONE);
		findViewById(R.id.add_fri_lay).setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// The lists are created before the adapters, which keep these same objects as their data.
		mapNew = new ArrayList<TaskModel>();
		mapNorm = new ArrayList<TaskModel>();
		// Without a login, requests use a fixed user name so the lists can still load.
		if (UserCenter.isLogin()) {
			missUser = UserCenter.getCurrentUser();
		} else {
			missUser = new MissUser();
			missUser.userName = "10000000000";
		}
		// The grid reads its signed cells from dayStick.
		signAdapter = new GridSignAdapter(mContext);
		signAdapter.bindData(dayStick);
		gridSign.setAdapter(signAdapter);

		// Icons are chosen by row position, so each task list can be no longer than its icon
		// array: eight for new-user tasks, four for regular ones.
		newTaskAdapter = new ListTaskAdapter(mContext);
		newTaskAdapter.bindData(mapNew,drawNew);
		listNew.setAdapter(newTaskAdapter);

		NormTaskAdapter = new ListTaskAdapter(mContext);
		NormTaskAdapter.bindData(mapNorm, drawNorm);
		listNorm.setAdapter(NormTaskAdapter);
	}

	@Override
	protected void setListeners() {
		imgBack.setOnClickListener(listener);
		btnSign.setOnClickListener(listener);
		btnFriend.setOnClickListener(listener);
	}
	
	/**
	 * Every close, including the back button, returns RESULT_OK to the caller.
	 */
	@Override public void finish () {
		setResult(Activity.RESULT_OK);
		super.finish();
	}
	
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ / QQ空间分享回调
        if(requestCode == 10103 || requestCode == 10104) {
            QQShareHelper.onActivityResult(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onResume() {
		// Reloads on every resume, so coming back from login or a task screen shows fresh data.
		// The user is replaced only when someone is logged in.
		super.onResume();
		if (UserCenter.isLogin()) {
			missUser = UserCenter.getCurrentUser();
		}
		requestTask();
	}

}
