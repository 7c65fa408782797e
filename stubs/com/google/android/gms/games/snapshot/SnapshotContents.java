// Stand-in for Play Games v2's SnapshotContents (not served here): the bytes of an open saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] data;

    public SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public byte[] readFully() throws IOException {
        return data.clone();
    }

    /** Replaces the contents; true when written. */
    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
