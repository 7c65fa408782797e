package http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import app.queue.Cancelable;
import download.RequestMethod;

/**
 * One HTTP call: its URL, method and parameters. Parameters go form-encoded in the body of a POST;
 * a GET is sent to its URL as built. Subclasses turn the response body into T.
 */
public abstract class HttpRequest<T> implements Cancelable {

    private final String url;

    private final RequestMethod method;

    private final Map<String, Object> params = new LinkedHashMap<>();

    private volatile boolean canceled = false;

    public HttpRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void add(Map<String, ?> params) {
        this.params.putAll(params);
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getMethod() {
        return method;
    }

    /**
     * The parameters as "key=value" pairs joined by "&", each value as String.valueOf gives it.
     */
    public String encodeParams() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Turns the response body, read in the given charset, into the result.
     */
    public abstract T parse(byte[] body, String charset) throws Exception;
}
