package adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import app.ads2.BannerAdAdapter;
import app.ads2.InterstitialAdAdapter;
import app.ads2.RewardedAdAdapter;

import app.adapter.AdLoadCallback;
import app.adapter.AdUnitConfig;

import collector.SignalCollector;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import config.AdConfig;

import requests.AdRequestFactory;

/**
 * Builds rewarded, interstitial and banner loaders, and all of them share one AdConfig.
 */
public class ScarAdapter extends k_2 {
    private AdConfig config;

    public ScarAdapter(d_2<m_2> errorHandler, String str) {
        super(errorHandler);
        // The AdConfig wraps a request factory built from str, and the SignalCollector below
        // reuses that same config.
        this.config = new AdConfig(new AdRequestFactory(str));
        this.a = new SignalCollector(config);
    }

    @Override
    public void e(final Context context, final AdUnitConfig adUnitConfig, final i_2 listener) {
        final RewardedAdAdapter ad = new RewardedAdAdapter(context, config.getQueryInfo(adUnitConfig.getPlacementId()), adUnitConfig, d, listener);

        l_2.a(new Runnable() {

            @Override
            public void run() {
                ad.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        // The loader is stored under its placement id only from onAdLoaded, so a
                        // load that never succeeds adds no entry here.
                        ScarAdapter.this.b.put(adUnitConfig.getPlacementId(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void d(final Context context, final AdUnitConfig adUnitConfig, final h_2 listener) {
        final InterstitialAdAdapter ad = new InterstitialAdAdapter(context, config.getQueryInfo(adUnitConfig.getPlacementId()), adUnitConfig, d, listener);
        
        l_2.a(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                       // This follows the rewarded path, so the loader is registered by placement
                       // id only after a successful load.
                       ScarAdapter.this.b.put(adUnitConfig.getPlacementId(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void f(Context context, RelativeLayout relativeLayout, AdUnitConfig adUnitConfig, int i, int i2, com.unity3d.scar.adapter.common.g_2 listener) {
        final BannerAdAdapter ad = new BannerAdAdapter(context, this.config.getQueryInfo(adUnitConfig.getPlacementId()), relativeLayout, adUnitConfig, i, i2, this.d, listener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // Banners pass no load callback, so this method never stores them by placement id.
                ad.load(null);
            }
        });
    }
}
