// Stand-in for the "SY" (com.android.jy) ad SDK: reward video. Loading always reports that no ad is there.
package com.android.jy;

import android.app.Activity;

public class RewardVideoAd {
    private final RewardAdInteractionListener mListener;

    public RewardVideoAd(Activity activity, String posId, RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                mListener.onError(NoAd.CODE, NoAd.MSG);
            }
        });
    }
}
