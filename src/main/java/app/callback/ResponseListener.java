/*
 * Forwards the raw response body to a ResponseCallback's onSuccess, where it is parsed and
 * signature-checked. On failure it passes the request code and body to onFailed. Start and finish
 * events are ignored.
 */
package app.callback;

import app.util.Logger;

import rest.RequestListener;
import rest.RestResponse;

public class ResponseListener implements RequestListener<String> {
    private ResponseCallback callback;

    public ResponseListener(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, RestResponse<String> response) {
        Logger.log("response: ", response.get());
        callback.onSuccess(response.get());
    }

    @Override
    public void onFinish(int what) {
    }

    @Override
    public void onFailed(int what, RestResponse<String> response) {
        callback.onFailed(what, response.get());
    }
}
