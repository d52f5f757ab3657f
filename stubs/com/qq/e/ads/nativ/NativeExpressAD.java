// Stand-in for the Tencent GDT ad SDK (com.qq.e): native template ads. Loading always reports that no ad is there.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    private final NativeExpressADListener mListener;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        mListener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    /**
     * Always calls onNoAD on the main thread; the GDT SDK requests ads and calls onADLoaded when
     * some are served.
     */
    public void loadAD(int count) {
        AdError.post(new Runnable() {
            @Override
            public void run() {
                mListener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
            }
        });
    }
}
