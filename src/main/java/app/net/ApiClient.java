/*
 * Sends the SDK's server requests: purchase and order reports, account login, bind and switch,
 * password reset, phone verification, game data storage, push token upload and event tracking.
 * Each method builds a parameter map (or, for the GET calls, a URL) from its arguments and the
 * static fields of SdkConfig. It then creates a string request with RequestBuilder for a
 * RemoteRequestUrl endpoint and hands it to the AdDispatcher singleton with a numeric identifier
 * and a response listener. Results arrive only through those listeners, never as return values.
 * The event reports read a token that initXtj stores in MfStorage under "xtj_token", and all four
 * event methods do nothing when SdkConfig.xtjEnabled is false.
 */
package app.net;

import android.content.Context;

import androidx.annotation.NonNull;

import app.callback.BaseResponseListener;
import app.callback.FinishingResponseListener;
import app.callback.ResponseCallback;
import app.callback.ResponseListener;
import app.callback.SimpleResponse;
import app.core.AdDispatcher;
import download.RequestBuilder;
import download.RequestMethod;
import app.model.ExtraData;
import app.model.UserProfile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.enums.MFSort;
import com.dropbox.mfsdk.myinterface.OnBindMobileListener;
import com.dropbox.mfsdk.myinterface.OnSendMobileVerificationCodeListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.dropbox.mfsdk.utils.Crypto;

import app.util.Logger;
import app.util.MfStorage;

