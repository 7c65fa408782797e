// Stand-in for com.android.support.Main (not served here): the add-on started with the game. Nothing of it is
// served, so Start only writes to the log under the tag "Main".
package com.android.support;

import android.content.Context;
import android.util.Log;

public class Main {
    public static void Start(Context context) {
        Log.i("Main", "Start " + context.getPackageName());
    }
}
