// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (not served here): told when a rewarded ad grants its reward.
package com.google.android.gms.ads;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward();
}
