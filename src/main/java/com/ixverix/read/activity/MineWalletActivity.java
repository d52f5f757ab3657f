/*
 * Wallet screen that binds a back button, a charge button, four option rows and a VIP checkbox,
 * following the base activity's getLayoutId, initHolder, initData and bindListener steps. The
 * checkbox switches its own text color with its checked state, and the activity reports resume and
 * pause to the Umeng analytics agent.
 */
package com.ixverix.read.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;

public class MineWalletActivity extends BaseNoSwipActivity {

    /**
     * One listener instance serves every clickable view here, dispatching by view identity in
     * onNoDoubleClick.
     */
    private MyClickListener listener = new MyClickListener();
    private ImageView imgBack;
    private Button btnCharge;
    private LinearLayout layoutVip;
    private LinearLayout layoutBuy;
    private LinearLayout layoutLevel;
    private LinearLayout lyoutPay;
    private CheckBox cbVipOpen;
    private TextView tvMineLevel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_wallet;
    }

    @Override
    protected void initHolder() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        btnCharge = (Button) findViewById(R.id.btn_charge);
        layoutVip = (LinearLayout) findViewById(R.id.layoutVip);
        layoutLevel = (LinearLayout) findViewById(R.id.mine_level);
        lyoutPay = (LinearLayout) findViewById(R.id.mine_pay_history);
        layoutBuy = (LinearLayout) findViewById(R.id.mine_buy_history);
        cbVipOpen = (CheckBox) findViewById(R.id.cbVipOpen);
        tvMineLevel = (TextView) findViewById(R.id.tvMineLevel);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindListener() {

        imgBack.setOnClickListener(listener);
        btnCharge.setOnClickListener(listener);
        layoutVip.setOnClickListener(listener);
        layoutLevel.setOnClickListener(listener);
        lyoutPay.setOnClickListener(listener);
        layoutBuy.setOnClickListener(listener);
        // The checked state only changes the checkbox's text color: white when checked,
        // msfont_color when unchecked.
        cbVipOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cbVipOpen.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    cbVipOpen.setTextColor(mContext.getResources().getColor(R.color.msfont_color));
                }
            }
        });
    }

    private class MyClickListener extends NoDoubleViewClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == imgBack) {
                // The on-screen back arrow follows the same path as the system back key.
                onBackPressed();
            } else if (v == btnCharge) {

            } else if (v == layoutVip) {

            } else if (v == layoutLevel) {

            } else if (v == lyoutPay) {

            } else if (v == layoutBuy) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent can time each visit to this
        // activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
