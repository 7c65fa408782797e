package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base adapter that delegates initialization and loading to {@link adapter.AdapterMetadata}.
 * Loaded ads are stored by placement at {@link #b} and shown on request.
 */
public abstract class k_2 implements f_2 {

    protected adapter.AdapterMetadata a;
    /**
     * Loaded ads, keyed by placement id.
     */
    protected Map<String, ads.AdShowable> b = new ConcurrentHashMap<>();
    /**
     * The ad most recently requested to be shown.
     */
    protected ads.AdShowable c;
    protected d_2<m_2> d;

    public k_2(d_2<m_2> errorHandler) {
        this.d = errorHandler;
    }

    @Override
    public void a(final Context context, boolean initOnlyIfNeeded, final adapter.AdListener initListener) {
        a.initialize(context, initOnlyIfNeeded, initListener);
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
    public void b(Context context, String placementId, ads.AdLoadListener adLoadListener, adapter.AdListener adCallbackRouter) {
        a.loadAd(context, placementId, adLoadListener, adCallbackRouter);
    }

    @Override
    public void c(final Activity activity, String auctionId, String placementId) {
        final ads.AdShowable ad = b.get(placementId);
        if (ad == null) {
            d.handleError(b_2.f(placementId, auctionId, "Could not find ad for placement '" + placementId + "'."));
        } else {
            c = ad;
            l_2.a(new Runnable() {
                @Override
                public void run() {
                    ad.show(activity);
                }
            });
        }
    }
}
