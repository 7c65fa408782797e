/*
 * Reads a completed snapshot task's contents as text and hands them to the load callback. A failed
 * task is skipped, and a read error is reported through onFailure with a prefixed message.
 */
package com.dropbox.mfsdk.google;

import androidx.annotation.NonNull;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

class LoadReadCompleteListener implements OnCompleteListener<Snapshot> {

    final LoadGameRunnable loadGameRunnable;

    LoadReadCompleteListener(LoadGameRunnable loadGameRunnable) {
        this.loadGameRunnable = loadGameRunnable;
    }

    @Override
    public void onComplete(@NonNull Task<Snapshot> task) {
        // A failed task has no result; the failure is reported by the open failure listener.
        if (!task.isSuccessful()) {
            return;
        }
        try {
            // new String without a charset decodes with the platform default, the same default the
            // save side's getBytes uses to encode.
            String data = new String(task.getResult().getSnapshotContents().readFully());
            loadGameRunnable.callback.onSuccess(data);
        } catch (IOException e) {
            e.printStackTrace();
            loadGameRunnable.callback.onFailure("Error while reading contents."+e.getMessage());
        }
    }
}
