package com.unity3d.scar.adapter.common;

/**
 * Hears the events of a banner ad.
 */
public interface BannerAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(int code, String message);
}
