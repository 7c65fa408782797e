package adapter;

import android.content.Context;

import ads.AdLoadListener;

/**
 * The adapter's signal side: set up, and collect what a placement needs before its ad loads.
 */
public interface AdapterMetadata {
    void initialize(Context context, boolean initOnlyIfNeeded, AdListener listener);

    void loadAd(Context context, String placementId, AdLoadListener adLoadListener, AdListener adCallbackRouter);
}
