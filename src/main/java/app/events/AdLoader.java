/*
 * Declares an ad loader for a media source that reports shown, error and closed outcomes to a
 * nested listener.
 */
package app.events;

import android.content.Context;

import app.source.MediaSource;

public interface AdLoader {
   void load(Context context, MediaSource src, AdListener listener);

   interface AdListener {
      void onShown(MediaSource src, int type);

      void onError(MediaSource src, int type, String msg);

      void onClosed(MediaSource src, int type);
   }
}
