/*
 * Reports a failed commitAndClose to the save callback with the exception's message. It reaches
 * the callback through the success listener that created it.
 */
package com.dropbox.mfsdk.google;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class SaveMetadataFailureListener implements OnFailureListener {

    final SaveSnapshotSuccessListener snapshotSuccessListener;

    SaveMetadataFailureListener(SaveSnapshotSuccessListener snapshotSuccessListener) {
        this.snapshotSuccessListener = snapshotSuccessListener;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        snapshotSuccessListener.saveGameRunnable.callback.onFailure(e.getMessage());
    }
}
