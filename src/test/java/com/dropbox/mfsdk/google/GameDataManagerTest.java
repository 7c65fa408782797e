/*
 * Runs GameDataManager through sign-in, player lookup, saving, loading with conflict resolution
 * and the saved-games picker, all against test versions of the Play Games clients. Results are
 * delivered through the main looper, so every call is followed by idle(). Callbacks append short
 * strings to events, and the metadata of the latest successful save is kept in saved for use in
 * the picker step. The steps share one activity and must run in this order, because each one
 * relies on state left by the one before.
 */
package com.dropbox.mfsdk.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameDataManagerTest {
    private final List<String> events = new ArrayList<>();
    private SnapshotMetadata saved;

    @Test
    public void signInSaveLoadResolvesConflictAndPicksFromSavedGames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameDataManager manager = GameDataManager.getInstance();
        // Starting signed out makes the first load take the onNonSignIn path.
        GamesSignInClient.signOut();

        manager.loadGameData(activity, "slot", loadCallback());
        idle();
        assertEquals("[load signed out]", events.toString());

        // The test sign-in client reports the player given in this property as id and display
        // name; the property is cleared once the lookup has been checked.
        System.setProperty("playgames.player", "p-42,Ann");
        manager.googleGameSignIn(activity, new GameDataManager.MGoogleGameSignInCallBack() {
            @Override
            public void onSuccess() {
                events.add("signed in");
            }

            @Override
            public void onFailure(String msg) {
                events.add("sign-in failed " + msg);
            }
        });
        idle();
        manager.getCurrentPlayer(activity, player -> events.add(player.getPlayerId() + " " + player.getDisplayName()), null);
        idle();
        System.clearProperty("playgames.player");
        assertEquals("[load signed out, signed in, p-42 Ann]", events.toString());

        Bitmap cover = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        manager.saveGameData(activity, "slot", "first", "v1", cover, saveCallback());
        idle();
        // The saved metadata carries the unique name and the description that were passed to
        // saveGameData.
        assertEquals("slot first", saved.getUniqueName() + " " + saved.getDescription());

        // A snapshot opened before the next save is committed after it: the next load meets a
        // conflict and keeps the later of the two.
        SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
        // The second argument of open is createIfNotFound; "slot" already exists, so the open
        // returns the current snapshot.
        Snapshot stale = client.open("slot", false).getResult().getData();
        // The sleeps keep the timestamps of the second save and the stale commit apart, so the
        // stale commit carrying "v3" is clearly the later one.
        Thread.sleep(5);
        manager.saveGameData(activity, "slot", "second", "v2", cover, saveCallback());
        idle();
        Thread.sleep(5);
        stale.getSnapshotContents().writeBytes("v3".getBytes());
        client.commitAndClose(stale, new SnapshotMetadataChange.Builder().setDescription("third").build());
        events.clear();
        manager.loadGameData(activity, "slot", loadCallback());
        idle();
        assertEquals("[loaded v3]", events.toString());

        manager.showSavedGamesUI(activity, "Saves", 5, (name, data) -> events.add("picked " + name + " " + data));
        idle();
        // The picker is started for a result with request code 9009, and the same code is handed
        // back through onActivityResult together with the saved metadata.
        assertEquals(9009, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        manager.onActivityResult(activity, 9009, Activity.RESULT_OK,
                new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, saved));
        idle();
        // events was not cleared, so the earlier "loaded v3" stays; the picked snapshot is
        // reported with its name and data.
        assertEquals("[loaded v3, picked slot v3]", events.toString());

        // Seven snapshots opened together and committed leave six conflicts, one more than the
        // resolution attempts.
        events.clear();
        List<Snapshot> opened = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            opened.add(client.open("busy", true).getResult().getData());
        }
        for (Snapshot snapshot : opened) {
            client.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().build());
        }
        // The conflicts left over after the manager's attempts end in onFailure with this message.
        manager.loadGameData(activity, "busy", loadCallback());
        idle();
        assertEquals("[load failed Could not resolve snapshot conflicts]", events.toString());
    }

    private GameDataManager.MLoadGameDataCallback loadCallback() {
        return new GameDataManager.MLoadGameDataCallback() {
            @Override
            public void onSuccess(String gameData) {
                events.add("loaded " + gameData);
            }

            @Override
            public void onFailure(String msg) {
                events.add("load failed " + msg);
            }

            @Override
            public void onNonSignIn() {
                events.add("load signed out");
            }
        };
    }

    private GameDataManager.MSaveGameDataCallback saveCallback() {
        return new GameDataManager.MSaveGameDataCallback() {
            @Override
            public void onSuccess(SnapshotMetadata snapshotMetadata) {
                saved = snapshotMetadata;
            }

            @Override
            public void onFailure(String msg) {
                events.add("save failed " + msg);
            }

            @Override
            public void onNonSignIn() {
                events.add("save signed out");
            }
        };
    }

    /**
     * Runs every task posted to the main looper, including the Play Games result listeners.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
