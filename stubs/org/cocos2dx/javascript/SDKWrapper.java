// Stand-in for the Cocos2d-x project template's SDKWrapper (not served here): takes the activity's lifecycle
// calls for the game's plugged-in SDKs. None is plugged in here, so each call is written to the log under the
// tag "SDKWrapper".
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SDKWrapper {
    private static final String TAG = "SDKWrapper";
    private static SDKWrapper instance;

    private Context context;
    private Cocos2dxGLSurfaceView glSurfaceView;

    public static synchronized SDKWrapper getInstance() {
        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    /**
     * The Cocos2d-x template's init reads the list of SDK classes from the project's config and
     * passes the context to each; this stub only stores the context.
     */
    public void init(Context context) {
        this.context = context;
        Log.d(TAG, "init");
    }

    public void setGLSurfaceView(Cocos2dxGLSurfaceView view, Context context) {
        this.glSurfaceView = view;
        this.context = context;
        Log.d(TAG, "setGLSurfaceView");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    public void onConfigurationChanged(Configuration config) {
        Log.d(TAG, "onConfigurationChanged");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }
}
