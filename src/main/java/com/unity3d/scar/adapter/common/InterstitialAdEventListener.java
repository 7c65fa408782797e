package com.unity3d.scar.adapter.common;

/**
 * Hears the events of an interstitial ad.
 */
public interface InterstitialAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(int code, String message);
}
