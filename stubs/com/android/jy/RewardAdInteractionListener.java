// Stand-in for the "SY" (com.android.jy) ad SDK: reward video listener.
package com.android.jy;

public interface RewardAdInteractionListener {
    void onRewardVerify(boolean verified, int amount, String name);

    void onRewardVideoAdLoad();

    void onRewardVideoCached();

    void onAdClose();

    void onAdShow();

    void onAdVideoBarClick();

    void onVideoComplete();

    void onError(int code, String msg);
}
