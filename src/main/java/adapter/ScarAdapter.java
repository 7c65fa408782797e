/*
 * Loads rewarded, interstitial and banner ads for a placement. Each load builds a type-specific ad
 * adapter from query info taken from the shared AdConfig, then runs that adapter's load on the
 * main thread through MainThread.post. Rewarded and interstitial ads are recorded in the inherited
 * loadedAds under their placement id once their load callback fires. Banners are loaded with no
 * callback and are not recorded here. The constructor has to run first, because it creates the
 * config that every load reads.
 */
package adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import app.ads2.BannerAdAdapter;
import app.ads2.InterstitialAdAdapter;
import app.ads2.RewardedAdAdapter;

import app.adapter.AdLoadCallback;
import app.adapter.AdUnitConfig;

import collector.SignalCollector;

import com.unity3d.scar.adapter.common.AdapterError;
import com.unity3d.scar.adapter.common.BannerAdEventListener;
import com.unity3d.scar.adapter.common.ErrorHandler;
import com.unity3d.scar.adapter.common.InterstitialAdEventListener;
import com.unity3d.scar.adapter.common.MainThread;
import com.unity3d.scar.adapter.common.RewardedAdEventListener;
import com.unity3d.scar.adapter.common.ScarAdapterBase;

import config.AdConfig;

import requests.AdRequestFactory;

public class ScarAdapter extends ScarAdapterBase {
    private AdConfig config;

    public ScarAdapter(ErrorHandler<AdapterError> errorHandler, String version) {
        super(errorHandler);
        // The AdConfig wraps a request factory built from the version, and the SignalCollector below
        // reuses that same config.
        this.config = new AdConfig(new AdRequestFactory(version));
        this.adapterMetadata = new SignalCollector(config);
    }

    @Override
    public void loadRewardedAd(final Context context, final AdUnitConfig adUnitConfig, final RewardedAdEventListener listener) {
        // The query info is looked up on the calling thread before the post; only ad.load runs on
        // the main thread.
        final RewardedAdAdapter ad = new RewardedAdAdapter(context, config.getQueryInfo(adUnitConfig.getPlacementId()), adUnitConfig, errorHandler, listener);

        MainThread.post(new Runnable() {

            @Override
            public void run() {
                ad.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        // Runs only when the adapter reports a completed load, so an ad enters
                        // loadedAds under its placement id only after it has loaded.
                        ScarAdapter.this.loadedAds.put(adUnitConfig.getPlacementId(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void loadInterstitialAd(final Context context, final AdUnitConfig adUnitConfig, final InterstitialAdEventListener listener) {
        final InterstitialAdAdapter ad = new InterstitialAdAdapter(context, config.getQueryInfo(adUnitConfig.getPlacementId()), adUnitConfig, errorHandler, listener);
        
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                       ScarAdapter.this.loadedAds.put(adUnitConfig.getPlacementId(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void loadBannerAd(Context context, RelativeLayout relativeLayout, AdUnitConfig adUnitConfig, int width, int height, BannerAdEventListener listener) {
        final BannerAdAdapter ad = new BannerAdAdapter(context, this.config.getQueryInfo(adUnitConfig.getPlacementId()), relativeLayout, adUnitConfig, width, height, this.errorHandler, listener);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // A null callback means there is no onAdLoaded step, so banner ads never reach
                // loadedAds through this method.
                ad.load(null);
            }
        });
    }
}
