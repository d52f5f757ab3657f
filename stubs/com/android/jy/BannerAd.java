// Stand-in for the "SY" (com.android.jy) ad SDK: banner ad. Loading always reports that no ad is there.
package com.android.jy;

import android.app.Activity;
import android.view.ViewGroup;

public class BannerAd {
    private final BannerAdListener mListener;

    public BannerAd(Activity activity, ViewGroup container, String posId, BannerAdListener listener) {
        mListener = listener;
    }

    public void setRefresh(int seconds) {
    }

    public void loadAd() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdFailed(NoAd.CODE, NoAd.MSG);
            }
        });
    }
}
