package app.util;

import android.content.Context;

import app.model.OrderCache;

/**
 * Keeps the pending Google Play orders, each under its own key, in a file of their own so they
 * outlive the process until the purchase is consumed.
 */
public class OrderStorage {

    private static MfStorage store(Context context) {
        return new MfStorage(context, "mf_orders");
    }

    public static OrderCache load(Context context, String key) {
        return (OrderCache) store(context).get(key);
    }

    public static void save(Context context, String key, OrderCache order) {
        store(context).put(key, order);
    }

    public static void remove(Context context, String key) {
        store(context).remove(key);
    }
}
