/*
 * Adapts Google Mobile Ads interstitial load callbacks: the callback from getLoadCallback stores a
 * loaded ad in the adapter, then tells the current load callback, if one is set, and the event
 * listener. A failure reaches only the event listener, as error code and message.
 */
package app.ads2;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.scar.adapter.common.InterstitialAdEventListener;

/**
 * Hands a loaded interstitial to its adapter and reports the load or failure to its listener.
 */
public class InterstitialAdListener extends AdHandler {
    private final InterstitialAdEventListener listener;
    private final InterstitialAdAdapter adapter;

    private final InterstitialAdLoadCallback loadCallbackImpl = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            // Stored first, so the adapter already holds the ad when either listener hears of the
            // load.
            adapter.setAd(interstitialAd);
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

    public InterstitialAdListener(InterstitialAdEventListener listener, InterstitialAdAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    public InterstitialAdLoadCallback getLoadCallback() {
        return loadCallbackImpl;
    }
}
