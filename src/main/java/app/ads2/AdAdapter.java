/*
 * Builds a query-info-backed ad request and hands it to a subclass loader. load wraps the stored
 * QueryInfo and the config's ad string in an AdInfo, registers the caller's callback on the
 * subclass-made handler, then calls doLoad. With no QueryInfo it reports missingQueryInfo to the
 * error handler and loads nothing. The ad stored through setAd is what subclass show methods read.
 */
package app.ads2;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.AdInfo;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.AdapterErrors;
import com.unity3d.scar.adapter.common.ErrorHandler;

import app.adapter.AdLoadCallback;
import app.adapter.AdUnitConfig;

public abstract class AdAdapter<T> {
    protected Context context;

    protected AdUnitConfig config;

    protected QueryInfo queryInfo;

    protected ErrorHandler errorHandler;

    protected T ad;

    /**
     * Assigned by each subclass constructor; load dereferences it whenever a non-null callback is
     * given.
     */
    protected AdHandler handler;

    public AdAdapter(
            Context context, AdUnitConfig config, QueryInfo queryInfo, ErrorHandler errorHandler) {
        this.context = context;
        this.config = config;
        this.queryInfo = queryInfo;
        this.errorHandler = errorHandler;
    }

    public void load(AdLoadCallback callback) {
        if (queryInfo != null) {
            AdInfo adInfo = new AdInfo(queryInfo, config.getAdString());
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .setAdInfo(adInfo)
                            .build();

            if (callback != null) {
                handler.setLoadCallback(callback);
            }

            doLoad(adRequest, callback);

        } else {
            errorHandler.handleError(AdapterErrors.missingQueryInfo(config));
        }
    }

    public void setAd(T ad) {
        this.ad = ad;
    }

    protected abstract void doLoad(AdRequest adRequest, AdLoadCallback callback);

}
