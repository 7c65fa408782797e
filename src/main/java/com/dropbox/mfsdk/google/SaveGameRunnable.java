/*
 * Carries one save request, including the text, cover bitmap and description. It opens the named
 * snapshot, creating it if missing. Remaining conflicts go through
 * SaveResolveConflictContinuation, a resolved snapshot goes to SaveSnapshotSuccessListener to be
 * written and committed, and open or resolution errors go to SaveOpenFailureListener.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;
import android.graphics.Bitmap;

class SaveGameRunnable implements Runnable{

    final GameDataManager gameDataManager;
    final String snapshotName;
    final GameDataManager.MSaveGameDataCallback callback;
    final Activity activity;
    final String data;
    final Bitmap bitmap;
    final String description;

    SaveGameRunnable(GameDataManager gameDataManager, String snapshotName, GameDataManager.MSaveGameDataCallback callback, Activity activity, String data, Bitmap bitmap, String description) {
        this.gameDataManager = gameDataManager;
        this.snapshotName = snapshotName;
        this.callback = callback;
        this.activity = activity;
        this.data = data;
        this.bitmap = bitmap;
        this.description = description;
    }

    @Override
    public void run() {
        synchronized (gameDataManager) {
            // open without a policy argument uses the client's default resolution policy, unlike
            // the load path, which asks for the most recently modified one.
            gameDataManager.snapshotsClient.open(snapshotName, true)
                    .continueWithTask(new SaveResolveConflictContinuation(this))
                    .addOnSuccessListener(new SaveSnapshotSuccessListener(this))
                    .addOnFailureListener(new SaveOpenFailureListener(this));
        }
    }
}
