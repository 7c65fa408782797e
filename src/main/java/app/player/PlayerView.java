/*
 * Declares a player display target that can be shown, hidden or given a placeholder, and bound to
 * a surface of type T with a weakly held Context.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import display.DisplayTarget;

import java.lang.ref.WeakReference;

public interface PlayerView<T> extends DisplayTarget {
   void setVisible(boolean visible);

   void show();

   void hide();

   View getView();

   void setPlaceholder(Drawable placeholder);

   void bind(T surface, WeakReference<Context> context, boolean isHardwareAvailable);
}
