package com.quavatra.base.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

/**
 * Alipay H5 payments of one screen; results go to its Handler as message SDK_PAY_FLAG.
 */
public class Alipay {
    public static final int SDK_PAY_FLAG = 1;
    private final Activity mActivity;
    private final Handler mHandler;

    private Alipay(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public static Alipay getAlipayManager(Activity activity, Handler handler) {
        return new Alipay(activity, handler);
    }

    /**
     * Hands the H5 pay URL to the Alipay SDK (call on the main thread). The handler gets
     * SDK_PAY_FLAG with the SDK's H5PayResultModel as obj, or null when the SDK did not take the
     * payment; the order number is in the message data under "orderId".
     */
    public void h5PayOnMainThread(final String orderId, String payUrl) {
        boolean taken = new PayTask(mActivity).payInterceptorWithUrl(payUrl, true, new H5PayCallback() {
            @Override
            public void onPayResult(H5PayResultModel result) {
                report(orderId, result);
            }
        });
        if (!taken) {
            report(orderId, null);
        }
    }

    private void report(String orderId, H5PayResultModel result) {
        Message msg = mHandler.obtainMessage(SDK_PAY_FLAG, result);
        msg.getData().putString("orderId", orderId);
        msg.sendToTarget();
    }
}
