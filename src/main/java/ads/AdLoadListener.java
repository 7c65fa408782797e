package ads;

/**
 * Told when the signals for a placement are ready (with the query to bid with), or why not.
 */
public interface AdLoadListener {
    void onAdLoaded(String query);

    void onAdFailedToLoad(String error);
}
