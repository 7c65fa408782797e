/*
 * Unwraps a response envelope before handing it to a ResponseCallback. The body is parsed as a
 * BaseResponse. A status of success passes the data string to the callback's onSuccess, which
 * parses and signature-checks it. Any other status goes to onFailure with the envelope's message
 * code and message. Transport failures go straight to onFailed with the raw body.
 */
package app.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.response.BaseResponse;

import app.util.Logger;

import rest.RequestListener;
import rest.RestResponse;

public class BaseResponseListener implements RequestListener<String> {
    private ResponseCallback callback;

    public BaseResponseListener(ResponseCallback callback) {
        this.callback = callback;
    }

    public BaseResponseListener() {
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, RestResponse<String> response) {
        Logger.log("response: ", response.get());
        BaseResponse result;
        try {
            result = JSON.parseObject(response.get(), new TypeReference<BaseResponse<String>>() {
            });
        } catch (Exception e) {
            callback.onFailed(-99,e.getMessage());
            return;
        }
        if (result == null) {
            callback.onFailed(-99, "empty response");
            return;
        }
        if (result.status != null && result.status.equals("success")) {
            callback.onSuccess((String) result.data);
        } else {
            callback.onFailure(what, result.messageCode, (String) result.data, result.message);
        }
    }

    @Override
    public void onFinish(int what) {
    }

    @Override
    public void onFailed(int what, RestResponse<String> response) {
        Logger.log("onFailed:", what + "--------" + response.get());
        callback.onFailed(what, response.get());
    }
}
