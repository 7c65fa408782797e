/*
 * Adapts the ads SDK's query-info generation callback to the app's QueryInfoListener. Failures are
 * passed through unchanged. On success, the ad unit id given at construction is added to the
 * forwarded call.
 */
package app.ads3;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import app.ads.QueryInfoListener;

public class QueryInfoForwarder extends QueryInfoGenerationCallback {

    private String adUnitId;
    private QueryInfoListener listener;

    public QueryInfoForwarder(String adUnitId, QueryInfoListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @Override
    public void onFailure(String error) {
        listener.onFailure(error);
    }

    @Override
    public void onSuccess(QueryInfo info) {
        // The query string is pulled out of info and sent alongside the full QueryInfo object.
        listener.onSuccess(adUnitId, info.getQuery(), info);
    }
}
