package com.dropbox.mfsdk.myinterface;

import android.content.ComponentName;

/**
 * Told which app the user picked in the system share sheet.
 */
public interface NativeShareListener {
    void onShared(ComponentName component);
}
