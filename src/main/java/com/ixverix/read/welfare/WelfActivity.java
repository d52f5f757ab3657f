/*
 * Shows the welfare screen: a seven-cell sign-in streak grid, a list of new-user tasks and a list
 * of daily tasks, each filled by its own network request. Every onResume runs requestTask, whose
 * three callbacks rebuild the lists and streak. Those callbacks and the sign-in button share day,
 * dayStick, isSigned and taskflag. Each callback adds to taskflag and writes the running total to
 * the "getTaskNum" preference, so the stored value depends on which callbacks have finished.
 * Tapping sign posts a sign-in, shows a reward popup through handleLogic and advances the streak
 * locally.
 */
package com.ixverix.read.welfare;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.share.QQShareHelper;
import com.ixverix.read.R;
import com.ixverix.read.activity.MsLoginActivity;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.utils.ChangViewHeightUtils;
import com.ixverix.read.utils.DateUtils;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.ixverix.read.view.CustomPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**************************福利界面**************************/

public class WelfActivity extends BaseNoSwipActivity {
    /**
     * One listener instance serves the back, sign and friend buttons and tells them apart by view
     * identity.
     */
    private MyClickListener listener = new MyClickListener();
    private ImageView imgBack;
    private TextView btnSign;
    private TextView txtSign;
    private ListView listNew;
    private ListView listNorm;
    private GridView gridSign;
    private Button btnFriend;
    private CustomPopWindow popupWindow;
    private List<TaskModel> mapNew;
    private List<TaskModel> mapNorm;
    private LinearLayout welfNewTasklay;
    private GridSignAdapter signAdapter;
    private ListTaskAdapter newTaskAdapter;
    private ListTaskAdapter NormTaskAdapter;
    /**
     * Reward shown for the current streak length: the text reads dayNum[day], so its eight entries
     * cover day values 0 through 7.
     */
    private int dayNum[] = {1, 1, 4, 2, 2, 2, 6, 6};
    /**
     * One flag per grid cell, set to 1 for each signed day of the streak; it is changed in place
     * and then followed by signAdapter.notifyDataSetChanged().
     */
    private int dayStick[] = {0, 0, 0, 0, 0, 0, 0};
    /**
     * Length of the current consecutive sign-in streak, recomputed from the server list on each
     * resume and bumped by a successful sign-in.
     */
    private int day = 0;
    /**
     * Whether today already has a sign-in; while true the sign button does nothing.
     */
    private boolean isSigned = false;
    private MissUser missUser;
    /**
     * Icons handed to the new-user task adapter together with mapNew; its eight entries match the
     * check for eight received new-user tasks.
     */
    private int drawNew[] = {R.drawable.sign_new_user, R.drawable.sign_new_icon, R.drawable.sign_info,
            R.drawable.sign_add_nov, R.drawable.sign1, R.drawable.sign3, R.drawable.sign5, R.drawable.sign7};
    private int drawNorm[] = {R.drawable.sign_nrom_share, R.drawable.sign_norm_read, R.drawable.sign_five_vip,
            R.drawable.sign_week};

