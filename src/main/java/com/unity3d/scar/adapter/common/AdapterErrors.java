package com.unity3d.scar.adapter.common;

import app.adapter.AdUnitConfig;

/**
 * Builds the adapter's errors.
 */
public class AdapterErrors {

    /**
     * An ad was asked to show before it loaded.
     */
    public static AdapterError adNotLoaded(AdUnitConfig config) {
        return new AdapterError(config.getPlacementId(), null,
                "Cannot show ad that is not loaded for placement " + config.getPlacementId());
    }

    /**
     * An ad was asked to load before its query info was collected.
     */
    public static AdapterError missingQueryInfo(AdUnitConfig config) {
        return new AdapterError(config.getPlacementId(), null,
                "Missing query info for ad " + config.getPlacementId());
    }

    public static AdapterError create(String placementId, String auctionId, String message) {
        return new AdapterError(placementId, auctionId, message);
    }
}
