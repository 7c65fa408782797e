// Stand-in for Play Games v2's GamesSignInClient (not served here): signed out until signIn() is called or a
// test signs a player in (signInAs). signIn() signs in the player named by the run's "playgames.player"
// property ("id,name"), else this device's own player (id from ANDROID_ID, name from the device model).
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private static Player signedIn;

    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    /** Signs the player in at once, as a finished sign-in would. For tests. */
    public static synchronized void signInAs(String playerId, String displayName) {
        signedIn = new Player(playerId, displayName);
    }

    /** Signs the player out. For tests. */
    public static synchronized void signOut() {
        signedIn = null;
    }

    static synchronized Player currentPlayer() {
        return signedIn;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(currentPlayer() != null));
    }

    public Task<AuthenticationResult> signIn() {
        synchronized (GamesSignInClient.class) {
            if (signedIn == null) {
                String given = System.getProperty("playgames.player");
                if (given != null && given.contains(",")) {
                    signedIn = new Player(given.substring(0, given.indexOf(',')), given.substring(given.indexOf(',') + 1));
                } else {
                    String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String id = androidId != null ? androidId : Integer.toHexString(activity.getPackageName().hashCode());
                    signedIn = new Player(id, Build.MODEL);
                }
            }
        }
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
