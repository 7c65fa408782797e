// Stand-in for the Facebook SDK's AppEventsLogger (not served here): writes each app event to the log under the
// tag "AppEventsLogger", with the app id it is logged for.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId == null || applicationId.isEmpty() ? context.getPackageName() : applicationId);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, applicationId + " " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, applicationId + " " + eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, applicationId + " " + eventName + " " + valueToSum);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, applicationId + " purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
