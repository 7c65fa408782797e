/*
 * Forwards app events to Firebase Analytics, AppsFlyer and the Facebook app events logger through
 * one shared instance. A purchase whose order ID is already in the stored PayEvent list is
 * dropped. Otherwise each platform gets the amount scaled by its own percentage, and a platform
 * whose share rounds to zero is skipped. Outside sandbox mode a purchase also adds to a stored
 * lifetime total, which fires milestone events as configured thresholds are crossed. Every logging
 * method except logTutorialCompletion dereferences the static firebaseAnalytics field directly, so
 * it must be assigned first.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.Logger;
import app.util.MfStorage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import app.model.AppConfig;
import app.model.GlobalConfig;
import app.net.SdkConfig;

public class EventTracker {
    private static EventTracker instance = new EventTracker();

    public static FirebaseAnalytics firebaseAnalytics;

    public static EventTracker getInstance() {
        return instance;
    }

    /**
     * Keeps the running total as a decimal string so BigDecimal sums carry no binary rounding.
     * With no configured thresholds, nothing is added. The old and new totals then decide which
     * thresholds fire.
     */
    private void trackLtv(Context context, double price) {
        if (GlobalConfig.prices == null) {
            Logger.e("purchase_sev", "No LTV threshold");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("mf_iap_ltv_chase", Context.MODE_PRIVATE);
        BigDecimal currentPrice = BigDecimal.valueOf(price);
        BigDecimal oldValue = new BigDecimal(preferences.getString("mf_iap_ltv_value", "0.0"));
        BigDecimal newValue = oldValue.add(currentPrice);
        preferences.edit().putString("mf_iap_ltv_value", newValue.toString()).apply();
        logLtvThresholds(context, oldValue, newValue, currentPrice);
    }

    /**
     * Zero thresholds are skipped. For each threshold at or below the new total, the event carries
     * the whole new total when this purchase crossed it, and only this purchase otherwise. With
     * threshold 10, old total 8 and price 5, it carries 13. A later price of 4 on a total of 13
     * carries 4.
     */
    private void logLtvThresholds(Context context, BigDecimal oldValue, BigDecimal newValue, BigDecimal price) {
        for (int i = 0; i < GlobalConfig.prices.length; i++) {
            if (GlobalConfig.prices[i] != 0) {
                BigDecimal threshold = BigDecimal.valueOf(GlobalConfig.prices[i]);
                if (newValue.compareTo(threshold) >= 0) {
                    Bundle params = new Bundle();
                    params.putString("currency", GlobalConfig.moneyCode);
                    if (oldValue.compareTo(threshold) < 0) {
                        params.putDouble("value", newValue.doubleValue());
                    } else {
                        params.putDouble("value", price.doubleValue());
                    }
                    // Firebase uses the integer part, while AppsFlyer uses the decimal's text, so
                    // a threshold of 10.0 becomes purchase_sev_10 and purchase_sev_10.0
                    // respectively.
                    firebaseAnalytics.logEvent("purchase_sev_" + threshold.intValue(), params);
                    AppsFlyerLib.getInstance().logEvent(context, "purchase_sev_" + threshold, null);
                    if (i + 1 < GlobalConfig.prices.length && oldValue.compareTo(BigDecimal.valueOf(GlobalConfig.prices[i + 1])) > 0)
                        break;
                }
            }
        }
    }

    public void logEvent(Context context, String event) {
        // A null context or event name is silently ignored.
        if (context == null || event == null) return;
        AppEventsLogger.newLogger(context, SdkConfig.extraInfo)
                .logEvent(event);
        AppsFlyerLib.getInstance().logEvent(context, event, null);
        firebaseAnalytics.logEvent(event, null);
    }

    public void logEventWithParams(Context context, String event, Bundle params) {
        if (context == null || event == null) return;
        // AppsFlyer takes a map, so the Bundle's entries are copied into one. Null params pass
        // null to every platform.
        Map<String, Object> afParams = params != null ?
                new HashMap<String, Object>() {{
                    for (String key : params.keySet()) {
                        put(key, params.get(key));
                    }
                }} : null;

        AppsFlyerLib.getInstance().logEvent(context, event, afParams);
        AppEventsLogger.newLogger(context, SdkConfig.extraInfo).logEvent(event, params);
        firebaseAnalytics.logEvent(event, params);
    }

    /**
     * Does nothing unless SdkConfig.xtjEnabled is set.
     */
    public synchronized void logLogin(Context context) {
        if (!SdkConfig.xtjEnabled) return;

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("AP_LOGIN", "af_login");
        eventValue.put("af_customer_user_id", "");
        AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValue);

        // Unlike the other Facebook calls here, this logger is created without
        // SdkConfig.extraInfo.
        AppEventsLogger.newLogger(context).logEvent("Login");

        firebaseAnalytics.logEvent("login", null);
    }

    public synchronized void logPurchase(Context context, String orderID, double money) {

        // A zero amount sends nothing and is not recorded as a seen order.
        if (!SdkConfig.xtjEnabled || money == 0) return;

        // Dedupes by order ID: a repeat returns at once, otherwise the ID is appended and saved
        // before anything is sent. Being synchronized stops two calls on this instance from both
        // passing the check for one order.
        ArrayList<String> orders = (ArrayList<String>) MfStorage.getInstance(context).get("PayEvent");
        if (orders != null && orders.contains(orderID)) {
            return;
        } else if (orders != null && !orders.contains(orderID)) {
            orders.add(orderID);
            MfStorage.getInstance(context).put("PayEvent", orders);
        } else {
            ArrayList<String> newOrders = new SerializableArrayList<String>();
            newOrders.add(orderID);
            MfStorage.getInstance(context).put("PayEvent", newOrders);
        }

        // Each share is money times the percentage over 100, rounded half up to cents. For
        // example, 9.99 at 70 percent is 6.993, stored as 6.99. Dividing by 100 always terminates,
        // so the unbounded divide cannot throw.
        BigDecimal facebookRevenue = new BigDecimal(String.valueOf(money))
                .multiply(new BigDecimal(GlobalConfig.facebookPercent))
                .divide(new BigDecimal("100"))
                .setScale(2, RoundingMode.HALF_UP);

        double appsflyerRevenue = new BigDecimal(String.valueOf(money))
                .multiply(new BigDecimal(GlobalConfig.appsflyerPercent))
                .divide(new BigDecimal("100"))
                .setScale(2, RoundingMode.HALF_UP).doubleValue();

        double firebaseRevenue = new BigDecimal(String.valueOf(money))
                .multiply(new BigDecimal(GlobalConfig.firebasePercent))
                .divide(new BigDecimal("100"))
                .setScale(2, RoundingMode.HALF_UP).doubleValue();

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", appsflyerRevenue);
        eventValue.put("af_content_type", "category_a");
        eventValue.put("af_content_id", "product_id");
        eventValue.put("af_currency", GlobalConfig.moneyCode);

        Bundle params = new Bundle();
        params.putDouble("value", firebaseRevenue);
        params.putString("currency", GlobalConfig.moneyCode);

        // When a stored config's sandbox version equals the running app version, only SandboxPay
        // events go out and the lifetime total stays unchanged. With no stored config, the
        // purchase counts as real.
        AppConfig appConfig = (AppConfig) MfStorage.getInstance(context).get("mf_config");
        if (appConfig == null || !appConfig.getSandbox_version().equals(SdkConfig.appVersion)) {

            if (appsflyerRevenue != 0) {
                AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);
            }

            if (facebookRevenue.doubleValue() != 0) {
                AppEventsLogger.newLogger(context, SdkConfig.extraInfo)
                        .logPurchase(BigDecimal.valueOf(facebookRevenue.doubleValue()), Currency.getInstance(GlobalConfig.moneyCode));
            }

            // Firebase gets the same params under four event names.
            if (firebaseRevenue != 0) {
                firebaseAnalytics.logEvent("pay", params);
                firebaseAnalytics.logEvent("goumai1", params);
                firebaseAnalytics.logEvent("goumai2", params);
                firebaseAnalytics.logEvent("goumai3", params);
            }
            // The lifetime total grows by the full amount, not by any platform's share.
            trackLtv(context, money);
            return;
        }

        AppEventsLogger.newLogger(context, SdkConfig.extraInfo)
                .logEvent("SandboxPay", facebookRevenue.doubleValue());
        AppsFlyerLib.getInstance().logEvent(context, "SandboxPay", eventValue);
        firebaseAnalytics.logEvent("SandboxPay", params);
    }

    /**
     * 注册
     */
    public synchronized void logRegistration(Context context) {

        // Gated by the same flag as login and purchase.
        if (!SdkConfig.xtjEnabled) return;

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_registration_method", "all");
        eventValue.put("af_customer_user_id", "");
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", eventValue);

        AppEventsLogger.newLogger(context, SdkConfig.extraInfo)
                .logEvent("fb_mobile_complete_registration");

        firebaseAnalytics.logEvent("sign_up", null);
    }

    /**
     * Not gated by SdkConfig.xtjEnabled, and not sent to Firebase.
     */
    public synchronized void logTutorialCompletion(Context context) {
        AppEventsLogger.newLogger(context, SdkConfig.extraInfo)
                .logEvent("fb_mobile_tutorial_completion");
        AppsFlyerLib.getInstance().logEvent(context, "af_tutorial_completion", null);
    }
}
