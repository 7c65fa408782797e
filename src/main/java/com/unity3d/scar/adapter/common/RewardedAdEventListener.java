package com.unity3d.scar.adapter.common;

/**
 * Hears the events of a rewarded ad.
 */
public interface RewardedAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(int code, String message);

    void onUserEarnedReward();
}
