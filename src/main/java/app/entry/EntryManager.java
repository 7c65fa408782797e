/*
 * Sends the SDK entry request to every configured host at once and acts on the first successful
 * response. It stores the returned configuration in static globals and local storage, then reports
 * the login result to the SDK listener. The static fields retryCount, succeeded and hosts are
 * shared across all calls and retries. A failed response calls requestEntry again with reset
 * false, until the retry limit is passed or a host succeeds.
 */
package app.entry;

import android.app.Activity;
import android.content.Context;

import download.RequestBuilder;
import download.RequestMethod;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.Init;
import com.dropbox.mfsdk.google.GameDataManager;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.utils.Crypto;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;

import app.util.AppInfo;
import app.util.Logger;
import app.util.MfStorage;

import http.HttpRequest;
import rest.RestResponse;
import app.network.RequestQueue;
import rest.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.SdkConfig;

import app.model.AppConfig;
import app.model.GlobalConfig;
import app.model.UserAccounts;

import app.analytics.EventTracker;

public class EntryManager {
    /**
     * Counts failed responses across all hosts and retry rounds. It is cleared only when
     * requestEntry is called with reset true.
     */
    private static int retryCount;
    /**
     * Set by the first response whose status is success. Later responses from other hosts are then
     * ignored.
     */
    private static boolean succeeded;

    /**
     * Shared, mutable host list. In the special modes below it is replaced by a single host, and
     * it stays that way for the rest of the process.
     */
    private static List<String> hosts = new ArrayList<String>() {{
        add("https://sdk.example");
    }};


