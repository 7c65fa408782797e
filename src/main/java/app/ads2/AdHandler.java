package app.ads2;

import app.adapter.AdLoadCallback;

/**
 * Turns an ad's SDK callbacks into the adapter's events; holds the callback of the current load.
 */
public abstract class AdHandler {
    protected AdLoadCallback loadCallback;

    public void setLoadCallback(AdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }
}
