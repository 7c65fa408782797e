/*
 * Links opening and conflict resolution for a save. It takes the open result and returns
 * resolveConflict's task, starting at attempt 0, so the write step receives one resolved snapshot.
 */
package com.dropbox.mfsdk.google;

import androidx.annotation.NonNull;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

class SaveResolveConflictContinuation implements Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>> {

    final SaveGameRunnable saveGameRunnable;

    SaveResolveConflictContinuation(SaveGameRunnable saveGameRunnable) {
        this.saveGameRunnable = saveGameRunnable;
    }

    @Override
    public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
        // getResult throws if the open failed. That fails the continued task and sends the error
        // on to SaveOpenFailureListener.
        return saveGameRunnable.gameDataManager.resolveConflict(saveGameRunnable.activity, task.getResult(), 0);
    }
}
