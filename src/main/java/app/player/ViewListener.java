/*
 * Callback that receives a PlayerView together with an Android View.
 */
package app.player;

import android.view.View;

public interface ViewListener {
   void onViewAttached(PlayerView playerView, View view);
}
