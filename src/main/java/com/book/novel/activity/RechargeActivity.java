/*
 * Shows a recharge screen with four membership tiers; each tier has a normal-price view, a
 * discount-price view and an open button. The base activity's hooks supply the layout, fill the
 * view fields and attach one shared click listener, in that order. The first tier's button is the
 * only one whose branch has code: it asks the Alipay manager for an H5 payment on the main thread,
 * passing the activity and its handler. Pause and resume are reported to MobclickAgent.
 */
package com.book.novel.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.novel.R;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.pay.ali.Alipay;
import com.umeng.analytics.MobclickAgent;

public class RechargeActivity extends BaseNoSwipActivity {
    private ImageView   imgBack;
    private TextView tvChargeHistory;

    private TextView tvVip1Normal;
    private TextView tvVip1Discount;
    private TextView tvVip2Normal;
    private TextView tvVip2Discount;
    private TextView tvVip3Normal;
    private TextView tvVip3Discount;
    private TextView tvVip4Normal;
    private TextView tvVip4Discount;

    private Button tvVip1Open;
    private Button tvVip2Open;
    private Button tvVip3Open;
    private Button tvVip4Open;


    /**
     * One instance serves all six clickable views. It tells them apart by comparing references
     * with the view fields.
     */
    private MyClickListener listener = new MyClickListener();
    /**
     * Given to the Alipay manager along with the activity. Its handleMessage takes no action on
     * any message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initView() {
        // bindListener calls methods on these fields, so the lookups must have filled them first.
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvChargeHistory = (TextView) findViewById(R.id.tvChargeHistory);

        tvVip1Normal = (TextView) findViewById(R.id.tvVip1Normal);
        tvVip1Discount = (TextView) findViewById(R.id.tvVip1Discount);
        tvVip2Normal = (TextView) findViewById(R.id.tvVip2Normal);
        tvVip2Discount = (TextView) findViewById(R.id.tvVip2Discount);
        tvVip3Normal = (TextView) findViewById(R.id.tvVip3Normal);
        tvVip3Discount = (TextView) findViewById(R.id.tvVip3Discount);
        tvVip4Normal = (TextView) findViewById(R.id.tvVip4Normal);
        tvVip4Discount = (TextView) findViewById(R.id.tvVip4Discount);

        tvVip1Open = (Button) findViewById(R.id.tvVip1Open);
        tvVip2Open = (Button) findViewById(R.id.tvVip2Open);
        tvVip3Open = (Button) findViewById(R.id.tvVip3Open);
        tvVip4Open = (Button) findViewById(R.id.tvVip4Open);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindListener() {
        imgBack.setOnClickListener(listener);
        tvChargeHistory.setOnClickListener(listener);
        tvVip1Open.setOnClickListener(listener);
        tvVip2Open.setOnClickListener(listener);
        tvVip3Open.setOnClickListener(listener);
        tvVip4Open.setOnClickListener(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call below so MobclickAgent sees where the session on this
        // screen starts and stops.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * The base listener calls onNoDoubleClick for each click it passes through. Each branch here
     * matches one field by identity.
     */
    private class MyClickListener extends NoDoubleViewClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == imgBack) {
                onBackPressed();
            } else if (v == tvChargeHistory) {
            } else if (v == tvVip1Open) {
                // A manager is fetched on every click, built from the current activity and the
                // shared handler.
                final Alipay alipayManager = Alipay.getAlipayManager(RechargeActivity.this, handler);
                alipayManager.h5PayOnMainThread("test_01","");
            } else if (v == tvVip2Open) {
            } else if (v == tvVip3Open) {
            } else if (v == tvVip4Open) {
            }
        }
    }
}
