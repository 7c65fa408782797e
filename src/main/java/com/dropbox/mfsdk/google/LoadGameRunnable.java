/*
 * Carries one load request and runs it once authentication is settled. It opens the named
 * snapshot, creating it if missing, with the most-recently-modified policy. Any remaining
 * conflicts are resolved, then the snapshot goes to the success listener or the error to the
 * failure listener. Each listener reaches back through this object's fields.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;

import com.google.android.gms.games.SnapshotsClient;

class LoadGameRunnable implements Runnable{

    final GameDataManager gameDataManager;
    final String snapshotName;
    final GameDataManager.MLoadGameDataCallback callback;
    final Activity activity;

    LoadGameRunnable(GameDataManager gameDataManager, String snapshotName, GameDataManager.MLoadGameDataCallback callback, Activity activity) {
        this.gameDataManager = gameDataManager;
        this.snapshotName = snapshotName;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The lock covers only starting the call chain; the listeners run later, outside it.
        synchronized (gameDataManager) {
            gameDataManager.snapshotsClient.open(snapshotName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).continueWithTask(new LoadResolveConflictContinuation(this)).addOnSuccessListener(new LoadSnapshotSuccessListener(this)).addOnFailureListener(new LoadOpenFailureListener(this));
        }
    }
}
