/*
 * Logs a user in with a phone number and an SMS code. Tapping the code button checks the number,
 * requests a code and drives a 60-second countdown through a Handler. Tapping login checks both
 * fields and asks the server to verify the code; only when that check answers "success!" does it
 * request the login itself. The returned user gets empty profile fields filled from locally saved
 * choices and is stored in UserCenter, and the activity finishes with RESULT_OK. The click
 * listener resets the countdown field time, and the Handler decrements it.
 */
package com.ixverix.read.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.utils.MyHuoUrlUtils;

public class MsLoginActivity extends BaseNoSwipActivity {

    private EditText etLoginName;
    private EditText etSmdcode;
    private Button btnLogin;
    private ImageView imgExit;
    private Button btnSmsceode;
    /**
     * Message codes for the Handler: CHANGE_TIME is one countdown tick, and CHANGE_TIME_UI starts
     * the countdown once the code request has answered.
     */
    private final int CHANGE_TIME = 1001;
    private final int CHANGE_TIME_UI = 1002;
    /**
     * Seconds left before the code button is enabled again; it is reset to 60 on each valid
     * request.
     */
    private int time = 60;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity.
     * The HTTP callbacks post messages here instead of touching the button directly.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_TIME://倒计时
                    // Each tick lowers time by one and schedules the next tick a second later.
                    // Starting from 60, the button shows "59s" after the first second and is
                    // enabled again once time reaches 0.
                    if (time > 0) {
                        time--;
                        btnSmsceode.setText(time + "s");
                        handle.sendEmptyMessageDelayed(CHANGE_TIME, 1000);
                    } else {
                        btnSmsceode.setText("获取验证码");
                        btnSmsceode.setEnabled(true);
                    }
                    break;
                case CHANGE_TIME_UI:
                    String mes = msg.obj.toString();
                    // A reply of any length other than 4 only shows a failure toast. The countdown
                    // below still starts, so the button stays disabled until it runs out.
                    if (mes.length() != 4) {
                        ToastTool.showToast("短信验证码发送失败，请稍后再试");
                    }
                    btnSmsceode.setEnabled(false);
                    btnSmsceode.setText(time + "s");
                    handle.sendEmptyMessageDelayed(CHANGE_TIME, 1000);
                    break;
            }
        }
    };
    private MyClickListener listener = new MyClickListener();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mslogin;
    }

    @Override
    protected void initHolder() {
        imgExit = (ImageView) findViewById(R.id.imgExitLogin);
        etLoginName = (EditText) findViewById(R.id.etLoginName);
        etSmdcode = (EditText) findViewById(R.id.etSmsCode);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnSmsceode = (Button) findViewById(R.id.btnSmdcode);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindListener() {
        btnLogin.setOnClickListener(listener);
        btnSmsceode.setOnClickListener(listener);
        imgExit.setOnClickListener(listener);
    }

    private class MyClickListener extends NoDoubleViewClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == imgExit) {
                onBackPressed();
            } else if (v == btnSmsceode) {
                String number = etLoginName.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    ToastTool.showToast("请输入手机号");
                    return;
                }
                boolean phon = BookUtil.isMobileNO(number);
                if (!phon) {
                    ToastTool.showToast("请输入正确手机号");
                    return;
                }
                // Resetting before the request makes every fresh countdown start from 60, even
                // after an earlier one ended at 0.
                time = 60;
                // Disabled at once so a second request cannot be fired while the first is pending.
                btnSmsceode.setEnabled(false);
                etSmdcode.requestFocus();

                MyHuoUrlUtils.getVerCode(number, new IHttpCallback() {
                    @Override
                    public void onResponse(Object object) {
                        // The reply is forwarded as a string in msg.obj, where the Handler checks
                        // its length.
                        String mes = object.toString();
                        Message msg = handle.obtainMessage();
                        msg.what = CHANGE_TIME_UI;
                        msg.obj = mes;
                        handle.sendMessage(msg);
                    }
                });
            } else if (v == btnLogin) {
                final String tel = etLoginName.getText().toString();
                final String sceodeText = etSmdcode.getText().toString();
                if (TextUtils.isEmpty(tel)) {
                    ToastTool.showToast("请输入手机号");
                    return;
                }
                boolean phon = BookUtil.isMobileNO(tel);
                if (!phon) {
                    ToastTool.showToast("请输入正确手机号");
                    return;
                }
                // Only the code is trimmed before the emptiness check, so a code made of spaces is
                // rejected, while the phone number is checked as typed.
                if (TextUtils.isEmpty(sceodeText.trim())) {
                    ToastTool.showToast("请输入短信验证码");
                    return;
                }
                final String channel = CommonData.channelId;
                MyHuoUrlUtils.getCheckCode(tel, sceodeText, channel, new IHttpCallback() {
                    @Override
                    public void onResponse(Object object) {
                        // Any reply other than the exact text "success!" counts as a wrong code,
                        // and no login request is sent.
                        if (object.toString().equals("success!")) {
                            //验证码输入正确，执行手机登录
                            MyHuoUrlUtils.getLogin(tel, channel, "mobile", new IHttpCallback() {
                                @Override
                                public void onResponse(Object object) {

                                    // A failed cast or any other exception while building and
                                    // storing the user shows the login-failure toast and leaves
                                    // the activity open.
                                    try {
                                        MissUser user = (MissUser) object;
                                        user = getcategrory(user);
                                        UserCenter.setLoginSucess("phone");
                                        UserCenter.changeUser(user);
                                        // The caller receives RESULT_OK only on this path.
                                        setResult(RESULT_OK);
                                        finish();
                                    } catch (Exception e) {
                                        ToastTool.showToast("登录失败！");
                                    }
                                }
                            });
                        } else {
                            ToastTool.showToast("验证码错误");
                        }
                    }
                });
            }
        }
    }

    /**
     * Changes and returns the same user object. Each of like, sex and birthday that the server
     * left empty is taken from its saved preference when that preference is non-empty, so server
     * values always win. When sex ends up non-empty, the merged profile is sent back through
     * editUserInfo, whose reply is ignored.
     */
    private MissUser getcategrory(MissUser user) {
        String category = SharedPreferencesUtil.getInstance().getString("SELECT_CATEGORY");
        String sex = SharedPreferencesUtil.getInstance().getString("sex_select");
        String birthday = SharedPreferencesUtil.getInstance().getString("SELECT_SEX");
        if (TextUtils.isEmpty(user.like) && !TextUtils.isEmpty(category)) {
            user.like = category;
        }
        if (TextUtils.isEmpty(user.sex) && !TextUtils.isEmpty(sex)) {
            user.sex = sex;
        }
        if (TextUtils.isEmpty(user.birthday) && !TextUtils.isEmpty(birthday)) {
            user.birthday = birthday;
        }
        if (!TextUtils.isEmpty(user.sex)) {
            // sex is parsed as an integer here, so it must hold digits. A non-numeric value
            // throws, and the caller's catch turns that into the login-failure toast.
            MyHuoUrlUtils.editUserInfo(user.like, user.userName, user.nickName, Integer.parseInt(user.sex), user.birthday, user.city, new IHttpCallback() {
                @Override
                public void onResponse(Object object) {

                }
            });
        }
        return user;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }
}
