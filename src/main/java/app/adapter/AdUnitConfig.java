package app.adapter;

/**
 * One ad to load: the placement it is shown under, the network's ad unit, and the ad string
 * won for it.
 */
public class AdUnitConfig {
    private final String placementId;
    private final String adUnitId;
    private final String adString;

    public AdUnitConfig(String placementId, String adUnitId, String adString) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.adString = adString;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdString() {
        return adString;
    }
}
