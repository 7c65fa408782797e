package com.dropbox.mfsdk.google;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import app.util.Logger;

/**
 * Logs a failed open or conflict resolution and passes only the bare exception message to the
 * load caller.
 */
class LoadOpenFailureListener implements OnFailureListener {

    final LoadGameRunnable loadGameRunnable;

    LoadOpenFailureListener(LoadGameRunnable loadGameRunnable) {
        this.loadGameRunnable = loadGameRunnable;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Logger.error("GameDataManager", "Error while opening Snapshot." + e.getMessage());
        loadGameRunnable.callback.onFailure(e.getMessage());
    }
}
