// Stand-in for the "SY" (com.android.jy) ad SDK: splash ad, loaded on construction. It always reports that no ad is there.
package com.android.jy;

import android.app.Activity;
import android.view.ViewGroup;

public class SplashAd {
    public SplashAd(Activity activity, ViewGroup container, String posId, final SplashAdListener listener) {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(NoAd.CODE, NoAd.MSG);
            }
        });
    }
}
