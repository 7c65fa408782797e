/*
 * Adapts Google Mobile Ads banner callbacks to a BannerAdEventListener: the SDK calls the
 * AdListener returned by getAdListener, and each load first reaches the current load callback, if
 * one is set, and then the event listener.
 */
package app.ads2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.scar.adapter.common.BannerAdEventListener;

/**
 * Reports a banner's load and failure to its listener.
 */
public class BannerAdListener extends AdHandler {
    private final BannerAdEventListener listener;
    private final BannerAdAdapter adapter;

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            if (loadCallback != null) {
                loadCallback.onAdLoaded();
            }
            listener.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // Failures go only to the event listener, as the error's code and message; the load
            // callback is not told.
            listener.onAdFailedToLoad(error.getCode(), error.getMessage());
        }
    };

    public BannerAdListener(BannerAdEventListener listener, BannerAdAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    public AdListener getAdListener() {
        return adListener;
    }
}
