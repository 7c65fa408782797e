package app.ads;

import com.google.android.gms.ads.query.QueryInfo;

/**
 * Told when query info for an ad unit has been generated, or why it could not be.
 */
public interface QueryInfoListener {
    void onSuccess(String adUnitId, String query, QueryInfo queryInfo);

    void onFailure(String error);
}
