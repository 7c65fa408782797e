/*
 * Checks how the response listeners turn raw HTTP bodies into calls on a ResponseCallback. Bodies
 * are built as JSON with fastjson and signed with Crypto.MakeSignature2 under SdkConfig.appKey.
 * Every outcome is appended to one shared list, so each expected list fixes both the results and
 * their order.
 */
package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.utils.Crypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.SdkConfig;
import rest.RestResponse;

@RunWith(RobolectricTestRunner.class)
public class ResponseListenersTest {

    /**
     * Filled by Recorder and by the inline callbacks; JUnit makes a new instance for each test
     * method, so the two tests never see each other's entries.
     */
    private final List<String> calls = new ArrayList<>();

    private class Recorder extends ResponseCallback<JSONObject> {
        @Override
        public void onSuccess(JSONObject data) {
            calls.add("ok " + data.getString("name"));
        }

        @Override
        public void onFailed(int code, String message) {
            calls.add("failed " + code + " " + message);
        }

        @Override
        public void onVpnDisable(int messageCode, JSONObject data, String message) {
            calls.add("vpn " + messageCode + " " + data.getString("name") + " " + message);
        }
    }

    @Test
    public void baseResponseListenerChecksStatusSignatureAndVpnCode() {
        SdkConfig.appKey = "key";
        BaseResponseListener listener = new BaseResponseListener(new Recorder());
        // A "success" envelope whose data is correctly signed reaches onSuccess with the parsed
        // name.
        listener.onSucceed(1, body(envelope("success", 0, signed("a"), "m")));
        // Changing the name after signing breaks the signature, which must be reported as code
        // -11.
        listener.onSucceed(1, body(envelope("success", 0, signed("a").replace("\"a\"", "\"b\""), "m")));
        // messageCode 20200 with signed data must go to onVpnDisable with the parsed data and the
        // server message.
        listener.onSucceed(6, body(envelope("fail", 20200, signed("v"), "vpn on")));
        // The same code without data must instead be a plain failure that carries the message.
        listener.onSucceed(5, body(envelope("fail", 20200, null, "denied")));
        // A transport failure reports the request id, here 3, as the code and the body as the
        // message; the HTTP status 500 does not appear.
        listener.onFailed(3, new RestResponse<>(500, "down"));
        assertEquals(Arrays.asList("ok a", "failed -11 signature error", "vpn 20200 v vpn on",
                "failed 20200 denied", "failed 3 down"), calls);

        // A body that is not JSON must fail with -99; the rest of the message is not fixed by the
        // test.
        listener.onSucceed(1, body("<html>"));
        assertTrue(calls.get(5), calls.get(5).startsWith("failed -99 "));
    }

    @Test
    public void finishingAndPlainListenersPassTheBodyOn() {
        SdkConfig.appKey = "key";
        FinishingResponseListener finishing = new FinishingResponseListener(new Recorder()) {
            @Override
            public void onFinished() {
                calls.add("finished");
            }
        };
        // A bare signed object with no envelope still counts as success. onFinished must follow
        // both the success and the failure.
        finishing.onStart(1);
        finishing.onSucceed(1, body(signed("f")));
        // The failure body is null, and the string concatenation prints it as "null".
        finishing.onFailed(2, new RestResponse<String>(0, null));

        ResponseListener plain = new ResponseListener(new SimpleResponse<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                calls.add("simple " + data.getString("name"));
            }
        });
        // The plain listener must pass this unsigned body through to SimpleResponse without a
        // signature check.
        plain.onSucceed(4, body("{\"name\":\"unsigned\"}"));
        new ResponseListener(new Recorder()).onFailed(7, new RestResponse<>(404, "gone"));
        assertEquals(Arrays.asList("ok f", "finished", "failed 2 null", "finished",
                "simple unsigned", "failed 7 gone"), calls);
    }

    private static RestResponse<String> body(String text) {
        return new RestResponse<>(200, text);
    }

    /**
     * The signature is made over the map while it holds only the name, and is added to the map
     * just before serialising.
     */
    private static String signed(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("signature", Crypto.MakeSignature2(map));
        return JSON.toJSONString(map);
    }

    /**
     * data is passed as the signed JSON text, not as a nested object.
     */
    private static String envelope(String status, int messageCode, String data, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("messageCode", messageCode);
        map.put("data", data);
        map.put("message", message);
        return JSON.toJSONString(map);
    }
}
