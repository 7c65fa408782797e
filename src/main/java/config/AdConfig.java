/*
 * Shares one AdRequestFactory and a map of QueryInfo by placement id, so query info stored with
 * putQueryInfo can later be read back with getQueryInfo.
 */
package config;

import com.google.android.gms.ads.query.QueryInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import requests.AdRequestFactory;

/**
 * What the adapter's parts share: the request factory and the query info collected per placement.
 */
public class AdConfig {
    private final AdRequestFactory requestFactory;
    /**
     * A concurrent map lets puts and gets come from different threads; it rejects null keys and
     * values.
     */
    private final Map<String, QueryInfo> queryInfos = new ConcurrentHashMap<>();

    public AdConfig(AdRequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    public AdRequestFactory getRequestFactory() {
        return requestFactory;
    }

    public QueryInfo getQueryInfo(String placementId) {
        // Null for a placement never stored.
        return queryInfos.get(placementId);
    }

    public void putQueryInfo(String placementId, QueryInfo queryInfo) {
        queryInfos.put(placementId, queryInfo);
    }
}
