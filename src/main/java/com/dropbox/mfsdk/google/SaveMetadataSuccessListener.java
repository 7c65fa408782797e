/*
 * Completes a save by passing the metadata from a successful commitAndClose to the save callback.
 * It reaches the callback through the owning listener's saveGameRunnable.
 */
package com.dropbox.mfsdk.google;

import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.OnSuccessListener;

class SaveMetadataSuccessListener implements OnSuccessListener<SnapshotMetadata> {

    final SaveSnapshotSuccessListener snapshotSuccessListener;

    SaveMetadataSuccessListener(SaveSnapshotSuccessListener snapshotSuccessListener) {
        this.snapshotSuccessListener = snapshotSuccessListener;
    }

    @Override
    public void onSuccess(SnapshotMetadata snapshotMetadata) {
        snapshotSuccessListener.saveGameRunnable.callback.onSuccess(snapshotMetadata);
    }
}
