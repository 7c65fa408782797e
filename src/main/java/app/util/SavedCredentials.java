package app.util;

import android.content.Context;

/**
 * The account and password of the last successful account login, offered again on the login
 * screen.
 */
public class SavedCredentials {
    private static final String KEY = "mf_credentials";

    public static void save(Context context, String account, String password) {
        MfStorage.getInstance(context).putObject(KEY, new String[]{account, password});
    }

    /** Returns {account, password}, or null when none was saved. */
    public static String[] load(Context context) {
        return (String[]) MfStorage.getInstance(context).getObject(KEY);
    }
}
