/*
 * Runs ApiClient calls against a local GameServer. Each call must reach its callback, and the
 * server must have received the expected, correctly signed fields. setUp starts a fresh server,
 * points RemoteRequestUrl at it, and sets the static SdkConfig key, app id and device id; tearDown
 * stops it. Callbacks arrive through the main looper, so await keeps idling that looper until a
 * result appears. Each test method gets a new server, so every test adds the accounts it needs at
 * its start.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.enums.MFSort;
import com.dropbox.mfsdk.myinterface.OnBindMobileListener;
import com.dropbox.mfsdk.myinterface.OnSendMobileVerificationCodeListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.utils.Crypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.callback.ResponseCallback;
import app.callback.SimpleResponse;
import app.model.ExtraData;
import app.model.UserProfile;
import app.util.MfStorage;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private GameServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server is given the same app key that SdkConfig.appKey is set to below, so both
        // sides sign with "key".
        server = new GameServer("key");
        server.start(0);
        RemoteRequestUrl.setHOST(server.host());
        SdkConfig.appKey = "key";
        SdkConfig.appId = "app";
        SdkConfig.dvId = "device-1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 10 s and idles the main looper between checks so posted callbacks can run.
     * If no callback sets a non-null value in time, the test fails with "no callback".
     */
    static <T> T await(AtomicReference<T> ref) {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("no callback", ref.get());
        return ref.get();
    }

    /**
     * Keeps either the decoded data or "failed <code>" in one reference, so a single await covers
     * both outcomes.
     */
    private static class Result<T> extends ResponseCallback<T> {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onSuccess(T data) {
            value.set(data);
        }

        @Override
        public void onFailed(int code, String message) {
            value.set("failed " + code);
        }
    }

    private static class Profile extends Result<UserProfile> {
    }

    private static class Data extends Result<JSONObject> {
    }

    /** The server's copy of what the last call to an endpoint sent, with its signature checked. */
    private Map<String, String> sentSigned(String endpoint) {
        // Recomputes the signature over the fields the server received and compares it with the
        // sent one, using the endpoint name as the failure message.
        Map<String, Object> fields = new HashMap<>(server.lastParams(endpoint));
        assertEquals(endpoint, Crypto.MakeSignature2(fields), fields.get("signature"));
        return server.lastParams(endpoint);
    }

    @Test
    public void accountCallsAreSignedAndReachTheirCallbacks() {
        server.addAccount("MBean", "player01", "secret1", "p@example.com");
        Profile login = new Profile();
        // A switch with the right password must return the profile of the account added above.
        ApiClient.switchMfAccount("MBean", "player01", "secret1", "", "", login);
        assertEquals("player01", ((UserProfile) await(login.value)).getUsername());
        assertEquals("player01", sentSigned("mfSwitch").get("account"));

        Profile wrong = new Profile();
        ApiClient.switchMfAccount("MBean", "player01", "nope", "", "", wrong);
        // A wrong password must come back from this server as failure code 1003.
        assertEquals("failed 1003", await(wrong.value));

        Profile local = new Profile();
        // The login succeeds even with the password "x".
        ApiClient.localAccountLogin("MBean", "player01", "x", local);
        assertEquals("player01", ((UserProfile) await(local.value)).getUsername());


        Data forgot = new Data();
        // The address of a known account succeeds with a JSON object; an unknown address fails
        // with 1002.
        ApiClient.forgotPassword("p@example.com", forgot);
        assertTrue(await(forgot.value) instanceof JSONObject);
        Data unknown = new Data();
        ApiClient.forgotPassword("nobody@example.com", unknown);
        assertEquals("failed 1002", await(unknown.value));

        Profile bind = new Profile();
        // Binding a new account must return a profile and send a signed mfBind request.
        ApiClient.bindMfAccount("MBean", "player02", "secret2", "q@example.com", "", bind);
        assertTrue(await(bind.value) instanceof UserProfile);
        assertEquals("player02", sentSigned("mfBind").get("account"));
    }

    @Test
    public void orderEventDataAndPhoneCallsReachTheServer() {
        server.addAccount("MBean", "player03", "secret3", "");
        Profile login = new Profile();
        ApiClient.switchMfAccount("MBean", "player03", "secret3", "", "", login);
        UserProfile user = (UserProfile) await(login.value);
        // The profile's uuid and token are copied into SdkConfig and MfStorage before the order,
        // event, data and phone calls that follow.
        SdkConfig.uuid = user.getUuid();
        MfStorage.getInstance(context).putString("token", user.getToken());

        Data order = new Data();
        ApiClient.createOrder(user.getUuid(), "item1", user.getToken(), "ext", "Google", order);
        // The order id from createOrder ties the purchase notice and the log call below to the
        // same order.
        String orderId = ((JSONObject) await(order.value)).getString("order_id");
        AtomicReference<String> notified = new AtomicReference<>();
        ApiClient.notifyGooglePurchase("{\"productId\":\"item1\",\"orderId\":\"GPA.1\"}", "sig", orderId, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                notified.set(data);
            }
        });
        assertEquals("ok", await(notified));
        // The notice must leave the order marked paid on the server, and its request must carry a
        // valid signature.
        assertTrue(server.isPaid(orderId));
        sentSigned("googleNotify");

        AtomicReference<Object> logged = new AtomicReference<>();
        // Only the order id of the log request is checked; the other arguments are passed as they
        // are.
        ApiClient.reportPurchaseWithTime("{}", "GPA.1", "0.99", orderId, 0L, 3, "failed", new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                logged.set(data);
            }
        });
        await(logged);
        assertEquals(orderId, server.lastParams("Log").get("order_id"));

        // initXtj stores xtj_token once its request returns. This loop idles until then and shares
        // one 10 s deadline with the event wait below.
        ApiClient.initXtj(context);
        long end = System.currentTimeMillis() + 10000;
        while (MfStorage.getInstance(context).getString("xtj_token") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The ad-start event is sent asynchronously, so the loop polls the server's last XTJ_Event
        // fields until an event name appears.
        ApiClient.reportAdStart(context, "ironsource", "rewarded");
        AtomicReference<String> event = new AtomicReference<>();
        while (event.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Map<String, String> sent = server.lastParams("XTJ_Event");
            event.set(sent == null ? null : sent.get("event"));
        }
        assertEquals("ad_start", event.get());

        AtomicReference<Object> saved = new AtomicReference<>();
        // Saves under the key "slot" and then reads it back with 1 and descending order; only the
        // query sent is checked, and the read data becomes the failure message.
        ApiClient.setGameData(null, "slot", "level=3", new SimpleResponse<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                saved.set(data);
            }
        });
        await(saved);
        AtomicReference<ExtraData> read = new AtomicReference<>();
        ApiClient.getGameData(null, "slot", 1, MFSort.desc, new SimpleResponse<ExtraData>() {
            @Override
            public void onSuccess(ExtraData data) {
                read.set(data);
            }
        });
        assertTrue(String.valueOf(await(read)), server.lastParams("getGameData").get("query").equals("slot"));

        AtomicReference<String> sent = new AtomicReference<>();
        ApiClient.sendVerificationCode(context, "+1", "5550100", new PhoneResult(sent));
        assertTrue(await(sent).startsWith("ok"));
        AtomicReference<String> wrongCode = new AtomicReference<>();
        // A code the server never issued must fail; the code it recorded for that number must then
        // bind the phone.
        ApiClient.associatePhone(context, "000000x", new PhoneResult(wrongCode));
        assertTrue(await(wrongCode).startsWith("failed"));
        AtomicReference<String> bound = new AtomicReference<>();
        ApiClient.associatePhone(context, server.lastCode("5550100"), new PhoneResult(bound));
        assertTrue(await(bound).startsWith("ok"));
    }

    /** Both phone listener types, recording "ok ..." or "failed ...". */
    private static class PhoneResult implements OnSendMobileVerificationCodeListener, OnBindMobileListener {
        private final AtomicReference<String> out;

        PhoneResult(AtomicReference<String> out) {
            this.out = out;
        }

        @Override
        public void onSuccess(String msg) {
            out.set("ok " + msg);
        }

        @Override
        public void onFailed(String error) {
            out.set("failed " + error);
        }
    }

    @Test
    public void lookupsAndTokenUploadReachTheirCallbacks() {
        // Sets the username that the customer-service message request is checked to carry.
        SdkConfig.username = "player04";
        AtomicReference<Object> messages = new AtomicReference<>();
        ApiClient.fetchCsMessages(new SimpleResponse<Object>() {
            @Override
            public void onSuccess(String data) {
                messages.set(data);
            }
        });
        await(messages);
        assertEquals("player04", server.lastParams("CsMsgNew").get("username"));

        AtomicReference<Object> country = new AtomicReference<>();
        ApiClient.fetchLocalCountry(new SimpleResponse<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The country code sits inside a "data" object within the reply.
                country.set(data.getJSONObject("data").getString("country_code"));
            }
        });
        assertNotNull(await(country));

        Data extra = new Data();
        ApiClient.fetchExtra(extra);
        // The extra data returned must contain server_time.
        assertTrue(((JSONObject) await(extra.value)).containsKey("server_time"));

        AtomicReference<String> uploaded = new AtomicReference<>();
        ApiClient.uploadFcmToken("fcm-1", new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                uploaded.set(data);
            }
        });
        // The upload reply must contain the token, and its request must be signed.
        assertTrue(await(uploaded).contains("fcm-1"));
        sentSigned("fcmToken");

        AtomicReference<String> plugins = new AtomicReference<>();
        // fetchPlugins takes a RequestListener rather than a callback, so the body is read
        // straight from the response; the request must carry the app id set in setUp.
        ApiClient.fetchPlugins(new rest.RequestListener<String>() {
            public void onStart(int what) {
            }

            public void onSucceed(int what, rest.RestResponse<String> response) {
                plugins.set(response.get());
            }

            public void onFailed(int what, rest.RestResponse<String> response) {
                plugins.set("failed");
            }

            public void onFinish(int what) {
            }
        });
        assertTrue(await(plugins).contains("success"));
        assertEquals("app", server.lastParams("plugin").get("app_id"));
    }
}
