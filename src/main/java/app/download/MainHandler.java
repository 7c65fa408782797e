/*
 * Process-wide, lazily created wrapper around a Handler on the main looper, so runnables posted
 * from any thread run on the UI thread.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {

    private static volatile MainHandler instance;
    private Handler handler;

    private MainHandler(Handler handler) {
        this.handler = handler;
    }

    public static MainHandler getInstance() {
        // Double-checked locking. The volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler(new Handler(Looper.getMainLooper()));
                }
            }
        }
        return instance;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
