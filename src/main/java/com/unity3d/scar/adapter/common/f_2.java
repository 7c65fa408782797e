package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import app.adapter.AdUnitConfig;

/**
 * An ad-network adapter: initialize, collect signals for a placement, load rewarded,
 * interstitial and banner ads, and show a loaded ad by placement.
 */
public interface f_2 {
    void a(Context context, boolean initOnlyIfNeeded, adapter.AdListener initListener);

    void b(Context context, String placementId, ads.AdLoadListener adLoadListener, adapter.AdListener adCallbackRouter);

    void c(Activity activity, String auctionId, String placementId);

    void d(Context context, AdUnitConfig adUnitConfig, h_2 listener);

    void e(Context context, AdUnitConfig adUnitConfig, i_2 listener);

    void f(Context context, RelativeLayout relativeLayout, AdUnitConfig adUnitConfig, int width, int height, g_2 listener);
}
