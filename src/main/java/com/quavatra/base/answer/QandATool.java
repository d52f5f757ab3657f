/*
 * Static helpers for the question screens. One opens AnswerListActivity for a question. The other
 * decides whether the current user may post and, if not, shows a login prompt. showLoginDialog
 * returns false to let the caller go ahead, and true once it has scheduled the prompt. The
 * prompt's button passes the user to the application's login dialog, and the result comes back
 * through the caller's ILoginListener.
 */
package com.quavatra.base.answer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.quavatra.Tool.ForumUserCenter;
import com.quavatra.base.answer.model.BaseModel;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QandATool {

    public static void gotoAnserListActivity(Activity activity, BaseModel baseModel) {
        Intent intent = new Intent(activity, AnswerListActivity.class);
        intent.putExtra("question", baseModel);
        activity.startActivity(intent);
    }

    /**
     * The caller may proceed only if the user is logged in with a non-empty loginType other than
     * qq, or with qq where the stored result lacks code 100030. Every other case shows the dialog,
     * and the message depends on which check failed.
     */
    public static boolean showLoginDialog(final Activity activity, final ILoginListener listener) {
        final String msg = "您还没有登录,请先登录";
        String loginMsg = msg;
        if (ForumUserCenter.isLogin()) {
            String loginType = AVUser.getCurrentUser().getString("loginType");
            if (TextUtils.isEmpty(loginType)) {
                loginMsg = "您的用户身份尚未完善，请退出重新登录";
            } else if (loginType.equals("qq")) {
                String qq_result = BookUtil.getValue("qq_json_result");
                try {
                    JSONObject jsonObject = new JSONObject(qq_result);
                    if (jsonObject.has("code") && jsonObject.getString("code").equals("100030")) {
                        loginMsg = "您的用户身份尚未完善，请退出重新登录";
                    }
                    else
                    return false;
                } catch (JSONException e) {
                    // A parse failure is only logged. The not-logged-in message stays, and the
                    // dialog is still shown.
                    e.printStackTrace();
                }
            }
            else
                return false;
        }

        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = activity.getLayoutInflater().inflate(R.layout.login_guide_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.tip1);
        textView.setText("小伙伴们都已经登录咯");
        textView = (TextView) view.findViewById(R.id.tip2);
        textView.setText(loginMsg);
        dialog.setContentView(view);

        Button button = (Button) view.findViewById(R.id.login);
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseApplication.applicationContext.popLoginDialog(activity, new ILoginListener() {
                    @Override
                    public void onLogin(String token, int loginType) {
                        // When the activity has a progress dialog, it is closed before the result
                        // is forwarded.
                        if (activity instanceof BaseSwipeBackActivity) {
                            ((BaseSwipeBackActivity) activity).closeProgressDialog();
                        }
                        if (listener != null) {
                            listener.onLogin(token, loginType);
                        }

                    }
                });
            }
        });

        // A tap on the inflated content outside the button just dismisses the prompt.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        int width = CommonData.screenWidth;
        // Full screen width at a 108:130 aspect ratio. For example, 1080 px wide gives 1080 * 130
        // / 108 = 1300 px tall.
        int height = width * 130 / 108;
        lp.width = width;
        lp.height = height;
        dialog.onWindowAttributesChanged(lp);
        window.setWindowAnimations(R.style.PopdownAnimation);

        // Shown after 200 ms. The isFinishing check keeps the dialog from attaching to an activity
        // that started closing in the meantime.
        BaseApplication.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                dialog.show();
            }
        }, 200);
        // Returns true as soon as the dialog is scheduled, before it is visible.
        return true;
    }

}
