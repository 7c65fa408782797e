package rest;

/**
 * Receives the events of one queued request on the main thread, in the order onStart, then
 * onSucceed (2xx) or onFailed, then onFinish. "what" is the id given when the request was queued.
 */
public interface RequestListener<T> {

    void onStart(int what);

    void onSucceed(int what, RestResponse<T> response);

    void onFailed(int what, RestResponse<T> response);

    void onFinish(int what);
}
