package net;

import android.util.Log;

import app.util.Logger;

/**
 * Logs errors of the network, cache and download code.
 */
public class NetLogger {

    private static final String TAG = "Net";

    public static void error(Throwable error) {
        Logger.error(TAG, Log.getStackTraceString(error));
    }
}
