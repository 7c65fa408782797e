/*
 * Adapts the ads SDK's query-info generation callback to a QueryInfoListener. Success is reported
 * with the stored ad unit ID, the query string and the full QueryInfo, while failure passes on
 * only the error text, without the ID.
 */
package app.query;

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
    public void onSuccess(QueryInfo queryInfo) {
        listener.onSuccess(adUnitId, queryInfo.getQuery(), queryInfo);
    }
}
