/*
 * Links opening and conflict resolution for a load. It takes the open result and returns
 * resolveConflict's task, starting at attempt 0, so the success listener receives one resolved
 * snapshot.
 */
package com.dropbox.mfsdk.google;

import androidx.annotation.NonNull;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

class LoadResolveConflictContinuation implements Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>> {

    final LoadGameRunnable loadGameRunnable;

    LoadResolveConflictContinuation(LoadGameRunnable loadGameRunnable) {
        this.loadGameRunnable = loadGameRunnable;
    }

    @Override
    public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
        // getResult throws if the open failed. That fails the continued task and sends the error
        // on to the load failure listener.
        return loadGameRunnable.gameDataManager.resolveConflict(loadGameRunnable.activity, task.getResult(), 0);
    }
}
