package com.unity3d.scar.adapter.common;

/**
 * An adapter error: the placement (and auction, when known) it concerns and what went wrong.
 */
public class AdapterError {
    private final String placementId;
    private final String auctionId;
    private final String message;

    public AdapterError(String placementId, String auctionId, String message) {
        this.placementId = placementId;
        this.auctionId = auctionId;
        this.message = message;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getMessage() {
        return message;
    }
}
