/*
 * Wraps Play Games sign-in and saved-game snapshots behind one shared instance. loadGameData and
 * saveGameData wrap their request in a runnable and pass it to runWhenAuthenticated. That method
 * runs the request at once if an earlier check succeeded; otherwise it asks isAuthenticated first
 * and, on success, sets the flag and fills snapshotsClient. The runnables and their listeners use
 * that package-private snapshotsClient field, so it must be set before they run. resolveConflict
 * is shared by both conflict continuations. showSavedGamesUI stores a selection callback and
 * launches the picker; the host activity must pass the result to onActivityResult, which loads the
 * picked snapshot.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.util.Logger;

import java.util.Date;

public class GameDataManager {


    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static GameDataManager instance;
    /**
     * Only ever set to true, and only by a successful check in signInAndRun. Once set, later loads
     * and saves skip the check.
     */
    private boolean authenticated;
    /**
     * Created from the first activity passed to signInAndRun or googleGameSignIn, then reused.
     */
    private GamesSignInClient gamesSignInClient;
    /**
     * Holds only the latest picker callback; each showSavedGamesUI call replaces it.
     */
    private MGameDataSelectedCallback selectedCallback;
    /**
     * Null until the first successful check in signInAndRun, which is the only place it is
     * assigned.
     */
    SnapshotsClient snapshotsClient;

    public static GameDataManager getInstance() {
        if (instance == null) {
            synchronized (GameDataManager.class) {
                if (instance == null) {
                    instance = new GameDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only queries isAuthenticated and never starts an interactive sign-in. A failed task counts
     * the same as not authenticated.
     */
    private void signInAndRun(@NonNull Activity activity, Runnable runnable, MSaveGameDataCallback saveGameDataCallback, MLoadGameDataCallback loadGameDataCallback) {
        if (gamesSignInClient == null) {
            gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        }
        gamesSignInClient.isAuthenticated()
                .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task) {
                        boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
                        Logger.debug("GameDataManager", "isAuthenticated:" + isAuthenticated);
                        if (isAuthenticated) {
                            authenticated = true;
                            // The client is bound to this activity and kept in the shared field
                            // before the runnable reads it.
                            snapshotsClient = PlayGames.getSnapshotsClient(activity);
                            runnable.run();
                        } else {
                            // Save passes only its save callback and load only its load callback,
                            // so only the caller's own onNonSignIn fires.
                            if (saveGameDataCallback != null) {
                                saveGameDataCallback.onNonSignIn();
                            }
                            if (loadGameDataCallback != null) {
                                loadGameDataCallback.onNonSignIn();
                            }
                        }
                    }
                });
    }

    /**
     * Relies on the cached flag, so a later loss of sign-in is not rechecked here.
     */
    private void runWhenAuthenticated(Activity activity, Runnable runnable, MSaveGameDataCallback saveGameDataCallback, MLoadGameDataCallback loadGameDataCallback) {
        if (authenticated) {
            runnable.run();
        } else {
            signInAndRun(activity, runnable, saveGameDataCallback, loadGameDataCallback);
        }
    }

    // Keeps the most recently modified snapshot, retrying on further conflicts up to five times.
    Task<Snapshot> resolveConflict(final Activity activity, SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict, final int attempt) {
        // A result that is not a conflict completes at once with getData(). So does a conflict
        // flag with no conflict object.
        if (dataOrConflict.isConflict()) {
            if (dataOrConflict.getConflict() != null) {
                Logger.debug("GameDataManager", "Has conflict to resolved.");
                SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();
                Snapshot snapshot = conflict.getSnapshot();
                Snapshot conflictSnapshot = conflict.getConflictingSnapshot();
                long snapshotSaveGameTime = snapshot.getMetadata().getLastModifiedTimestamp();
                long conflictSnapshotSaveGameTime = conflictSnapshot.getMetadata().getLastModifiedTimestamp();
                // Ties keep getSnapshot(). Example: timestamps 1000 and 2000 pick the conflicting
                // snapshot, the one modified later.
                if (snapshotSaveGameTime < conflictSnapshotSaveGameTime) {
                    Logger.debug("GameDataManager", "snapshotModifiedTime:" + snapshotSaveGameTime + ",conflictSnapshotModifiedTime" + conflictSnapshotSaveGameTime);
                    snapshot = conflictSnapshot;
                }
                // Resolving can itself return another conflict, so each result goes back through
                // this method with attempt plus one. Starting from 0, the continuation of the call
                // made with attempt 5 throws, which fails the returned task.
                return PlayGames.getSnapshotsClient(activity).resolveConflict(conflict.getConflictId(), snapshot)
                        .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                            @Override
                            public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                                if (attempt >= 5) {
                                    throw new Exception("Could not resolve snapshot conflicts");
                                }
                                Logger.debug("GameDataManager", "Try resolving another conflict:" + attempt);
                                return resolveConflict(activity, task.getResult(), attempt + 1);
                            }
                        });
            } else {
                Logger.debug("GameDataManager", "no conflict");
                // TaskCompletionSource wraps the data already in hand in a completed task, so
                // every branch returns the same type.
                TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
                source.setResult(dataOrConflict.getData());
                return source.getTask();
            }
        } else {
            Logger.debug("GameDataManager", "no conflict");
            TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
            source.setResult(dataOrConflict.getData());
            return source.getTask();
        }
    }

    /**
     * onFailureListener may be null when the caller needs no word of a failed lookup.
     */
    public void getCurrentPlayer(Activity activity, final OnSuccessListener<Player> onSuccessListener, final OnFailureListener onFailureListener) {
        // Failures are logged before being forwarded, even when no failure listener is given.
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Logger.error("PlayGameName", exception.getMessage());
                        if (onFailureListener != null) {
                            onFailureListener.onFailure(exception);
                        }
                    }
                });
    }

    /**
     * Starts an interactive signIn but does not set the authenticated flag or snapshotsClient. The
     * next load or save therefore still runs the isAuthenticated check.
     */
    public void googleGameSignIn(@NonNull Activity activity, @NonNull final MGoogleGameSignInCallBack callBack) {
        if (gamesSignInClient == null) {
            gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        }
        gamesSignInClient.signIn()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        callBack.onFailure(e.getMessage());
                    }
                }).addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                // A completed sign-in that is not authenticated is reported as a failure with a
                // fixed message.
                if (authenticationResult.isAuthenticated()) {
                    callBack.onSuccess();
                } else {
                    callBack.onFailure("Sign in failure");
                }
            }
        });
    }


    public void loadGameData(@NonNull Activity activity, @NonNull final String snapshotName, @NonNull MLoadGameDataCallback loadGameDataCallback) {
        // Passing null for the save callback means only loadGameDataCallback hears of a failed
        // authentication check.
        runWhenAuthenticated(activity, new LoadGameRunnable(this, snapshotName, loadGameDataCallback, activity), null, loadGameDataCallback);
    }

    public void saveGameData(@NonNull Activity activity, @NonNull final String snapshotName, String description, @NonNull final String gameData, @NonNull final Bitmap gameBitmap, @NonNull MSaveGameDataCallback saveGameDataCallback) {
        // description is the one argument not marked NonNull. It goes into the cover metadata as
        // given.
        runWhenAuthenticated(activity, new SaveGameRunnable(this, snapshotName, saveGameDataCallback, activity, gameData, gameBitmap, description), saveGameDataCallback, null);
    }

    public void showSavedGamesUI(final Activity activity, String title, int maxSnapshots, MGameDataSelectedCallback selectedCallback) {
        this.selectedCallback = selectedCallback;
        // Uses a fresh client rather than the shared field, so the picker works before any load or
        // save. The two true flags allow adding and deleting snapshots in the picker.
        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(activity);
        snapshotsClient.getSelectSnapshotIntent(title, true, true, maxSnapshots).addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                // Nothing here checks request code 9009, and the host must route the result to
                // onActivityResult itself.
                activity.startActivityForResult(intent, 9009);
            }
        });
    }


    /**
     * Neither requestCode nor resultCode is checked. Any result carrying snapshot metadata loads
     * that snapshot for the callback stored by showSavedGamesUI; a failed load hands it null data.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results without data are ignored, and no callback fires.
        if (data != null) {
            if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                SnapshotMetadata snapshotMetadata = data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                // The unique name is both the snapshot name loadGameData opens and the name handed
                // to onSelected.
                final String uniqueName = snapshotMetadata.getUniqueName();
                loadGameData(activity, uniqueName, new MLoadGameDataCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (selectedCallback != null) {
                            selectedCallback.onSelected(uniqueName, data);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failure is routed through onSuccess(null). The picker callback still
                        // gets the snapshot name, but the message is dropped.
                        onSuccess(null);
                    }

                    @Override
                    public void onNonSignIn() {
                        onSuccess(null);
                    }
                });
            } else if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
                long unique = new Date().getTime();
            }
        }
    }

    public interface MGoogleGameSignInCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    /**
     * A load ends in onSuccess with the decoded text, onFailure with a message, or onNonSignIn
     * when the authentication check fails.
     */
    public interface MLoadGameDataCallback {
        void onSuccess(String gameData);

        void onFailure(String msg);

        void onNonSignIn();
    }

    public interface MSaveGameDataCallback {
        /**
         * Receives the metadata returned by a successful commitAndClose.
         */
        void onSuccess(SnapshotMetadata snapshotMetadata);

        void onFailure(String msg);

        void onNonSignIn();
    }

    public interface MGameDataSelectedCallback {
        /** gameData is null when the picked snapshot could not be loaded. */
        void onSelected(String gameName, String gameData);
    }

}
