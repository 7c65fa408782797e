/*
 * Thin wrappers over android.util.Log at verbose, debug, info and error level. Each one checks
 * SdkConfig.logEnabled on every call, so changing the flag takes effect at once.
 */
package app.util;

import android.util.Log;

import app.net.SdkConfig;

/**
 * The SDK's log: each call goes to android.util.Log, and none does while SdkConfig.logEnabled is false.
 */
public class Logger {

    public static void log(String tag, String message) {
        if (SdkConfig.logEnabled) {
            // String.valueOf turns a null message into the text null.
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        if (SdkConfig.logEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, String message) {
        if (SdkConfig.logEnabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        if (SdkConfig.logEnabled) {
            Log.e(tag, String.valueOf(message));
        }
    }

    /**
     * Short alias of error.
     */
    public static void e(String tag, String message) {
        error(tag, message);
    }
}
