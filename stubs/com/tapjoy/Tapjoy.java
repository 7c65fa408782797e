// Stand-in for the Tapjoy SDK (not served here): connect and placements answer on the main looper; a non-empty SDK key connects.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    private static final String TAG = "Tapjoy";
    public static final int ERROR_CODE_INVALID_KEY = 1;

    static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean debugEnabled;
    private static volatile boolean connected;
    private static int startedActivities;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Unlike the Tapjoy SDK, which checks the key with its servers and reads connectFlags, this
     * stub ignores context and connectFlags and connects on any non-empty key without network
     * access.
     */
    public static void connect(Context context, final String sdkKey, Hashtable<String, Object> connectFlags, final TJConnectListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(sdkKey)) {
                    listener.onConnectFailure(ERROR_CODE_INVALID_KEY, "Invalid SDK key");
                    return;
                }
                connected = true;
                if (debugEnabled) {
                    Log.d(TAG, "connected");
                }
                listener.onConnectSuccess();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void onActivityStart(Activity activity) {
        startedActivities++;
        if (debugEnabled) {
            Log.d(TAG, "session activities: " + startedActivities);
        }
    }

    public static void onActivityStop(Activity activity) {
        startedActivities--;
        if (debugEnabled) {
            Log.d(TAG, "session activities: " + startedActivities);
        }
    }
}
