package app.queue;

/**
 * Work that can be stopped before or while it runs.
 */
public interface Cancelable {

    void cancel();
}
