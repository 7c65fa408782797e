// Stand-in for the ironSource mediation SDK's IntegrationHelper (not served here): logs whether the app may reach the network.
package com.ironsource.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        if (activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            Log.i("IntegrationHelper", "Permission INTERNET - VERIFIED");
        } else {
            Log.e("IntegrationHelper", "Permission INTERNET - MISSING");
        }
    }
}
