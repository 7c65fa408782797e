package collector;

import android.content.Context;

import com.google.android.gms.ads.query.QueryInfo;

import adapter.AdListener;
import adapter.AdapterMetadata;
import ads.AdLoadListener;
import app.ads.QueryInfoListener;
import app.ads3.QueryInfoForwarder;
import config.AdConfig;

/**
 * Generates the query info of each placement and keeps it in the shared AdConfig, where the
 * loaders find it.
 */
public class SignalCollector implements AdapterMetadata {
    private final AdConfig config;

    public SignalCollector(AdConfig config) {
        this.config = config;
    }

    /**
     * Query info needs no set-up of its own: it is generated per placement by loadAd.
     */
    @Override
    public void initialize(Context context, boolean initOnlyIfNeeded, AdListener listener) {
        listener.onSuccess();
    }

    @Override
    public void loadAd(Context context, String placementId, final AdLoadListener adLoadListener, AdListener adCallbackRouter) {
        QueryInfo.generate(context, config.getRequestFactory().build(), new QueryInfoForwarder(placementId, new QueryInfoListener() {
            @Override
            public void onSuccess(String adUnitId, String query, QueryInfo queryInfo) {
                config.putQueryInfo(adUnitId, queryInfo);
                adLoadListener.onAdLoaded(query);
            }

            @Override
            public void onFailure(String error) {
                adLoadListener.onAdFailedToLoad(error);
            }
        }));
    }
}
