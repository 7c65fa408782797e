// Stand-in for the ironSource mediation SDK's ImpressionDataListener (not served here): told of each impression.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