import http.HttpRequest;
import rest.RestResponse;
import rest.RequestListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApiClient {

    /**
     * Posts a purchase log to the Log endpoint. orderId and orderNumber are sent under two
     * different keys, "orderId" and "order_id". tradeTime is sent as given, so
     * reportPurchaseWithTime is the entry point for a millisecond timestamp. Unlike the signed
     * calls below, this map gets no signature field.
     */
    public static void reportPurchaseLog(String originalJson, String orderId, String amount, String orderNumber, String tradeTime, int errno, String error, ResponseCallback responseCallback) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("originalJson", originalJson);
        paramsMap.put("orderId", orderId);
        paramsMap.put("order_id", orderNumber);
        paramsMap.put("amount", amount);
        paramsMap.put("error", error);
        paramsMap.put("errno", errno);
        paramsMap.put("trade_time", tradeTime);
        // The device and session fields are read from SdkConfig at call time, so later changes
        // there do not affect a request that has already been built.
        paramsMap.put("app_id", SdkConfig.appId);
        paramsMap.put("dv_type", "0");
        paramsMap.put("username", SdkConfig.username);
        paramsMap.put("uuid", SdkConfig.uuid);
        paramsMap.put("v_sdk", SdkConfig.sdkVersion);
        paramsMap.put("v_app", SdkConfig.appVersion);
        paramsMap.put("dv_id", SdkConfig.dvId);

        // Each request is typed HttpRequest<String>, so listeners receive the body as a String.
        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.Log(), RequestMethod.POST);
        mfRequest.add(paramsMap);
        AdDispatcher.getInstance().dispatch(11, mfRequest, new FinishingResponseListener(responseCallback));
    }

    public static void fetchCsMessages(SimpleResponse callback) {
        // The three values are appended directly to the URL as GET query parameters; no body or
        // signature is sent.
        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.CsMsgNew() + "?app_id=" + SdkConfig.appId + "&username=" + SdkConfig.username + "&dv_id=" + SdkConfig.dvId, RequestMethod.GET);
        AdDispatcher.getInstance().dispatch(9, mfRequest, new FinishingResponseListener(callback));
    }

    public static void reportPurchaseWithTime(String originalJson, String orderId, String amount, String orderNumber, long tradeTimeMillis, int errno, String error, ResponseCallback responseCallback) {
        // tradeTimeMillis is passed to Date as epoch milliseconds. It is formatted in the
        // device's default time zone and locale; for example, 0 gives "1970-01-01 00:00:00" on a
        // UTC device.
        String tradeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(tradeTimeMillis));
        // Delegates so that both entry points share one parameter layout.
        reportPurchaseLog(originalJson, orderId, amount, orderNumber, tradeTime, errno, error, responseCallback);
    }

    public static void reportEnterEvent(final Context context, String serv_new) {
        // Event tracking is off entirely when xtjEnabled is false; nothing is read or sent.
        if(!SdkConfig.xtjEnabled){
            return;
        }
        Map<String,Object> data = new HashMap<String,Object>();
        data.put("username", SdkConfig.username);
        data.put("server_id", SdkConfig.serverId);
        data.put("server_name", SdkConfig.serverName);
        data.put("serv_new", serv_new);
        data.put("uuid", SdkConfig.uuid);

        MfStorage mfStorage = MfStorage.getInstance(context);
        // Reads the token that initXtj stores after a successful init. Until then, the request
        // carries whatever getString yields for the missing key.
        String token = mfStorage.getString("xtj_token");

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("event", "entered");
        // The event payload is sent as one fastjson string in the "data" field rather than as
        // separate form fields, so the server receives nested JSON.
        paramMap.put("data", JSON.toJSONString(data));
        paramMap.put("token", token);

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.XTJ_Event(), RequestMethod.POST);
        mfRequest.add(paramMap);
        // Only success is handled here, by logging the response body.
        AdDispatcher.getInstance().dispatch(113, mfRequest, new FinishingResponseListener(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.debug("Analytics", "Sync Enter Event Success:" + data);
            }
        }));
    }

    public static void initXtj(final Context context){
        if(!SdkConfig.xtjEnabled){
            return;
        }

        MfStorage mfStorage = MfStorage.getInstance(context);
        // Once a token is stored, later calls return here, so init is requested only while no
        // token exists. A failed init stores nothing, and the next call tries again.
        if(mfStorage.getString("xtj_token") != null) {
            return;
        }

        Map<String,Object> paramsMap = new HashMap<String,Object>();
        paramsMap.put("app_id", SdkConfig.appId);
        paramsMap.put("device_type", "0");
        paramsMap.put("device_id", AndroidUtil.getAndroidId(context));
        // The first true flag picks the platform value, checked in this order. For example, with
        // both IsUsEu and IsDebug true the value is "6", and with none true it is "2".
        if(RemoteRequestUrl.IsChessClass) {
            paramsMap.put("platform", "3");
        }else if(RemoteRequestUrl.IsUsEu) {
            paramsMap.put("platform", "6");
        }else if(RemoteRequestUrl.IsDebug) {
            paramsMap.put("platform", "-1");
        }else if(RemoteRequestUrl.IsKoLocal) {
            paramsMap.put("platform", "5");
        }else {
            paramsMap.put("platform", "2");
        }

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.XTJ_Init(), RequestMethod.POST);
        mfRequest.add(paramsMap);
        AdDispatcher.getInstance().dispatch(112, mfRequest, new FinishingResponseListener(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    // the response carries the session token, so its body is not logged
                    Logger.debug("event", "XTJ init response received");
                    JSONObject jsonObject = JSON.parseObject(data);
                    // The token is kept only when messageCode is 1200. Any other code passes the
                    // if, and a body that fails to parse or lacks a data object lands in the empty
                    // catch. Either way nothing is stored, so the next initXtj retries.
                    if (jsonObject.getIntValue("messageCode") == 1200) {
                        String token = jsonObject.getJSONObject("data").getString("token");
                        MfStorage mfStorage = MfStorage.getInstance(context);
                        mfStorage.putString("xtj_token", token);
                    }
                } catch (Exception e) {
                }
            }
        }));
    }

    /**
     * Same shape as reportEnterEvent, except that the data object carries ad_source and ad_type
     * instead of serv_new and the event name is "ad_start". All three event reports pass
     * identifier 113 to dispatch.
     */
    public static void reportAdStart(Context context, String adSource, String adType) {
        if(!SdkConfig.xtjEnabled){
            return;
        }

        Map<String,Object> data = new HashMap<String,Object>();
        data.put("username", SdkConfig.username);
        data.put("server_id", SdkConfig.serverId);
        data.put("server_name", SdkConfig.serverName);
        data.put("uuid", SdkConfig.uuid);
        data.put("ad_source", adSource);
        data.put("ad_type", adType);

        MfStorage mfStorage = MfStorage.getInstance(context);
        String token = mfStorage.getString("xtj_token");

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("event", "ad_start");
        paramMap.put("data", JSON.toJSONString(data));
        paramMap.put("token", token);

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.XTJ_Event(), RequestMethod.POST);
        mfRequest.add(paramMap);
        AdDispatcher.getInstance().dispatch(113, mfRequest, new FinishingResponseListener(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.debug("Analytics", "Sync Ad Start Event Success:" + data);
            }
        }));
    }

    /**
     * Mirrors reportAdStart, differing only in the event name "ad_complete" and the logged
     * message.
     */
    public static void reportAdComplete(Context context, String adSource, String adType) {
        if(!SdkConfig.xtjEnabled){
            return;
        }

        Map<String,Object> data = new HashMap<String,Object>();
        data.put("username", SdkConfig.username);
        data.put("server_id", SdkConfig.serverId);
        data.put("server_name", SdkConfig.serverName);
        data.put("uuid", SdkConfig.uuid);
        data.put("ad_source", adSource);
        data.put("ad_type", adType);

        MfStorage mfStorage = MfStorage.getInstance(context);
        String token = mfStorage.getString("xtj_token");

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("event", "ad_complete");
        paramMap.put("data", JSON.toJSONString(data));
        paramMap.put("token", token);

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.XTJ_Event(), RequestMethod.POST);
        mfRequest.add(paramMap);
        AdDispatcher.getInstance().dispatch(113, mfRequest, new FinishingResponseListener(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.debug("Analytics", "Sync Ad Complete Event Success:" + data);
            }
        }));
    }

    public static void fetchLocalCountry(SimpleResponse callback) {
        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.localCountry(), RequestMethod.GET);
        // This is the only call here that wraps its callback in ResponseListener.
        AdDispatcher.getInstance().dispatch(12, mfRequest, new ResponseListener(callback));
    }

    /**
     * Posts a billing purchase together with its signature string. The app version goes under the
     * short key "s" and the order id under "order_id".
     */
    public static void notifyGooglePurchase(String originalJson, String signatures, String orderId, ResponseCallback responseCallback) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("originalJson", originalJson);
        paramsMap.put("signatures", signatures);
        paramsMap.put("order_id", orderId);
        paramsMap.put("s", SdkConfig.appVersion);
        paramsMap.put("app_id", SdkConfig.appId);
        paramsMap.put("dv_id", SdkConfig.dvId);
        paramsMap.put("uuid", SdkConfig.uuid);
        paramsMap.put("dv_type", "0");
        // MakeSignature2 receives the map before "signature" is added, so every field meant to be
        // signed has to be put before this call.
        paramsMap.put("signature", Crypto.MakeSignature2(paramsMap));

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.googleNotify(), RequestMethod.POST);
        mfRequest.add(paramsMap);
        AdDispatcher.getInstance().dispatch(9, mfRequest, new FinishingResponseListener(responseCallback));
    }

    /**
     * Sends the same fields as switchMfAccount; only the endpoint and the dispatch identifier
     * differ (4 here, 2 there). dv_type is put as the integer 0 here, whereas the purchase calls
     * use the string "0".
     */
    public static void bindMfAccount(String platform, String account, String password, String email, String nickName, ResponseCallback<UserProfile> responseCallback) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("platform", platform);
        paramsMap.put("app_id", SdkConfig.appId);
        paramsMap.put("dv_id", SdkConfig.dvId);
        paramsMap.put("dv_type", 0);
        paramsMap.put("account", account);
        paramsMap.put("password", password);
        paramsMap.put("email", email);
        paramsMap.put("nickname", nickName);
        paramsMap.put("signature", Crypto.MakeSignature2(paramsMap));

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.mfBind(), RequestMethod.POST);
        mfRequest.add(paramsMap);
        AdDispatcher.getInstance().dispatch(4, mfRequest, new BaseResponseListener(responseCallback));
    }

    public static void switchMfAccount(String platform, String account, String password, String email, String nickName, ResponseCallback<UserProfile> responseCallback) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("platform", platform);
        paramsMap.put("app_id", SdkConfig.appId);
        paramsMap.put("dv_id", SdkConfig.dvId);
        paramsMap.put("dv_type", 0);
        paramsMap.put("account", account);
        paramsMap.put("password", password);
        paramsMap.put("email", email);
        paramsMap.put("nickname", nickName);
        paramsMap.put("signature", Crypto.MakeSignature2(paramsMap));

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.mfSwitch(), RequestMethod.POST);
        mfRequest.add(paramsMap);
        AdDispatcher.getInstance().dispatch(2, mfRequest, new BaseResponseListener(responseCallback));
    }

    /**
     * Signs a map that holds only the email; no app or device fields are sent.
     */
    public static void forgotPassword(String email, ResponseCallback responseCallback) {
        Map<String, Object> param = new HashMap<>();
        param.put("email", email);
        param.put("signature", Crypto.MakeSignature2(param));

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.ForgotPassword(), RequestMethod.POST);

        mfRequest.add(param);
        AdDispatcher.getInstance().dispatch(3, mfRequest, new BaseResponseListener(responseCallback));
    }

    /**
     * Logs in by platform and credentials; the callback is typed for a UserProfile result.
     */
    public static void localAccountLogin(String platform, String account, String password, ResponseCallback<UserProfile> responseCallback) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("platform", platform);
        paramsMap.put("app_id", SdkConfig.appId);
        paramsMap.put("dv_id", SdkConfig.dvId);
        paramsMap.put("dv_type", 0);
        paramsMap.put("account", account);
        paramsMap.put("password", password);
        paramsMap.put("signature", Crypto.MakeSignature2(paramsMap));

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.localAccount(), RequestMethod.POST);
        mfRequest.add(paramsMap);
        AdDispatcher.getInstance().dispatch(5, mfRequest, new BaseResponseListener(responseCallback));
    }

    /**
     * Plain GET with no parameters and no signature.
     */
    public static void fetchExtra(ResponseCallback responseCallback) {
        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.extra(), RequestMethod.GET);

        AdDispatcher.getInstance().dispatch(8, mfRequest, new BaseResponseListener(responseCallback));
    }

    /**
     * uuid and token come from the caller rather than SdkConfig, and dv_type comes from
     * SdkConfig.dvType, which defaults to "0".
     */
    public static void createOrder(String uuid, String productId, String token, String extInfo, String tag, ResponseCallback responseCallback) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("app_id", SdkConfig.appId);
        paramsMap.put("uuid", uuid);
        paramsMap.put("extInfo", extInfo);
        paramsMap.put("product_id", productId);
        paramsMap.put("tag", tag);
        paramsMap.put("token", token);
        paramsMap.put("dv_type", SdkConfig.dvType);
        paramsMap.put("dv_id", SdkConfig.dvId);
        paramsMap.put("v_sdk", SdkConfig.sdkVersion);
        paramsMap.put("v_app", SdkConfig.appVersion);
        paramsMap.put("signature", Crypto.MakeSignature2(paramsMap));

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.createOrder(), RequestMethod.POST);
        mfRequest.add(paramsMap);
        AdDispatcher.getInstance().dispatch(10, mfRequest, new BaseResponseListener(responseCallback));
    }

    /**
     * Posts the phone, dial code and username with the session token stored under "token", a
     * different key from the event token. A null dialCode is sent as an empty string. The listener
     * gets onSuccess only for messageCode 10000, and onFailed with the server message for any
     * other code.
     */
    public static void sendVerificationCode(@NonNull Context context, String dialCode, @NonNull String phone, @NonNull OnSendMobileVerificationCodeListener
            mobileVerificationListener) {
        MfStorage mfStorage = MfStorage.getInstance(context);
        String token = mfStorage.getString("token");

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("dialcode", dialCode == null ? "" : dialCode);
        paramMap.put("phone", phone);
        paramMap.put("username", SdkConfig.username);
        paramMap.put("token", token);
        paramMap.put("signature", Crypto.MakeSignature2(paramMap));
        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.sendCode(), RequestMethod.POST);
        mfRequest.add(paramMap);
        // An anonymous BaseResponseListener overrides both outcomes so that results go to the
        // phone listener instead of a ResponseCallback.
        AdDispatcher.getInstance().dispatch(14, mfRequest, new BaseResponseListener() {
            @Override
            public void onSucceed(int what, RestResponse<String> response) {
                Logger.debug("response: ", response.get());
                BaseResponse<String> baseResponse = null;
                try {
                    baseResponse = JSON.parseObject(response.get(), new TypeReference<BaseResponse<String>>() {
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a parse error baseResponse stays null, so the check below is skipped
                    // and the listener is called only once.
                    mobileVerificationListener.onFailed("ParseError");
                }
                if (baseResponse != null) {
                    if (baseResponse.messageCode == 10000) {
                        mobileVerificationListener.onSuccess(baseResponse.message);
                    } else {
                        mobileVerificationListener.onFailed(baseResponse.message);
                    }
                }
            }

            @Override
            public void onFailed(int what, RestResponse<String> response) {
                // The listener gets the raw failure body when there is one, and otherwise the
                // fixed text "Network error!".
                if (response.get() != null) {
                    mobileVerificationListener.onFailed(response.get());
                } else {
                    mobileVerificationListener.onFailed("Network error!");
                }
            }
        });
    }

    /**
     * Posts the entered code with the stored "token"; results follow the same 10000 rule as
     * sendVerificationCode.
     */
    public static void associatePhone(@NonNull Context context, @NonNull String code, @NonNull OnBindMobileListener onBindMobileListener) {
        MfStorage mfStorage = MfStorage.getInstance(context);
        String token = mfStorage.getString("token");

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("code", code);
        paramMap.put("token", token);
        paramMap.put("signature", Crypto.MakeSignature2(paramMap));
        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.associatePhone(), RequestMethod.POST);
        mfRequest.add(paramMap);
        AdDispatcher.getInstance().dispatch(15, mfRequest, new BaseResponseListener() {
            @Override
            public void onSucceed(int what, RestResponse<String> response) {
                Logger.debug("response: ", response.get());
                BaseResponse<String> baseResponse = null;
                try {
                    baseResponse = JSON.parseObject(response.get(), new TypeReference<BaseResponse<String>>() {
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    onBindMobileListener.onFailed("ParseError");
                    // Returning here keeps the null branch below from firing a second onFailed
                    // after a parse error.
                    return;
                }
                // Unlike sendVerificationCode, a null parse result is reported to the listener as
                // a failure.
                if (baseResponse == null) {
                    onBindMobileListener.onFailed("Error:Result null");
                } else if (baseResponse.messageCode == 10000) {
                    onBindMobileListener.onSuccess(baseResponse.message);
                } else {
                    onBindMobileListener.onFailed(baseResponse.message);
                }
            }

            @Override
            public void onFailed(int what, RestResponse<String> response) {
                if (response.get() != null) {
                    onBindMobileListener.onFailed(response.get());
                } else {
                    onBindMobileListener.onFailed("Network error!");
                }
            }
        });
    }

    public static void setGameData(String deviceId, String cacheId, String data, SimpleResponse<BaseResponse> callback) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("app_id", SdkConfig.appId);
        // A null or empty deviceId falls back to SdkConfig.dvId. For example, "" sends dvId, while
        // "abc" is sent as is.
        paramsMap.put("device_id", (deviceId == null || deviceId.isEmpty()) ? SdkConfig.dvId : deviceId);
        paramsMap.put("cache_id", cacheId);
        paramsMap.put("data", data);
        paramsMap.put("signature", Crypto.MakeSignature2(paramsMap));

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.setGameData(), RequestMethod.POST);
        mfRequest.add(paramsMap);
        AdDispatcher.getInstance().dispatch(16, mfRequest, new BaseResponseListener(callback));
    }

    /**
     * Fetches stored game data: cacheId is sent as the query term, the page size is fixed at 20,
     * and sort is sent as its toString() name. This call uses a bare RequestListener, so it parses
     * the reply itself and treats only status "success" as success. Any other status passes
     * messageCode and message to onFailed. A transport failure reports code 201 with "network
     * exception!".
     */
    public static void getGameData(String deviceId, String cacheId, int page, MFSort sort, SimpleResponse<ExtraData> callback) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("app_id", SdkConfig.appId);
        paramsMap.put("device_id", (deviceId == null || deviceId.isEmpty()) ? SdkConfig.dvId : deviceId);
        paramsMap.put("query", cacheId);
        paramsMap.put("page", page);
        paramsMap.put("size", 20);
        // sort has to be non-null, since toString() is called on it here.
        paramsMap.put("sort", sort.toString());
        paramsMap.put("signature", Crypto.MakeSignature2(paramsMap));

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.getGameData(), RequestMethod.POST);
        mfRequest.add(paramsMap);
        AdDispatcher.getInstance().dispatch(17, mfRequest, new RequestListener<String>() {


            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, RestResponse<String> response) {
                // The body is parsed into a BaseResponse whose data is an ExtraData; on success
                // only that data object is passed on.
                BaseResponse<ExtraData> baseResponse = JSON.parseObject(response.get(), new TypeReference<BaseResponse<ExtraData>>() {
                });
                String status = baseResponse.status;
                // The null check comes first, so a reply with no status counts as a failure.
                if (status != null && status.equals("success")) {
                    callback.onSuccess(baseResponse.data);
                } else {
                    callback.onFailed(baseResponse.messageCode, baseResponse.message);
                }
            }

            @Override
            public void onFinish(int what) {

            }

            @Override
            public void onFailed(int what, RestResponse response) {
                callback.onFailed(201, "network exception!");
            }
        });
    }

    /**
     * Signs with Crypto.MakeSignature, whereas the other signed calls use MakeSignature2.
     */
    public static void uploadFcmToken(String fcmToken, ResponseCallback<String> fcmTokenListener) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("app_id", SdkConfig.appId);
        paramsMap.put("username", SdkConfig.username);
        paramsMap.put("fcm_token", fcmToken);
        paramsMap.put("signature", Crypto.MakeSignature(paramsMap));

        HttpRequest<String> mfRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.fcmToken(), RequestMethod.POST);
        mfRequest.add(paramsMap);
        AdDispatcher.getInstance().dispatch(13, mfRequest, new BaseResponseListener(fcmTokenListener));
    }

    public static void fetchPlugins(RequestListener listener) {
        // The caller's listener goes straight to dispatch with identifier 99, so it receives the
        // unparsed response.
        HttpRequest<String> pluginRequest = RequestBuilder.createStringRequest(RemoteRequestUrl.plugin() + "?app_id=" + SdkConfig.appId, RequestMethod.GET);
        AdDispatcher.getInstance().dispatch(99, pluginRequest, listener);
    }
}
