/*
 * Adapts Google Mobile Ads rewarded callbacks: the load callback from getLoadCallback stores a
 * loaded ad in the adapter, then tells the current load callback, if one is set, and the event
 * listener. The listener from getRewardListener passes each earned reward on. Failures reach only
 * the event listener, as code and message.
 */
package app.ads2;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.scar.adapter.common.RewardedAdEventListener;

/**
 * Hands a loaded rewarded ad to its adapter and reports the load, failure and reward to its
 * listener.
 */
public class RewardedAdListener extends AdHandler {
    private final RewardedAdEventListener listener;
    private final RewardedAdAdapter adapter;

    private final RewardedAdLoadCallback loadCallbackImpl = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            // Stored before any listener runs, so the adapter has the ad by the time the load is
            // reported.
            adapter.setAd(rewardedAd);
            if (loadCallback != null) {
                loadCallback.onAdLoaded();
            }
            listener.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            listener.onAdFailedToLoad(error.getCode(), error.getMessage());
        }
    };

    private final OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward() {
            // Each reward the SDK reports is passed on as it comes; nothing here counts or filters
            // rewards.
            listener.onUserEarnedReward();
        }
    };

    public RewardedAdListener(RewardedAdEventListener listener, RewardedAdAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    public RewardedAdLoadCallback getLoadCallback() {
        return loadCallbackImpl;
    }

    public OnUserEarnedRewardListener getRewardListener() {
        return rewardListener;
    }
}
