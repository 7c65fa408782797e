package com.dropbox.mfsdk.google;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;

/**
 * Decodes the resolved snapshot's contents with the platform default charset and passes them to
 * the load caller, then closes the snapshot without changing it. Read errors go to onFailure.
 */
class LoadSnapshotSuccessListener implements OnSuccessListener<Snapshot> {

    final LoadGameRunnable loadGameRunnable;

    LoadSnapshotSuccessListener(LoadGameRunnable loadGameRunnable) {
        this.loadGameRunnable = loadGameRunnable;
    }

    @Override
    public void onSuccess(Snapshot snapshot) {
        try {
            String data = new String(snapshot.getSnapshotContents().readFully());
            loadGameRunnable.callback.onSuccess(data);
        } catch (IOException e) {
            e.printStackTrace();
            loadGameRunnable.callback.onFailure("Error while reading contents."+e.getMessage());
        }
        loadGameRunnable.gameDataManager.snapshotsClient.discardAndClose(snapshot);
    }
}
