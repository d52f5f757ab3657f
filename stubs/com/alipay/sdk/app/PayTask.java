// Stand-in for the Alipay SDK's payment task. No payment service is reached: every payment answers
// with no return URL, i.e. unpaid. Only a test may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    private static String sReturnUrl = "";

    public PayTask(Activity activity) {
    }

    /** For tests only: the merchant return URL later payments answer with ("" for unpaid). */
    public static void setResult(String returnUrl) {
        sReturnUrl = returnUrl;
    }

    /** Takes over an Alipay H5 payment URL and reports its result; true when it was taken over. */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        if (url == null || !url.contains("alipay"))
            return false;
        callback.onPayResult(new H5PayResultModel(sReturnUrl));
        return true;
    }
}
