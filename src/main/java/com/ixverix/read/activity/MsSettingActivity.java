/*
 * Shows reading and account settings backed by SharedPreferences. initData copies the stored
 * values into three switches and the flip-style label. bindListener writes each switch change
 * straight back under the same key, so the screen and the stored values stay in step. Cache
 * clearing and flip-style selection open dialogs, and logout clears the session through
 * UserCenter. Leaving by the back key or by logout reports RESULT_OK, while the back image
 * finishes without setting a result.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.ToastTool;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.view.ClearCacheDialog;
import com.ixverix.read.view.FlipStyleSelectDialog;
import com.ixverix.read.view.SwitchView;

public class MsSettingActivity extends BaseNoSwipActivity {

    private SwitchView autoBuy;
    private SwitchView remindUpdate;
    private SwitchView remindRelax;
    private LinearLayout clearCache;
    private LinearLayout flipStyle;
    private TextView mTvFlipStyle;
    private LinearLayout laycomm;
    private LinearLayout layAbout;
    private Button btnExitLogin;
    /**
     * Labels indexed by the stored flip-style value: 0 is simulated page turning, 1 is horizontal
     * paging and 2 is no effect.
     */
    private String[] style = {"模拟翻书效果", "水平翻页效果", "无效果"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mssetting;
    }

    @Override
    protected void initHolder() {
        autoBuy = (SwitchView) findViewById(R.id.isAutoBuy);
        remindUpdate = (SwitchView) findViewById(R.id.isRemindUpdate);
        remindRelax = (SwitchView) findViewById(R.id.isRemindRelax);
        clearCache = (LinearLayout) findViewById(R.id.clearCache);
        flipStyle = (LinearLayout) findViewById(R.id.flipStyle);
        mTvFlipStyle = (TextView) findViewById(R.id.tvFlipStyle);

        btnExitLogin = (Button) findViewById(R.id.btnExitLogin);
        laycomm = (LinearLayout) findViewById(R.id.lay_comm);
        layAbout = (LinearLayout) findViewById(R.id.lay_about);

        // Both rows are hidden before their click listeners are bound, so they cannot be tapped on
        // this screen.
        layAbout.setVisibility(View.GONE);
        laycomm.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // The auto-buy row is shown only when a non-empty "check_info" value is stored. Its switch
        // is still set up and listened to either way.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("check_info"))) {
            findViewById(R.id.llAutoBuyNextChapter).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llAutoBuyNextChapter).setVisibility(View.VISIBLE);
        }
        // Defaults when nothing is stored: auto-buy and update reminders are on, the rest reminder
        // is off and the flip style is 0.
        autoBuy.setSwitch(SharedPreferencesUtil.getInstance().getBoolean("isBuyNextChapter", true));
        remindUpdate.setSwitch(SharedPreferencesUtil.getInstance().getBoolean("reNovelUpdate", true));
        remindRelax.setSwitch(SharedPreferencesUtil.getInstance().getBoolean("isRemindRelax", false));
        // The modulo keeps a non-negative stored index within the three labels; for example, a
        // stored 4 gives index 1, "水平翻页效果".
        mTvFlipStyle.setText(style[SharedPreferencesUtil.getInstance().getInt("flipStyle", 0) % 3]);
        // The logout button appears only while a user is logged in.
        if (UserCenter.isLogin()) {
            visible(btnExitLogin);
        } else {
            gone(btnExitLogin);
        }

    }

    @Override
    protected void bindListener() {
        // Each switch listener writes the same key that initData reads, so the state survives
        // reopening the screen.
        autoBuy.setSwitchListener(new SwitchView.SwitchListener() {
            @Override
            public void on() {
                SharedPreferencesUtil.getInstance().putBoolean("isBuyNextChapter", true);
            }

            @Override
            public void off() {
                SharedPreferencesUtil.getInstance().putBoolean("isBuyNextChapter", false);
            }
        });
        remindUpdate.setSwitchListener(new SwitchView.SwitchListener() {
            @Override
            public void on() {
                SharedPreferencesUtil.getInstance().putBoolean("reNovelUpdate", true);
            }

            @Override
            public void off() {
                SharedPreferencesUtil.getInstance().putBoolean("reNovelUpdate", false);
            }
        });
        remindRelax.setSwitchListener(new SwitchView.SwitchListener() {
            @Override
            public void on() {
                SharedPreferencesUtil.getInstance().putBoolean("isRemindRelax", true);
            }

            @Override
            public void off() {
                SharedPreferencesUtil.getInstance().putBoolean("isRemindRelax", false);
            }
        });
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearCacheDialog dialog = new ClearCacheDialog();
                dialog.show(MsSettingActivity.this.getFragmentManager(), "ClearCacheDialog");
            }
        });
        // This back image calls finish() without setResult, unlike the back key handled in
        // onBackPressed.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flipStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择翻页方式
                FlipStyleSelectDialog dialog = new FlipStyleSelectDialog();
                dialog.show(MsSettingActivity.this.getFragmentManager(), FlipStyleSelectDialog.TAG);
                // The listener is attached after show(). The index it receives goes straight into
                // style without the modulo, so it must be 0, 1 or 2.
                dialog.setDismissListener(new FlipStyleSelectDialog.DismissListener() {
                    @Override
                    public void dismiss(int isSelect) {
                        mTvFlipStyle.setText(style[isSelect]);
                    }
                });
            }
        });
        btnExitLogin.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Logout goes through onBackPressed, so the caller also receives RESULT_OK.
                UserCenter.logout();
                ToastTool.showToast("已经退出登录");
                onBackPressed();
            }
        });
        laycomm.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                BookUtil.appPraise(mContext);
            }
        });
        layAbout.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Always sets RESULT_OK before finishing, whether or not any setting changed.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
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
