// Stand-in for the "SY" (com.android.jy) ad SDK: splash ad listener.
package com.android.jy;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(int code, String msg);

    void onAdClick();

    void onAdShow();
}
