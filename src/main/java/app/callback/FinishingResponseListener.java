/*
 * Passes the raw response body to a ResponseCallback without unwrapping an envelope. It then calls
 * onFinished after both success and failure, so a subclass can run clean-up once per request.
 */
package app.callback;

import app.util.Logger;

import rest.RequestListener;
import rest.RestResponse;

public class FinishingResponseListener implements RequestListener<String> {

    private ResponseCallback callback;

    public FinishingResponseListener(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, RestResponse<String> response) {
        Logger.log("response: ", response.get());
        callback.onSuccess(response.get());
        onFinished();
    }

    @Override
    public void onFinish(int what) {
    }

    @Override
    public void onFailed(int what, RestResponse<String> response) {
        Logger.log("onFailed:",what+"--------"+response.get());
        callback.onFailed(what, response.get());
        onFinished();
    }

    /**
     * Empty hook. It runs only after the callback method returns, so an exception from the
     * callback skips it.
     */
    public void onFinished(){}
}
