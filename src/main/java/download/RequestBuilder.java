package download;

import app.network.RequestQueue;
import http.HttpRequest;
import http.StringRequest;

/**
 * Makes request queues and requests.
 */
public class RequestBuilder {

    /**
     * A queue running at most threadCount requests at a time.
     */
    public static RequestQueue newRequestQueue(int threadCount) {
        return new RequestQueue(threadCount);
    }

    public static HttpRequest<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }
}
