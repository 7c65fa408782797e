// Stand-in for Play Games v2's SnapshotsClient (not served here): the signed-in player's saved games, kept in
// memory by name. open creates or reads one back, commitAndClose stores its data, description and time, and
// discardAndClose drops it. A commit of a snapshot opened before another commit of the same name is kept as a
// conflict, which the next open reports (whatever its policy) until resolveConflict picks the version to keep.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SnapshotsClient {
    /** Extra of the saved-games picker's result: the chosen snapshot's SnapshotMetadata. */
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    /** Extra of the saved-games picker's result: set when the player asked for a new save. */
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    /** Conflict policy of open: keep the most recently modified version. */
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    /** Saved games by player id and name. */
    private static final Map<String, Saved> saved = new HashMap<>();
    /** The version each open snapshot was read from. */
    private static final Map<Snapshot, Integer> openVersions = new WeakHashMap<>();
    private static int conflictCount;

    SnapshotsClient() {
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        synchronized (SnapshotsClient.class) {
            Player player = GamesSignInClient.currentPlayer();
            if (player == null) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Not signed in")));
            }
            Saved game = saved.get(player.getPlayerId() + "/" + fileName);
            if (game == null) {
                if (!createIfNotFound) {
                    return Tasks.forException(new IllegalArgumentException("No snapshot named " + fileName));
                }
                game = new Saved(fileName);
                saved.put(player.getPlayerId() + "/" + fileName, game);
            }
            return Tasks.forResult(game.openResult());
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        return open(fileName, createIfNotFound);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        synchronized (SnapshotsClient.class) {
            Integer version = openVersions.remove(snapshot);
            Player player = GamesSignInClient.currentPlayer();
            Saved game = player == null ? null : saved.get(player.getPlayerId() + "/" + snapshot.getMetadata().getUniqueName());
            if (version == null || game == null) {
                return Tasks.forException(new IllegalStateException("Snapshot is not open"));
            }
            String description = change.getDescription() != null ? change.getDescription() : snapshot.getMetadata().getDescription();
            SnapshotMetadata metadata = new SnapshotMetadata(game.name, description, System.currentTimeMillis());
            byte[] data;
            try {
                data = snapshot.getSnapshotContents().readFully();
            } catch (IOException e) {
                return Tasks.forException(e);
            }
            if (version == game.version) {
                game.store(data, metadata);
            } else {
                game.conflicts.add(new Conflict(game.name + "#" + ++conflictCount, data, metadata));
            }
            return Tasks.forResult(metadata);
        }
    }

    /** Closes the snapshot without storing anything. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        synchronized (SnapshotsClient.class) {
            openVersions.remove(snapshot);
            return Tasks.forResult(null);
        }
    }

    /** Keeps the given snapshot's contents and metadata for the conflict, then opens the snapshot again. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        synchronized (SnapshotsClient.class) {
            for (Saved game : saved.values()) {
                if (!game.conflicts.isEmpty() && game.conflicts.get(0).id.equals(conflictId)) {
                    try {
                        game.store(snapshot.getSnapshotContents().readFully(), snapshot.getMetadata());
                    } catch (IOException e) {
                        return Tasks.forException(e);
                    }
                    game.conflicts.remove(0);
                    openVersions.remove(snapshot);
                    return Tasks.forResult(game.openResult());
                }
            }
            return Tasks.forException(new IllegalArgumentException("No conflict " + conflictId));
        }
    }

    /** The saved-games picker; its result carries EXTRA_SNAPSHOT_METADATA or EXTRA_SNAPSHOT_NEW. */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT");
        intent.putExtra("title", title);
        intent.putExtra("allowAddButton", allowAddButton);
        intent.putExtra("allowDelete", allowDelete);
        intent.putExtra("maxSnapshots", maxSnapshots);
        return Tasks.forResult(intent);
    }

    private static final class Saved {
        final String name;
        final List<Conflict> conflicts = new ArrayList<>();
        byte[] data = new byte[0];
        SnapshotMetadata metadata;
        int version;

        Saved(String name) {
            this.name = name;
            this.metadata = new SnapshotMetadata(name, "", 0);
        }

        void store(byte[] data, SnapshotMetadata metadata) {
            this.data = data;
            this.metadata = metadata;
            version++;
        }

        DataOrConflict<Snapshot> openResult() {
            Snapshot snapshot = new Snapshot(metadata, new SnapshotContents(data));
            openVersions.put(snapshot, version);
            if (conflicts.isEmpty()) {
                return new DataOrConflict<>(snapshot, null);
            }
            Conflict conflict = conflicts.get(0);
            Snapshot conflicting = new Snapshot(conflict.metadata, new SnapshotContents(conflict.data));
            openVersions.put(conflicting, version);
            return new DataOrConflict<>(null, new SnapshotConflict(conflict.id, snapshot, conflicting));
        }
    }

    private static final class Conflict {
        final String id;
        final byte[] data;
        final SnapshotMetadata metadata;

        Conflict(String id, byte[] data, SnapshotMetadata metadata) {
            this.id = id;
            this.data = data;
            this.metadata = metadata;
        }
    }

    /** An open's outcome: the snapshot, or a conflict to resolve first. */
    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    /** The stored snapshot and a later commit that did not build on it. */
    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
