/*
 * Shows a VIP recharge screen with four tiers, each with a normal and a discount price view and an
 * open button. bindListener calls setOnClickListener on the views that initHolder looks up, so the
 * base class must call initHolder before bindListener. Every clickable view shares one listener,
 * which tells the views apart by reference. The first tier's button starts an Alipay H5 payment
 * and hands it this activity's handler. onResume and onPause bracket the visible period for Umeng
 * analytics.
 */
package com.ixverix.read.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.pay.ali.Alipay;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;

public class RechargeActivity extends BaseNoSwipActivity {

    private ImageView imgBack;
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
     * One instance serves the back icon, the history text and all four open buttons; it is created
     * at field initialization, so it already exists when bindListener runs.
     */
    private MyClickListener listener = new MyClickListener();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initHolder() {
        // These lookups must finish before bindListener, which dereferences each field; an id
        // missing from the layout would leave a null field and make the later setOnClickListener
        // throw.
        imgBack=(ImageView)findViewById(R.id.imgBack);
        tvChargeHistory=(TextView)findViewById(R.id.tvChargeHistory);

        tvVip1Normal=(TextView)findViewById(R.id.tvVip1Normal);
        tvVip1Discount=(TextView)findViewById(R.id.tvVip1Discount);
        tvVip2Normal=(TextView)findViewById(R.id.tvVip2Normal);
        tvVip2Discount=(TextView)findViewById(R.id.tvVip2Discount);
        tvVip3Normal=(TextView)findViewById(R.id.tvVip3Normal);
        tvVip3Discount=(TextView)findViewById(R.id.tvVip3Discount);
        tvVip4Normal=(TextView)findViewById(R.id.tvVip4Normal);
        tvVip4Discount=(TextView)findViewById(R.id.tvVip4Discount);

        tvVip1Open=(Button)findViewById(R.id.tvVip1Open);
        tvVip2Open=(Button)findViewById(R.id.tvVip2Open);
        tvVip3Open=(Button)findViewById(R.id.tvVip3Open);
        tvVip4Open=(Button)findViewById(R.id.tvVip4Open);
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

    private class MyClickListener extends NoDoubleViewClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // Views are matched by identity against the fields set in initHolder, so only those
            // exact instances reach a branch.
            if(v == imgBack) {
                RechargeActivity.this.onBackPressed();
            }else if(v==tvChargeHistory){

            }else if(v==tvVip1Open){
                // The handler field is initialized when the activity is constructed, so it is
                // non-null by the time any click arrives.
                Alipay.getAlipayManager(RechargeActivity.this,handler).h5PayOnMainThread("test_01","");
            }else if(v==tvVip2Open){

            }else if(v==tvVip3Open){

            }else if(v==tvVip4Open){

            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, which for an
     * activity is the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng's onResume and onPause calls must stay paired with the lifecycle so that each
        // visible session is opened and closed.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
