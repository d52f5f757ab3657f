// Stand-in for the "SY" (com.android.jy) ad SDK: native ads. Loading always reports that no ad is there.
package com.android.jy;

import android.app.Activity;

public class NativeAd {
    private final NativeAdListener mListener;

    public NativeAd(Activity activity, String posId, NativeAdListener listener) {
        mListener = listener;
    }

    public void loadAd(int count) {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdFailed(NoAd.CODE, NoAd.MSG);
            }
        });
    }
}
