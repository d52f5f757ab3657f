// Stand-in for the "SY" (com.android.jy) ad SDK: banner ad listener.
package com.android.jy;

public interface BannerAdListener {
    void onAdDismissed();

    void onAdFailed(int code, String msg);

    void onAdClick();

    void onAdShow();
}
