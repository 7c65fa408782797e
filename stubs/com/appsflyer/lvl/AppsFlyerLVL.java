// Stand-in for AppsFlyer's optional licence-verification add-on (not served here; the real AppsFlyer SDK
// refers to it and cannot be loaded on a JVM without it): no licensing service answers here, so a check fails.
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new IllegalStateException("No licensing service"));
    }
}
