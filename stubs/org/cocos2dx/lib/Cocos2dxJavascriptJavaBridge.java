// Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge (not served here): with no script engine
// here, each script the game would evaluate is written to the log under the tag "Cocos2dxJavascriptJavaBridge".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
