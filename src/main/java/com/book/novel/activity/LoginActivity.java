/*
 * Signs a user in with a phone number and an SMS code. A tap on the code button checks the number,
 * disables the button and asks the server for a code. The reply is posted to the handler, which
 * runs a countdown that re-posts itself each second and re-enables the button at the end. A tap on
 * login checks the inputs and has the server verify the code; only when that reply is "success!"
 * does it request the login, store the returned user in UserCenter and finish with RESULT_OK. The
 * click listener and the handler share the time field.
 */
package com.book.novel.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.book.novel.R;
import com.book.novel.common.UserCenter;
import com.book.novel.model.MissUser;
import com.book.novel.utils.MyHuoUrlUtils;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;
import com.umeng.analytics.MobclickAgent;

/****————————登录界面——————-*****/
public class LoginActivity extends BaseNoSwipActivity {
    private ImageView imgExit;
    private EditText etLoginName;
    private EditText etSmdcode;
    private Button btnLogin, btnSmsceode;
    private MyClickListener listener = new MyClickListener();

    /**
     * Handler message codes: CHANGE_TIME is one countdown tick, and CHANGE_TIME_UI starts the
     * countdown once the code request answers.
     */
    private final int CHANGE_TIME = 1001;// 改变按钮显示时间
    private final int CHANGE_TIME_UI = 1002;// 改变按钮显示时间
    private int time = 60;
    // 定义handle
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_TIME:// 改变计时器
                    // Trace from time = 60: the start message shows "60s". Each tick lowers the
                    // value, shows it down to "0s" and posts the next tick. The tick that finds 0
                    // restores the label and re-enables the button, about 61 seconds after the
                    // reply.
                    if (time > 0) {
                        time--;
                        btnSmsceode.setText(time + "s");
                        handle.sendEmptyMessageDelayed(CHANGE_TIME, 1000);
                    } else {
                        btnSmsceode.setText("获取验证码");
                        btnSmsceode.setEnabled(true);
                    }
                    break;
                case CHANGE_TIME_UI:// 改变计时器
                    // Any reply text that is not exactly 4 characters gets the failure toast. The
                    // button is disabled and the countdown started in either case.
                    if (msg.obj.toString().length() != 4)
                        ToastTool.showToast("短信验证码发送失败，请稍后再试");
                    btnSmsceode.setEnabled(false);
                    btnSmsceode.setText(time + "s");
                    handle.sendEmptyMessageDelayed(CHANGE_TIME, 1000);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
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
    protected void setListeners() {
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
                final String phone = etLoginName.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    if (BookUtil.isMobileNO(phone)) {// 正常手机号发送短信
                        // Resetting the count and disabling the button before the request keeps a
                        // second tap from sending another code while this one is pending.
                        time = 60;
                        btnSmsceode.setEnabled(false);
                        etSmdcode.requestFocus();
                        MyHuoUrlUtils.getVerCode(phone, new IHttpCallback() {  // 发送短信
                            @Override
                            public void onResponse(Object response) {
                                String result = response.toString();
                                Message handlerMessage = handle.obtainMessage();
                                handlerMessage.what = CHANGE_TIME_UI;
                                handlerMessage.obj = result;
                                handle.sendMessage(handlerMessage);
                            }
                        });
                    } else
                        ToastTool.showToast("请输入正确手机号");
                } else
                    ToastTool.showToast("请输入手机号");
            } else if (v == btnLogin) {// 登录
                final String phone = etLoginName.getText().toString();
                String etSmd = etSmdcode.getText().toString();
                // Checks run in order and stop at the first failure with a toast: empty phone, bad
                // phone format, then empty code. The code is tested trimmed but sent as typed.
                if (TextUtils.isEmpty(phone)) {
                    ToastTool.showToast("请输入手机号");
                } else if (!BookUtil.isMobileNO(phone)) {
                    ToastTool.showToast("请输入正确手机号");
                } else if (TextUtils.isEmpty(etSmd.trim())) {
                    ToastTool.showToast("请输入短信验证码");
                } else {
                    // 验证验证码是否正确
                    final String channelId = CommonData.channelId;
                    MyHuoUrlUtils.getCheckCode(phone, etSmd, channelId,new IHttpCallback() {
                        @Override
                        public void onResponse(Object response) {
                            // Only the exact reply "success!" goes on to login. Any other reply
                            // shows the wrong-code toast, and the screen stays open.
                            if (response.toString().equals("success!")) {
                                MyHuoUrlUtils.getLogin(phone, channelId, "mobile",new IHttpCallback() {
                                    @Override
                                    public void onResponse(Object response) {
                                        try {
                                            // If the cast or the UserCenter calls throw, the catch
                                            // shows the failure toast and the screen stays open.
                                            MissUser user = (MissUser) response;
                                            UserCenter.setLoginSucess("phone");//手机号登录
                                            UserCenter.changeUser(user);
                                            // The result is set before finish, so a caller that
                                            // used startActivityForResult receives RESULT_OK.
                                            setResult(RESULT_OK);
                                            finish();
                                        }catch (Exception e){
                                            ToastTool.showToast("登录失败！");
                                        }
                                    }
                                });
                            } else
                                ToastTool.showToast("验证码错误");
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
