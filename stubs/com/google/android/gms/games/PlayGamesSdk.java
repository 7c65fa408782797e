// Stand-in for Play Games v2's PlayGamesSdk (not served here): the SDK's start.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    /** Nothing to set up: the stand-in keeps sign-in and saved games in memory. */
    public static void initialize(Context context) {
    }
}
