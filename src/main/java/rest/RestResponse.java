package rest;

/**
 * Result of one request: the HTTP status (0 when no connection was made) and the parsed body,
 * null when there was none.
 */
public class RestResponse<T> {

    private final int responseCode;

    private final T result;

    public RestResponse(int responseCode, T result) {
        this.responseCode = responseCode;
        this.result = result;
    }

    public int responseCode() {
        return responseCode;
    }

    public T get() {
        return result;
    }
}
