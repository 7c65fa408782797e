/*
 * Turns each ironSource impression into analytics events. Every impression is logged to Firebase
 * as ad_impression. Revenue is summed in SharedPreferences until it reaches a threshold read from
 * the app's manifest meta-data. A stored impression counter triggers one-off milestone events. The
 * running sum and the counter share the ad_impression preferences file, so their progress carries
 * across calls and app restarts.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.impressionData.ImpressionData;

import java.math.BigDecimal;

public class AdRevenueReporter {
    /**
     * Replaced by the manifest value on every impression that has one, before any comparison uses
     * it.
     */
    private static double highRevenueThreshold = 0.01;

    /**
     * Returns an empty string when the package lookup fails and null when the key is absent.
     */
    private static String readMetaDataString(Activity activity, String key) {
        try {
            // Bundle.getString yields null when the key is missing, which the caller treats as
            // having no threshold configured.
            return activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AdRevenueEvent", e.toString(), e);
            return "";
        }
    }

    /**
     * Checks run in order: Firebase is initialized, the impression is present, and both revenue
     * values are non-null. Any failed check logs and returns without touching preferences. The
     * context is cast to Activity for the meta-data lookup, so it must be an Activity.
     */
    public static void reportAdRevenue(Context context, ImpressionData impressionData) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            Log.e("AdRevenueEvent", "Firebase must initialize first.");
        } else if (impressionData == null) {
            Log.e("AdRevenueEvent", "impressionData ====> null");
        } else if (impressionData.getRevenue() == null || impressionData.getLifetimeRevenue() == null) {
            Log.e("AdRevenueEvent", "Revenue ====> null");
        } else {
            // Both the revenue cache and the counter live in this file and survive restarts.
            SharedPreferences sharedPreferences = context.getSharedPreferences("ad_impression", Context.MODE_PRIVATE);
            Bundle bundle = new Bundle();
            bundle.putString("ad_platform", "ironSource");
            bundle.putString("ad_source", impressionData.getAdNetwork());
            bundle.putString("ad_format", impressionData.getAdUnit());
            bundle.putString("ad_unit_name", impressionData.getAdUnit());
            bundle.putDouble("value", impressionData.getRevenue());
            bundle.putString("precisionType", impressionData.getPrecision());
            bundle.putString("currency", "USD");
            FirebaseAnalytics.getInstance(context).logEvent("ad_impression", bundle);
            // Threshold tracking runs only when the manifest defines high_revenue_threshold;
            // otherwise the cached sum is left as is and only the counter below advances.
            if (readMetaDataString((Activity) context, "high_revenue_threshold") != null) {
                highRevenueThreshold = Double.parseDouble(readMetaDataString((Activity) context, "high_revenue_threshold"));
                Log.d("AdRevenueEvent", "HighRevenueThreshold:" + highRevenueThreshold);
                // 累计收入达到阈值时上报并清零，否则继续累计
                BigDecimal cachedTroas = new BigDecimal(sharedPreferences.getString("TaichiTroasCache", "0.0"));
                // Summing through BigDecimal keeps the stored string exact; for example, a cached
                // 0.004 plus revenue of 0.007 gives 0.011.
                double newTroas = BigDecimal.valueOf(impressionData.getRevenue().doubleValue()).add(cachedTroas).doubleValue();
                // With a threshold of 0.01, a sum of 0.011 sends Total_Ads_Revenue_001 to Firebase
                // with value 0.011 and to AppsFlyer without parameters, then resets the cache. A
                // sum of 0.009 would instead be stored for the next impression.
                if (newTroas >= highRevenueThreshold) {
                    Bundle totalParams = new Bundle();
                    totalParams.putDouble("value", newTroas);
                    totalParams.putString("currency", "USD");
                    FirebaseAnalytics.getInstance(context).logEvent("Total_Ads_Revenue_001", totalParams);
                    AppsFlyerLib.getInstance().logEvent(context, "Total_Ads_Revenue_001", null);
                    sharedPreferences.edit().putString("TaichiTroasCache", "0.0").apply();
                } else {
                    sharedPreferences.edit().putString("TaichiTroasCache", String.valueOf(newTroas)).apply();
                }
            }
            // The counter is read, incremented and written back on each impression. Milestones use
            // equality, so each fires only on the impression that brings the count to exactly 30,
            // 50, 100 or 150.
            int adRevenueCount = sharedPreferences.getInt("adRevenueCount", 0);
            sharedPreferences.edit().putInt("adRevenueCount", adRevenueCount + 1).apply();
            int newCount = adRevenueCount + 1;
            if (newCount == 30) {
                FirebaseAnalytics.getInstance(context).logEvent("ad_reward30", null);
                AppsFlyerLib.getInstance().logEvent(context, "ad_reward30", null);
            } else if (newCount == 50) {
                FirebaseAnalytics.getInstance(context).logEvent("ad_reward50", null);
                AppsFlyerLib.getInstance().logEvent(context, "ad_reward50", null);
            } else if (newCount == 100) {
                FirebaseAnalytics.getInstance(context).logEvent("ad_reward100", null);
                AppsFlyerLib.getInstance().logEvent(context, "ad_reward100", null);
            } else if (newCount == 150) {
                FirebaseAnalytics.getInstance(context).logEvent("ad_reward150", null);
                AppsFlyerLib.getInstance().logEvent(context, "ad_reward150", null);
            }
        }
    }
}
