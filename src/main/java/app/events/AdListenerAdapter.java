/*
 * Provides an empty onClosed so subclasses implement only onShown and onError.
 */
package app.events;

import app.source.MediaSource;

public abstract class AdListenerAdapter implements AdLoader.AdListener {
   @Override
   public void onClosed(MediaSource src, int type) {
   }
}
