/*
 * Adapts the Google Mobile Ads query info generation callback to a QueryInfoListener, passing
 * failures through and adding the stored appId to each success.
 */
package app.query2;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import app.ads.QueryInfoListener;

public class QueryInfoCallback extends QueryInfoGenerationCallback {

    private String appId;

    private QueryInfoListener callback;

    public QueryInfoCallback(String appId, QueryInfoListener callback) {
        this.appId = appId;
        this.callback = callback;
    }

    @Override
    public void onFailure(String error) {
        this.callback.onFailure(error);
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        // Gives the listener both the query string and the full QueryInfo, so it can use either.
        this.callback.onSuccess(appId, queryInfo.getQuery(), queryInfo);
    }
}
