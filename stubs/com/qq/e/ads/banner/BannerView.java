// Stand-in for the Tencent GDT ad SDK (com.qq.e): banner view. Loading always reports that no ad is there.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener mListener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        AdError.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
            }
        });
    }
}
