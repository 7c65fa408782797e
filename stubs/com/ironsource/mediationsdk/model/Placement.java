// Stand-in for the ironSource mediation SDK's Placement (not served here): the placement a reward is granted under.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
