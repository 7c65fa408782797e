package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.provider.Settings;

import app.util.MfResourceUtil;

/**
 * Device and resource lookups for the SDK.
 */
public class AndroidUtil {

    /** The string resource of that name in the app's package. */
    public static String getStringResource(Context context, String name) {
        return MfResourceUtil.getString(context, name);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