    public static void requestEntry(final Context context, boolean reset) {
        if (reset) {
            retryCount = 0;
            succeeded = false;
        }

        // Any one of these modes replaces the list with the single host from
        // RemoteRequestUrl.getHOST(). Retries then reuse that one host.
        if (RemoteRequestUrl.IsDebug || RemoteRequestUrl.IsChessClass || RemoteRequestUrl.IsTwCheck || RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu) {
            hosts.clear();
            hosts.add(RemoteRequestUrl.getHOST());
        }

        RequestQueue group = RequestBuilder.newRequestQueue(hosts.size());

        for (int i = 0; i < hosts.size(); i++) {
            final String host = hosts.get(i);
            Logger.debug("-", host);

            // Read again for each host, but the value is the same in every iteration. It is sent
            // only if a token was stored by an earlier success.
            String token = MfStorage.getInstance(context).getString("token");

            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("app_id", SdkConfig.appId);
            paramsMap.put("dv_type", "0");
            paramsMap.put("v_app", AppInfo.getVersionName(context));
            paramsMap.put("v_sdk", SdkConfig.sdkVersion);
            paramsMap.put("dv_id", SdkConfig.dvId);
            if (token != null) {
                paramsMap.put("token", token);
            }
            // The signature covers every parameter already in the map, so it must be added last.
            paramsMap.put("signature", Crypto.MakeSignature2(paramsMap));

            HttpRequest<String> request = RequestBuilder.createStringRequest(host + "/rest/v3/entry", RequestMethod.POST);
            request.add(paramsMap);

            // The loop index i is registered as the request's what. onSucceed uses it to find the
            // answering host in hosts.
            group.add(i, request, new RequestListener<String>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, RestResponse<String> response) {

                    // The first successful response wins, and responses arriving later return
                    // here.
                    if(succeeded){
                        return;
                    }

                    try {
                        // The answering host becomes the global host for later requests. This
                        // happens before the status check, so it is set even when the status is
                        // not success.
                        RemoteRequestUrl.setHOST(hosts.get(what));

                        String body = response.get();

                        Logger.debug("AutoSelectResponse", body);

                        BaseResponse<Init> baseResponse = JSON.parseObject(body, new TypeReference<BaseResponse<Init>>() {
                        });
                        if (baseResponse.status != null && baseResponse.status.equals("success")) {
                            // The flag is set before the configuration is applied. If applying it
                            // throws, other hosts are still blocked, and the catch reports 1002.
                            succeeded = true;
                            AppConfig appConfig = baseResponse.data.config;
                            MfStorage.getInstance(context).putObject("mf_config", appConfig);
                            RemoteRequestUrl.FB_Page = appConfig.getFacebook_page();
                            RemoteRequestUrl.Customer = appConfig.getCustomer();
                            RemoteRequestUrl.User_Center = appConfig.getUser_center();
                            if (appConfig.getGamehub_url() != null && !appConfig.getGamehub_url().isEmpty()) {
                                RemoteRequestUrl.gameHubUrl = appConfig.getGamehub_url();
                            }
                            GlobalConfig.content = baseResponse.data.notice.content;
                            GlobalConfig.href = baseResponse.data.notice.href;
                            GlobalConfig.force = baseResponse.data.notice.force;
                            // Missing control flags default to "0", and a missing theme defaults
                            // to an empty string.
                            GlobalConfig.cs_ctrl = appConfig.getCs_ctrl() == null ? "0" : appConfig.getCs_ctrl();
                            GlobalConfig.assess_ctrl = appConfig.getAssess_ctrl() == null ? "0" : appConfig.getAssess_ctrl();
                            GlobalConfig.theme = appConfig.getTheme() == null ? "" : appConfig.getTheme();
                            GlobalConfig.with_messenger = appConfig.getWith_messenger() != null ? appConfig.getWith_messenger() : "0";

                            if(appConfig.getDr_limit()!=null && !appConfig.getDr_limit().isEmpty()) {
                                try {
                                    // A comma list is parsed and then sorted in descending order,
                                    // so "1.99,9.99,4.99" becomes [9.99, 4.99, 1.99]. A single
                                    // value becomes an array of one element.
                                    if(appConfig.getDr_limit().contains(",")) {
                                        String[] split = appConfig.getDr_limit().split(",");
                                        GlobalConfig.prices = new Double[split.length];

                                        for (int j = 0; j < split.length; j++) {
                                            GlobalConfig.prices[j] = Double.parseDouble(split[j]);
                                        }

                                        Arrays.sort(GlobalConfig.prices, Collections.reverseOrder());
                                    }else{
                                        GlobalConfig.prices = new Double[]{Double.parseDouble(appConfig.getDr_limit())};
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The value is parsed as a JSON object of integer percentages.
                            // getIntValue returns 0 for any key that is absent.
                            if (appConfig.getPurchase_push_rate() != null && !appConfig.getPurchase_push_rate().isEmpty()) {
                                JSONObject jsonObject = JSON.parseObject(appConfig.getPurchase_push_rate());
                                GlobalConfig.appsflyerPercent = jsonObject.getIntValue("appsflyer");
                                GlobalConfig.facebookPercent = jsonObject.getIntValue("facebook");
                                GlobalConfig.firebasePercent = jsonObject.getIntValue("firebase");
                            }

                            Logger.info("U:", GlobalConfig.describe());

                            // A null login_portal throws here, and the catch reports 1002.
                            if (appConfig.getLogin_portal().contains("playgame")) {
                                PlayGamesSdk.initialize(context.getApplicationContext());

                                loadPlayerName(context);
                            }


                            if (baseResponse.data.device_users != null && !baseResponse.data.device_users.isEmpty()) {
                                MfStorage.getInstance(context).putObject("mf_account", new UserAccounts(baseResponse.data.device_users));
                            }

                            if (baseResponse.data.user != null) {
                                // The returned token is saved, so the next entry call sends it.
                                MfStorage.getInstance(context).putString("token", baseResponse.data.user.getToken());
                                if (GlobalConfig.content != null && !GlobalConfig.content.isEmpty()) {
                                    // A non-empty notice routes the user to a forced update. The
                                    // return also skips group.cancelAll below.
                                    MF.ForceUpdate(context, JSON.toJSONString(baseResponse.data.user));
                                    return;
                                } else {
                                    // The signature is attached before the user is serialized for
                                    // the listener. Registration is logged only when getNew() is
                                    // 1, while login is logged every time.
                                    baseResponse.data.user.setSignature(Crypto.MakeSignature(baseResponse.data.user));
                                    MF.mfContext.listener.onSuccess(MF.ACTION_LOGIN, JSON.toJSONString(baseResponse.data.user));

                                    if (baseResponse.data.user.getNew() == 1) {
                                        EventTracker.getInstance().logRegistration(context);
                                    }
                                    EventTracker.getInstance().logLogin(context);
                                }
                            } else {
                                // A success status without a user ends with onQuit code 7 and the
                                // server's message.
                                MF.mfContext.listener.onQuit(7, String.valueOf(baseResponse.message));
                            }
                        } else {
                            MF.mfContext.listener.onFailed(MF.ACTION_LOGIN, baseResponse.messageCode, String.valueOf(baseResponse.message));
                        }

                        // Reached for both success and non-success statuses, so the requests to
                        // the remaining hosts are dropped once any host has answered.
                        group.cancelAll();

                    } catch (Exception e) {
                        Logger.debug("AutoSelectException", e.getMessage());
                        MF.mfContext.listener.onFailed(MF.ACTION_LOGIN, 1002, "fail config!");
                    }

                }

                @Override
                public void onFinish(int what) {

                }

                @Override
                public void onFailed(int what, RestResponse<String> response) {
                    // Each failed response, not each round, calls requestEntry again, and every
                    // call re-sends to all hosts. With one host, failures 1 to 5 retry and the
                    // sixth reports code 201, for six attempts in all.
                    retryCount++;

                    // Retry all hosts up to five times until one of them succeeds
                    if (retryCount > 5 || succeeded) {
                        MF.mfContext.listener.onFailed(MF.ACTION_LOGIN, 201, "network exception!");
                    } else {
                        requestEntry(context, false);
                    }
                }
            });
        }


    }

    /**
     * Stores the current player's display name in SdkConfig.gameName once the lookup succeeds. The
     * context must be an Activity for the cast to work, and no failure listener is given.
     */
    private static void loadPlayerName(final Context context) {
        GameDataManager.getInstance().getCurrentPlayer((Activity) context,
                new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        SdkConfig.gameName = player.getDisplayName();
                    }
                }, null);
    }
}
