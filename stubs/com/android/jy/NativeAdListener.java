// Stand-in for the "SY" (com.android.jy) ad SDK: native ad listener.
package com.android.jy;

import android.view.View;

import java.util.List;

public interface NativeAdListener {
    void onNativeLoad(List<NativeAdItem> items);

    void onAdFailed(int code, String msg);

    void onAdShow(NativeAdItem item);

    void onAdClick(View view, NativeAdItem item);
}
