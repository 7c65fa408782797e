package app.callback;

/**
 * Told when the ad settings change.
 */
public interface AdCallback {
    void onNotify();
}
