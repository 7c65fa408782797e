package app.adapter;

/**
 * Told when an ad has loaded.
 */
public interface AdLoadCallback {
    void onAdLoaded();
}
