/*
 * Shows the wallet screen. It binds the views and routes taps on the back image, the charge button
 * and the four rows through one click listener. It also recolors the VIP checkbox text as it is
 * checked or unchecked. A tap on the back image leaves through onBackPressed.
 */
package com.book.novel.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.novel.R;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.umeng.analytics.MobclickAgent;

/************************我的钱包***********************/
public class MineWalletActivity extends BaseNoSwipActivity {
    /**
     * One listener serves all six clickable views. It tells them apart by comparing the tapped
     * view with these fields, so initViews must set them before setListeners runs.
     */
    private MyClickListener listener = new MyClickListener();
    private ImageView imgBack;
    private Button btnCharge;
    private LinearLayout layoutVip, layoutLevel, lyoutPay, layoutBuy;
    private TextView tvMineLevel;
    private CheckBox cbVipOpen;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_wallet;
    }

    @Override
    protected void initViews() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        btnCharge = (Button) findViewById(R.id.btn_charge);
        layoutVip = (LinearLayout) findViewById(R.id.layoutVip);
        layoutLevel = (LinearLayout) findViewById(R.id.mine_level);
        lyoutPay = (LinearLayout) findViewById(R.id.mine_pay_history);
        layoutBuy = (LinearLayout) findViewById(R.id.mine_buy_history);

        cbVipOpen = (CheckBox) findViewById(R.id.cbVipOpen);
        tvMineLevel= (TextView) findViewById(R.id.tvMineLevel);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListeners() {
        imgBack.setOnClickListener(listener);
        btnCharge.setOnClickListener(listener);
        layoutVip.setOnClickListener(listener);
        layoutLevel.setOnClickListener(listener);
        lyoutPay.setOnClickListener(listener);
        layoutBuy.setOnClickListener(listener);


        // The text color follows each change of the checked state: white when checked, font_color
        // when not. Before the first change, the color is whatever the layout sets.
        cbVipOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    cbVipOpen.setTextColor(context.getResources().getColor(R.color.white));
                else
                    cbVipOpen.setTextColor(context.getResources().getColor(R.color.font_color));
            }
        });
    }

    private class MyClickListener extends NoDoubleViewClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // The comparison is by reference, so each branch matches only the exact view object
            // stored in initViews.
            if (v == imgBack) {
                onBackPressed();
            } else if (v == btnCharge) {//充值

            } else if (v == layoutVip) {

            } else if (v == layoutLevel) {

            } else if (v == lyoutPay) {
                //充值记录
            } else if (v == layoutBuy) {

            }
        }
    }

    @Override
    protected void onResume() {
        // Umeng analytics session tracking, paired with the onPause call below.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
