// Stand-in for Play Games v2's PlayersClient (not served here): the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {
    }

    /** Fails with SIGN_IN_REQUIRED while no player is signed in. */
    public Task<Player> getCurrentPlayer() {
        Player player = GamesSignInClient.currentPlayer();
        if (player == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Not signed in")));
        }
        return Tasks.forResult(player);
    }
}
