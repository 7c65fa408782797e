/*
 * Writes the save request's text into the resolved snapshot and commits it with a metadata change
 * carrying the cover image and description. The commit outcome is reported by
 * SaveMetadataSuccessListener or SaveMetadataFailureListener, not here. If writing the bytes
 * fails, the snapshot is closed without changes and the save callback gets a fixed failure
 * message.
 */
package com.dropbox.mfsdk.google;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnSuccessListener;

import app.util.Logger;

class SaveSnapshotSuccessListener implements OnSuccessListener<Snapshot> {

    final SaveGameRunnable saveGameRunnable;

    SaveSnapshotSuccessListener(SaveGameRunnable saveGameRunnable) {
        this.saveGameRunnable = saveGameRunnable;
    }

    @Override
    public void onSuccess(Snapshot snapshot) {
        if (snapshot != null) {
            // getBytes() encodes with the platform default charset, matching the default that the
            // load side's new String decodes with. writeBytes signals failure by returning false.
            if (snapshot.getSnapshotContents().writeBytes(saveGameRunnable.data.getBytes())) {
                SnapshotMetadataChange change = new SnapshotMetadataChange.Builder()
                        .setCoverImage(saveGameRunnable.bitmap)
                        .setDescription(saveGameRunnable.description)
                        .build();
                // commitAndClose both stores the contents and closes the snapshot, and its task
                // carries the resulting metadata.
                saveGameRunnable.gameDataManager.snapshotsClient.commitAndClose(snapshot, change).addOnSuccessListener(new SaveMetadataSuccessListener(this))
                        .addOnFailureListener(new SaveMetadataFailureListener(this));
            } else {
                Logger.error("GameDataManager", "Error while writing Snapshot contents.");
                // The snapshot is closed unchanged before the failure is reported, so it does not
                // stay open.
                saveGameRunnable.gameDataManager.snapshotsClient.discardAndClose(snapshot);
                saveGameRunnable.callback.onFailure("Error while writing Snapshot contents.");
            }
        }
    }
}
