package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import app.adapter.AdUnitConfig;

/**
 * An ad-network adapter: initialize, collect signals for a placement, load rewarded,
 * interstitial and banner ads, and show a loaded ad by placement.
 */
public interface IScarAdapter {
    void initialize(Context context, boolean initOnlyIfNeeded, adapter.AdListener initListener);

    void collectSignals(Context context, String placementId, ads.AdLoadListener adLoadListener, adapter.AdListener adCallbackRouter);

    void show(Activity activity, String auctionId, String placementId);

    void loadInterstitialAd(Context context, AdUnitConfig adUnitConfig, InterstitialAdEventListener listener);

    void loadRewardedAd(Context context, AdUnitConfig adUnitConfig, RewardedAdEventListener listener);

    void loadBannerAd(Context context, RelativeLayout relativeLayout, AdUnitConfig adUnitConfig, int width, int height, BannerAdEventListener listener);
}
