package com.dropbox.mfsdk.google;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import app.util.Logger;

/**
 * Logs a failed open or conflict resolution and passes only the bare exception message, without
 * the log prefix, to the save caller.
 */
class SaveOpenFailureListener implements OnFailureListener {

    final SaveGameRunnable saveGameRunnable;

    SaveOpenFailureListener(SaveGameRunnable saveGameRunnable) {
        this.saveGameRunnable = saveGameRunnable;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Logger.error("GameDataManager", "Error while opening Snapshot." + e.getMessage());
        saveGameRunnable.callback.onFailure(e.getMessage());
    }
}
