package storage;

/**
 * A store of values by key.
 */
public interface Cache<T> {

    T put(String key, T value);

    /**
     * The value kept for key, or null.
     */
    T get(String key);
}
