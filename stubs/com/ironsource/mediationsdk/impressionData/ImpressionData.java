// Stand-in for the ironSource mediation SDK's ImpressionData (not served here): what one ad impression earned.
package com.ironsource.mediationsdk.impressionData;

/**
 * Holds only the five values passed to its constructor and hands them back unchanged, unlike the
 * ironSource class, which also offers further impression fields such as getCountry and
 * getInstanceName.
 */
public class ImpressionData {
    private final String adUnit;
    private final String adNetwork;
    private final Double revenue;
    private final Double lifetimeRevenue;
    private final String precision;

    public ImpressionData(String adUnit, String adNetwork, Double revenue, Double lifetimeRevenue, String precision) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
        this.lifetimeRevenue = lifetimeRevenue;
        this.precision = precision;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public Double getRevenue() {
        return revenue;
    }

    public Double getLifetimeRevenue() {
        return lifetimeRevenue;
    }

    public String getPrecision() {
        return precision;
    }
}
