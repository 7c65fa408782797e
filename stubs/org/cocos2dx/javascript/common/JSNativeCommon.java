// Stand-in for the game project's JSNativeCommon (not served here): the native side's common glue, which keeps
// the game activity; its calls are written to the log under the tag "JSNativeCommon".
package org.cocos2dx.javascript.common;

import android.app.Activity;
import android.util.Log;

public class JSNativeCommon {
    private static final String TAG = "JSNativeCommon";
    private static Activity activity;

    public static void init(Activity activity) {
        JSNativeCommon.activity = activity;
        Log.d(TAG, "init " + activity.getClass().getSimpleName());
    }

    public static void SDKInit() {
        Log.d(TAG, "SDKInit");
    }
}
