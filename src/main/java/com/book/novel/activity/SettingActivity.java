/*
 * Settings screen backed by SharedPreferencesUtil. initData reads three switch flags and the flip
 * style into the views, and the switch listeners write each flag back as soon as it is toggled.
 * Other rows open the cache and flip-style dialogs, the praise flow and the about screen, or log
 * out. The auto-buy row shows only when the "check_info" preference is non-empty, and the logout
 * button only when UserCenter reports a login. Leaving through the system back path returns
 * RESULT_OK.
 */
package com.book.novel.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.common.UserCenter;
import com.book.novel.view.ClearCacheDialog;
import com.book.novel.view.FlipStyleSelectDialog;
import com.book.novel.view.SwitchView;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseNoSwipActivity {
    private SwitchView autoBuy;
    private SwitchView remindUpdate;
    private SwitchView remindRelax;
    private LinearLayout clearCache;
    private LinearLayout flipStyle;
    private Button btnExitLogin;
    private LinearLayout laycomm;
    private TextView tVAbout;
    private LinearLayout layAbout;
    private TextView mTvFlipStyle;
    /**
     * Indexed by the stored flipStyle value and by the dialog's selectId, so its order must match
     * both.
     */
    private String[] style = new String[]{"模拟翻书效果", "水平翻页效果", "无效果"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        autoBuy = (SwitchView) findViewById(R.id.isAutoBuy);
        remindUpdate = (SwitchView) findViewById(R.id.isRemindUpdate);
        remindRelax = (SwitchView) findViewById(R.id.isRemindRelax);
        clearCache = (LinearLayout) findViewById(R.id.clearCache);
        flipStyle = (LinearLayout) findViewById(R.id.flipStyle);
        mTvFlipStyle = (TextView) findViewById(R.id.tvFlipStyle);
        btnExitLogin = (Button) findViewById(R.id.btnExitLogin);
        laycomm = (LinearLayout) findViewById(R.id.lay_comm);
        layAbout = (LinearLayout) findViewById(R.id.lay_about);
        tVAbout = (TextView) findViewById(R.id.text_about);
        tVAbout.setText("关于" + CommonData.APP_NAME);
    }

    @Override
    protected void initData() {
        // An empty or absent "check_info" hides the auto-buy row. Any other value shows it.
        final String check_info = SharedPreferencesUtil.getInstance().getString("check_info");
        if (TextUtils.isEmpty(check_info)) {
            findViewById(R.id.llAutoBuyNextChapter).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llAutoBuyNextChapter).setVisibility(View.VISIBLE);
        }

        // Defaults used when nothing is stored yet: auto-buy and update reminders are on, rest
        // reminders off.
        autoBuy.setSwitch(SharedPreferencesUtil.getInstance().getBoolean("isBuyNextChapter", true));
        remindUpdate.setSwitch(SharedPreferencesUtil.getInstance().getBoolean("reNovelUpdate", true));
        remindRelax.setSwitch(SharedPreferencesUtil.getInstance().getBoolean("isRemindRelax", false));
        // The modulo folds the stored value into the three labels, e.g. a stored 4 gives 4 % 3 =
        // 1, the second label.
        mTvFlipStyle.setText(style[SharedPreferencesUtil.getInstance().getInt("flipStyle", 0) % 3]);
        if (UserCenter.isLogin()) {
            showView(btnExitLogin);
        } else {
            hideViews(new View[]{btnExitLogin});
        }

    }

    @Override
    protected void bindListener() {
        // Each switch writes its own key the moment it flips. The keys and defaults match the
        // reads in initData.
        autoBuy.setSwitchListener(new SwitchView.SwitchListener() {
            @Override
            public void off() {
                SharedPreferencesUtil.getInstance().putBoolean("isBuyNextChapter", false);
            }

            @Override
            public void on() {
                SharedPreferencesUtil.getInstance().putBoolean("isBuyNextChapter", true);
            }
        });
        remindUpdate.setSwitchListener(new SwitchView.SwitchListener() {
            @Override
            public void off() {
                SharedPreferencesUtil.getInstance().putBoolean("reNovelUpdate", false);
            }

            @Override
            public void on() {
                SharedPreferencesUtil.getInstance().putBoolean("reNovelUpdate", true);
            }
        });
        remindRelax.setSwitchListener(new SwitchView.SwitchListener() {
            @Override
            public void off() {
                SharedPreferencesUtil.getInstance().putBoolean("isRemindRelax", false);
            }

            @Override
            public void on() {
                SharedPreferencesUtil.getInstance().putBoolean("isRemindRelax", true);
            }
        });
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearCacheDialog clearCacheDialog = new ClearCacheDialog();
                // Shown through the platform fragment manager under a fixed tag.
                clearCacheDialog.show(getFragmentManager(), "ClearCacheDialog");
            }
        });
        // This path calls finish directly and skips the onBackPressed override, so no RESULT_OK is
        // set here.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flipStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlipStyleSelectDialog flipStyleSelectDialog = new FlipStyleSelectDialog();
                flipStyleSelectDialog.show(getFragmentManager(), FlipStyleSelectDialog.TAG);
                // The dismiss callback indexes style with no modulo, so selectId must be 0, 1 or
                // 2.
                flipStyleSelectDialog.setDismissListener(new FlipStyleSelectDialog.DismissListener() {
                    @Override
                    public void dismiss(int selectId) {
                        mTvFlipStyle.setText(style[selectId]);
                    }
                });
            }
        });
        btnExitLogin.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The session is cleared before the toast. onBackPressed is the override below, so
                // the caller still gets RESULT_OK.
                UserCenter.logout();
                ToastTool.showToast("已经退出登录");
                onBackPressed();
            }
        });
        laycomm.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Hands the praise action to BookUtil, using this activity as context.
                BookUtil.appPraise(context);
            }
        });
        layAbout.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(context, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets RESULT_OK on every back press, whether or not a setting changed, then finishes.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause() {
        // Paired with the onResume call below so MobclickAgent sees where the session on this
        // screen starts and stops.
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