    /**
     * Count of completed items (today's sign-in plus received tasks), reset at the start of
     * requestTask and incremented from every callback.
     */
    int taskflag = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_welf;
    }

    @Override
    protected void initHolder() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        txtSign = (TextView) findViewById(R.id.txt_sgin);
        btnSign = (TextView) findViewById(R.id.btn_sign);
        gridSign = (GridView) findViewById(R.id.grid_sign);
        btnFriend = (Button) findViewById(R.id.add_fri_btn);
        listNew = (ListView) findViewById(R.id.list_new_task);
        listNorm = (ListView) findViewById(R.id.list_norm_task);
        welfNewTasklay = (LinearLayout) findViewById(R.id.welf_new_task_lay);

        // The friend section is hidden here, so btnFriend's empty click branch is never reachable
        // from the screen.
        findViewById(R.id.fri_view).setVisibility(View.GONE);
        findViewById(R.id.add_fri_lay).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        mapNew = new ArrayList<>();
        mapNorm = new ArrayList<>();

        // A guest gets a fresh MissUser with a fixed userName, so the requests in requestTask
        // always have a user name to send.
        if (UserCenter.isLogin()) {
            missUser = UserCenter.getCurrentUser();
        } else {
            missUser = new MissUser();
            missUser.userName = 10000000000l + "";
        }

        //绑定签到GridView数据
        signAdapter = new GridSignAdapter(mContext);
        // The adapters are bound to empty lists here; requestTask fills and refreshes them once
        // the responses arrive.
        signAdapter.bindData(dayStick);
        gridSign.setAdapter(signAdapter);

        //绑定新手任务ListView数据
        newTaskAdapter = new ListTaskAdapter(mContext);
        newTaskAdapter.bindData(mapNew, drawNew);
        listNew.setAdapter(newTaskAdapter);

        //绑定日常任务ListView数据
        NormTaskAdapter = new ListTaskAdapter(mContext);
        NormTaskAdapter.bindData(mapNorm, drawNorm);
        listNorm.setAdapter(NormTaskAdapter);
    }

    //联网请求签到数据、任务数据
    private void requestTask() {
        // Reset so the counts from this round's three callbacks do not add to those of the
        // previous resume.
        taskflag = 0;
        // Re-read the user, so a login completed on MsLoginActivity is used once this screen
        // resumes.
        if (UserCenter.isLogin()) {
            missUser = UserCenter.getCurrentUser();
        }

        //签到请求
        MyHuoUrlUtils.getCurrentSign(missUser.userName, new MyHttpCallback() {
            @Override
            public void onResponselist(List<Object> result) {

                //签到界面显示
                if (result.size() > 0) {
                    day = 0;
                    List<String> dayList = new ArrayList<String>();
                    // Each sign-in record arrives as an object whose toString is a JSON text
                    // holding a "signdate" field.
                    for (int i = 0; i < result.size(); i++) {
                        dayList.add(result.get(i).toString());
                    }
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    String todayStr = format.format(new Date());

                    if (dayList != null && dayList.size() > 0) {
                        try {
                            JSONObject jsonfirst = new JSONObject(dayList.get(0));
                            String firstdate = jsonfirst.getString("signdate");
                            // Only the first record is compared with today's yyyyMMdd string, so
                            // the list is taken to start with the most recent sign-in.
                            isSigned = firstdate.equals(todayStr);
                            for (int i = 0; i < dayList.size(); i++) {
                                JSONObject jsonobject = new JSONObject(dayList.get(i));
                                String dateStr = jsonobject.getString("signdate");
                                // Record i counts toward the streak when getBeforeDay returns 0
                                // for offset i if today is signed, or i+1 if not, because an
                                // unsigned today shifts every expected date back by one day.
                                if (isSigned) {
                                    btnSign.setText("已签");
                                    if (DateUtils.getBeforeDay(dateStr, i) == 0) {
                                        day++;
                                    }
                                } else {
                                    if (DateUtils.getBeforeDay(dateStr, i + 1) == 0) {
                                        day++;
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With an empty result, isSigned and day keep their values from the previous
                // round.
                if (isSigned) {
                    txtSign.setText("已经连续签到" + day + "天\n明天签到可领取" + dayNum[day] + "书券");
                    // Today's sign-in counts as one completed item.
                    taskflag++;
                    SharedPreferencesUtil.getInstance().putString("getTaskNum", taskflag + "");
                } else {
                    txtSign.setText("已经连续签到" + day + "天\n今天签到可领取" + dayNum[day] + "书券");
                }

                // Marks the first day cells as signed; for example day 3 sets cells 0, 1 and 2.
                for (int i = 0; i < day; i++) {
                    dayStick[i] = 1;
                }
                signAdapter.notifyDataSetChanged();

            }
        });


        // Once a previous round stored "8" received new-user tasks, the request is skipped and the
        // section hidden for good.
        if (!SharedPreferencesUtil.getInstance().getString("NewTaskNum", "0").equals("8")) {
            //新手任务
            MyHuoUrlUtils.getNewUserTask(missUser.userName, new MyHttpCallback() {
                @Override
                public void onResponselist(List<Object> result) {
                    if (result.size() > 0) {
                        if (mapNew != null) {
                            mapNew.clear();
                        }
                        TaskModel task;
                        int isreceiveNum = 0;
                        for (int i = 0; i < result.size(); i++) {
                            // Unlike the sign-in callback, this one delivers TaskModel objects, so
                            // the cast relies on that.
                            task = (TaskModel) result.get(i);
                            if (task.isreceived.equals("1")) {
                                isreceiveNum++;
                                taskflag++;
                            }
                            mapNew.add(task);
                        }
                        SharedPreferencesUtil.getInstance().putString("getTaskNum", taskflag + "");
                        // All eight tasks received hides the section now, and the stored count
                        // makes later resumes skip the request.
                        if (isreceiveNum == 8) {
                            welfNewTasklay.setVisibility(View.GONE);
                        }
                        SharedPreferencesUtil.getInstance().putString("NewTaskNum", isreceiveNum + "");
                        // Rebinds the same list and notifies, then recomputes listNew's height
                        // from its rows after the data change.
                        newTaskAdapter.bindData(mapNew, drawNew);
                        newTaskAdapter.notifyDataSetChanged();
                        ChangViewHeightUtils changViewHeightUtils = new ChangViewHeightUtils();
                        changViewHeightUtils.setListViewHeightBasedOnChildren(listNew);
                    }
                }
            });
        } else {
            welfNewTasklay.setVisibility(View.GONE);
        }

        //日常任务
        MyHuoUrlUtils.getNormalTask(missUser.userName, new MyHttpCallback() {
            @Override
            public void onResponselist(List<Object> result) {
                if (result.size() > 0) {
                    if (mapNorm != null) {
                        mapNorm.clear();
                    }
                    TaskModel task;
                    for (int i = 0; i < result.size(); i++) {
                        task = (TaskModel) result.get(i);
                        // Received daily tasks add to the same shared counter as the sign-in and
                        // new-user tasks.
                        if (task.isreceived.equals("1")) {
                            taskflag++;
                        }
                        mapNorm.add(task);
                    }
                    SharedPreferencesUtil.getInstance().putString("getTaskNum", taskflag + "");
                    NormTaskAdapter.bindData(mapNorm, drawNorm);
                    NormTaskAdapter.notifyDataSetChanged();
                    ChangViewHeightUtils changViewHeightUtils = new ChangViewHeightUtils();
                    changViewHeightUtils.setListViewHeightBasedOnChildren(listNorm);
                }
            }
        });

    }


    @Override
    protected void bindListener() {
        imgBack.setOnClickListener(listener);
        btnSign.setOnClickListener(listener);
        btnFriend.setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting on every resume refreshes the streak and tasks after login or after returning
        // from another screen.
        requestTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ / QQ空间分享回调
        if (requestCode == 10103 || requestCode == 10104) {
            QQShareHelper.onActivityResult(data);
        }
        // super still runs for every request code, including the two forwarded to QQShareHelper.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class MyClickListener extends NoDoubleViewClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == imgBack) {
                finish();
            } else if (v == btnSign) {
                // Only an unsigned day sends a request; taps after the day is signed are ignored.
                if (!isSigned) {
                    // Guests are sent to the login screen instead; the resume that follows reloads
                    // everything with the new user.
                    if (UserCenter.isLogin()) {
                        MyHuoUrlUtils.userSign(missUser.userName, new IHttpCallback() {
                            @Override
                            public void onResponse(Object tag) {
                                // Only a response of "0" counts as a successful sign-in; any other
                                // value leaves the screen unchanged.
                                if (tag.toString().equals("0")) {
                                    taskflag++;
                                    SharedPreferencesUtil.getInstance().putString("getTaskNum", taskflag + "");
                                    View view = LayoutInflater.from(mContext).inflate(R.layout.view_sign_pop, null);
                                    // Runs before day is incremented, so the popup shows today's
                                    // reward dayNum[day]: with day 2 it shows dayNum[2]=4 and
                                    // tomorrow dayNum[3]=2, after which day becomes 3.
                                    handleLogic(view);
                                    popupWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                                            .setView(view)
                                            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                                            .create().showAtLocation(btnSign, Gravity.CENTER, 0, 0);
                                    // The guard keeps dayStick's index within 0..6; at a streak of
                                    // 7 the grid is left as is and the text uses dayNum[7].
                                    if (day < 7) {
                                        dayStick[day] = 1;
                                        day++;
                                        txtSign.setText("已经连续签到" + day + "天\n明天签到可领取" + dayNum[day] + "书券");
                                        btnSign.setText("已签");
                                        signAdapter.notifyDataSetChanged();
                                    } else {
                                        txtSign.setText("已经连续签到7天\n明天签到可领取" + dayNum[day] + "书券");
                                        btnSign.setText("已签");
                                    }
                                }
                            }
                        });
                    } else {
                        Intent intent = new Intent(mContext, MsLoginActivity.class);
                        startActivity(intent);
                    }
                }
            } else if (v == btnFriend) {

            }
        }
    }

    private void handleLogic(View contentView) {
        final ImageView popSignBtn = (ImageView) contentView.findViewById(R.id.pop_sign_btn);
        ImageView imgSignImg = (ImageView) contentView.findViewById(R.id.img_sign_img);
        TextView popSignTxt1 = (TextView) contentView.findViewById(R.id.pop_sign_txt1);
        TextView popSignTxt2 = (TextView) contentView.findViewById(R.id.pop_sign_txt2);
        imgSignImg.bringToFront();
        popSignTxt1.setText("恭喜您，今日签到获得" + dayNum[day] + "书券");
        // Math.min keeps the index at most 7, so day 7 shows dayNum[7] as tomorrow's reward
        // instead of reading past the array.
        popSignTxt2.setText("明日签到可获得" + dayNum[Math.min(day + 1, dayNum.length - 1)] + "书券");
        // 设置按钮监听
        popSignBtn.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // popupWindow is assigned right after this listener is set, so by the time the
                // button can be tapped it refers to this popup.
                popupWindow.dismiss();
            }
        });

    }

    @Override
    public void finish() {
        // Every finish, whether from the back button or elsewhere, reports RESULT_OK to the
        // caller.
        setResult(RESULT_OK);
        super.finish();
    }
}
