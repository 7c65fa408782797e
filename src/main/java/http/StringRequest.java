package http;

import download.RequestMethod;

/**
 * A request whose result is the response body as text.
 */
public class StringRequest extends HttpRequest<String> {

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public String parse(byte[] body, String charset) throws Exception {
        return new String(body, charset);
    }
}
