package adapter;

/**
 * Told how an adapter call ended.
 */
public interface AdListener {
    void onSuccess();

    void onFailure(String error);
}
