package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base adapter that delegates initialization and loading to {@link adapter.AdapterMetadata}.
 * Loaded ads are stored by placement at {@link #loadedAds} and shown on request.
 */
public abstract class ScarAdapterBase implements IScarAdapter {

    protected adapter.AdapterMetadata adapterMetadata;
    /**
     * Loaded ads, keyed by placement id.
     */
    protected Map<String, ads.AdShowable> loadedAds = new ConcurrentHashMap<>();
    /**
     * The ad most recently requested to be shown.
     */
    protected ads.AdShowable shownAd;
    protected ErrorHandler<AdapterError> errorHandler;

    public ScarAdapterBase(ErrorHandler<AdapterError> errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void initialize(final Context context, boolean initOnlyIfNeeded, final adapter.AdListener initListener) {
        adapterMetadata.initialize(context, initOnlyIfNeeded, initListener);
    }

    /**
     * Delegates load to the adapter meta interface.
     *
     * @param context          to load with
     * @param placementId      to load with
     * @param adLoadListener   to notify when loaded
     * @param adCallbackRouter to forward future events (when showing ad) to
     */
    @Override
    public void collectSignals(Context context, String placementId, ads.AdLoadListener adLoadListener, adapter.AdListener adCallbackRouter) {
        adapterMetadata.loadAd(context, placementId, adLoadListener, adCallbackRouter);
    }

    @Override
    public void show(final Activity activity, String auctionId, String placementId) {
        final ads.AdShowable ad = loadedAds.get(placementId);
        if (ad == null) {
            errorHandler.handleError(AdapterErrors.create(placementId, auctionId, "Could not find ad for placement '" + placementId + "'."));
        } else {
            shownAd = ad;
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    ad.show(activity);
                }
            });
        }
    }
}
