package com.unity3d.scar.adapter.common;

import app.adapter.AdUnitConfig;

/**
 * Builds the adapter's errors.
 */
public class b_2 {

    /**
     * An ad was asked to show before it loaded.
     */
    public static m_2 a(AdUnitConfig config) {
        return new m_2(config.getPlacementId(), null,
                "Cannot show ad that is not loaded for placement " + config.getPlacementId());
    }

    /**
     * An ad was asked to load before its query info was collected.
     */
    public static m_2 g(AdUnitConfig config) {
        return new m_2(config.getPlacementId(), null,
                "Missing query info for ad " + config.getPlacementId());
    }

    public static m_2 f(String placementId, String auctionId, String message) {
        return new m_2(placementId, auctionId, message);
    }
}
