package com.dropbox.mfsdk.base;

import android.os.Handler;

import app.net.SdkConfig;

import com.dropbox.mfsdk.myinterface.IMFListener;

/**
 * The SDK's shared state: the game's listener, the main-looper handler that relays to it, and the settings.
 */
public class MF {
    public static IMFListener imfListener;
    public static Handler mHandler;
    public static SdkConfig mfContext = new SdkConfig();
}
