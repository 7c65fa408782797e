/*
 * Hosts the Cocos2d-x game and bridges its JavaScript to the MFSdk login and payment SDK, an
 * IronSource rewarded-video setup through AdsManager, and SDKWrapper lifecycle forwarding. Static
 * entry points start SDK work and report back by building JavaScript call strings that CallBackTS
 * evaluates on the GL thread. They reach the activity through the static app field, which onCreate
 * sets only for the task-root instance, so those calls need onCreate to have run first.
 */
package org.cocos2dx.javascript;

import app.ads.AdsManager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.Purchase;
import com.android.support.Main;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.myinterface.OnReceiveMessageListener;
import com.dropbox.mfsdk.utils.Crypto;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.common.JSNativeCommon;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantAppActivity extends Cocos2dxActivity {
    /**
     * Prefix for callbacks: JS && short-circuits, so when NativeJavaBridge is not defined the
     * expression yields false instead of throwing a ReferenceError.
     */
    private static final String js_checkNJBridge = "typeof NativeJavaBridge !== 'undefined' && ";
    /**
     * Null until onCreate assigns it, and CallBackTS and the MFSdk calls dereference or pass it.
     */
    private static InstantAppActivity app;

    private static String TAG = "js=================InstantAppActivity================";

    public static void CallBackTS(String script)
    {
        Log.d(TAG, "CallBackTS: " + script);
        // Cocos2d-x runs its JS engine on the GL thread, so the script is queued there rather than
        // evaluated on the calling thread.
        app.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    // Escapes a value for use inside a single-quoted JS string literal
    private static String escapeJs(String value)
    {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; doing it later would double the backslashes just added
        // for quotes and line breaks. Example: it's becomes it\'s, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    //region 魔方
    public static void DdmLogin()//登录
    {
        Log.d(TAG, "DdmLogin: ");
        // The price lookup is started before login; its result reaches JS on its own through
        // CallBack_GetSkuPriceInfo.
        GetPaySymbol();
        // Besides login, this listener handles the ACTION_SWITCH and ACTION_PAY codes, the only
        // place in this class where payment outcomes become JS callbacks.
        MFSdk.getInstance().initAndLogin(app, "YOUR_MF_APP_ID", "YOUR_MF_APP_KEY", new IMFListener() {
            @Override
            public void onFailed(int code, int subCode, String errMsg) {
                Log.d(TAG, "initAndLogin onFailed " + code + ":" + errMsg + "   code:" + subCode);
                // Failure codes other than login and pay are only logged.
                switch (code) {
                    case MF.ACTION_LOGIN:
                        //登录失败回调
                        String callbackScript = js_checkNJBridge + "NativeJavaBridge.instance.CallBack_DdmLoginFail();";
                        CallBackTS(callbackScript);
                        break;
                    case MF.ACTION_PAY:
                        //支付失败
                        String failScript = js_checkNJBridge + String.format("NativeJavaBridge.instance.CallBack_YouLongPayFail(%d, '%s');",subCode,escapeJs(errMsg));
                        CallBackTS(failScript);
                        break;
                }
            }

            @Override
            public void onSuccess(int code, String successMsg) {
                Log.d(TAG, "initAndLogin onSuccess " + code + ":" + successMsg);
                switch (code) {
                    case MF.ACTION_LOGIN:
                        //登录成功回调

                        Map<String, String> loginData = (Map<String, String>) JSON.parse(successMsg);
                        String token = loginData.get("token");
                        String uuid = loginData.get("uuid");
                        JSONObject userObj = new JSONObject();
                        try {
                            userObj.put("userId", uuid);
                            userObj.put("token", token);

                            // escapeJs doubles the backslashes of any JSON escapes, so the JS
                            // literal decodes back to the exact JSON text; JSON's double quotes
                            // need no escaping inside single quotes.
                            String userScript = js_checkNJBridge + "NativeJavaBridge.instance.CallBack_DdmLoginSuccess('" + escapeJs(userObj.toString()) + "');";
                            CallBackTS(userScript);
                        } catch (JSONException e) {
                            String failScript = js_checkNJBridge + "NativeJavaBridge.instance.CallBack_DdmLoginFail();";
                            CallBackTS(failScript);
                        }

                        //显示浮窗
                        MFSdk.getInstance().showFloatView(app);
                        break;
                    case MF.ACTION_SWITCH:
                        //切换账号回调

                        Map<String, String> switchData = (Map<String, String>) JSON.parse(successMsg);
                        String switchedUuid = switchData.get("uuid");

                        // Only the new uuid is forwarded; no token is sent on a switch.
                        String userScript = js_checkNJBridge + "NativeJavaBridge.instance.CallBack_AccountChange('" + escapeJs(switchedUuid) + "');";
                        CallBackTS(userScript);
                        break;
                    case MF.ACTION_PAY:
                        //支付调起成功
                        String paySuccess =  js_checkNJBridge +"NativeJavaBridge.instance.CallBack_YouLongPaySucc();";
                        CallBackTS(paySuccess);
                        break;
                }
            }

            @Override
            public void onPurchasesUpdate(Purchase purchase) {
                Log.d(TAG, "initAndLogin onPurchasesUpdate " + purchase.getProducts().get(0));
            }

            @Override
            public void onQuit(int code, String msg) {
                Log.d(TAG, "initAndLogin onQuit " + code + ":" + msg);
                // Quit code 7 triggers an account switch on the activity; any other code is only
                // logged.
                if (code == 7) {
                    MFSdk.getInstance().switchAccount(InstantAppActivity.app);
                }
            }
        });
    }

    public static void DdmUploadRole(String strJson)//上传角色信息
    {
        Log.d(TAG, "DdmUploadRole: " + strJson);
        try {
            // Any missing key or wrong type throws JSONException, which is only printed, so
            // nothing is uploaded.
            JSONObject jsonObject = new JSONObject(strJson);
            String serverID = jsonObject.getString("serverID");
            String serverName = jsonObject.getString("serverName");
            String roleName = jsonObject.getString("roleName");
            int roleType = jsonObject.getInt("roleType");
            // Only roleType 2 sets the flag; 1 or 3, for example, give false.
            boolean isUploadRoleType = roleType == 2;
            MFSdk.getInstance().updateUserInfo(app, serverID, serverName, roleName, isUploadRoleType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static public void GetPaySymbol() {
        Log.d(TAG, "GetPaySymbol: ");
        List<String> productIDs = new ArrayList<String>();
        // Builds 17 product IDs, the fixed prefix followed by 1 through 17; i < 18 excludes 18.
        for (int i = 1; i < 18; i++) {
            productIDs.add("comiclockyoyolatmnqitem" + i);
        }

        MFSdk.getInstance().getManageSkuPriceInfo(app, productIDs, new MF.OnSkuPriceInfoCallback() {

            @Override
            public void onField(Throwable throwable) {
                // On failure JS receives no price callback at all.
                Log.d(TAG, "getManageSkuPriceInfo  onField: ", throwable);

            }

            @Override
            public void onSuccess(Map<String, String> prices) {
                Log.d(TAG, "getManageSkuPriceInfo: onSuccess");
                // The whole price map becomes one JSON object string, escaped for the
                // single-quoted JS argument.
                String pricesJson = new JSONObject(prices).toString();
                String callbackScript = js_checkNJBridge + "NativeJavaBridge.instance.CallBack_GetSkuPriceInfo('" + escapeJs(pricesJson) +"');";
                CallBackTS(callbackScript);
            }
        });


    }

    /**
     * Recomputes the signature from the remaining fields: values are concatenated in sorted key
     * order with no separators, the salt is appended, and the lowercased MD5 result is compared.
     * Example: {b:2, a:1, signature:s} hashes "12" plus the salt. A message without a signature
     * gives null, so the check fails.
     */
    public boolean verifySignature(String msg){
        Map<String, Object> map = (Map<String, Object>) JSON.parse(msg);
        String signature = (String) map.get("signature");
        map.remove("signature");

        StringBuilder builder = new StringBuilder();
        Object []keys = map.keySet().toArray();
        // Keys are Strings, so Arrays.sort uses their natural order, which makes the result
        // independent of the map's iteration order.
        Arrays.sort(keys);
        for (Object item :keys){
            builder.append(map.get(item));
        }

        String raw = builder.toString() + "YOUR_SIGN_SALT";
        String expected = Crypto.MD5(raw).toLowerCase();

        return expected.equals(signature);
    }

    public static void YouLongPay(String strJson) //发起支付
    {
        Log.d(TAG, "YouLongPay: " + strJson);
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            // The amount is narrowed to float and turned into text, e.g. 499 becomes "499.0" and
            // 4.99 stays "4.99".
            String payCents = String.valueOf((float)jsonObject.getDouble("payCents"));
            String productID = jsonObject.getString("productID");
            String extStr = jsonObject.getString("extStr");
            // No result comes back here; the listener registered in DdmLogin turns ACTION_PAY
            // codes into JS calls.
            MFSdk.getInstance().OpenPayCenter(app, productID, payCents, extStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //endregion
    //region 激励视频
    public static void ShowVideoAd()//播放激励视频
    {
        Log.d(TAG, "ShowVideoAd: ");
        // Outcomes return through rewardedVideoListener, which onCreate registers with AdsManager.
        AdsManager.showRewardedVideo();
    }


    /**
     * Registered with MFSdk in SDKInit; incoming messages are ignored.
     */
    private final OnReceiveMessageListener receiveMessageListener = new OnReceiveMessageListener() {
        @Override
        public void onReceiveMessage(int code, int rType) {

        }
    };
    public static void OnRewardVideoAdLoadEvent(String code ,String callBack)
    {
        // A null callBack is concatenated as the text null, so JS receives the string 'null', e.g.
        // OnRewardVideoAdLoadEvent('onAdClose','null'); the guard here checks AppSDKManager, not
        // NativeJavaBridge.
        String call = "AppSDKManager.Instance.OnRewardVideoAdLoadEvent('" + code + "','" + callBack + "')";
        String script = "typeof AppSDKManager !== 'undefined' && " + call;
        CallBackTS(script);
    }
    /**
     * Only close, reward and show failure reach JS, as onAdClose, onRewardVerify and onVideoError;
     * the other events are just logged.
     */
    private final LevelPlayRewardedVideoListener rewardedVideoListener = new LevelPlayRewardedVideoListener() {
        /**
         * Invoked when the RewardedVideo ad view has opened.
         */
        @Override
        public void onAdOpened(AdInfo adInfo) {

            Log.d(TAG, "onAdOpened: ");
        }

        /**
         * Invoked when the RewardedVideo ad view is closed.
         */
        @Override
        public void onAdClosed(AdInfo adInfo) {
            Log.d(TAG, "onAdClosed: ");
            OnRewardVideoAdLoadEvent("onAdClose",null);
        }

        @Override
        public void onAdAvailable(AdInfo adInfo) {

            Log.d(TAG, "onAdAvailable: ");
        }

        @Override
        public void onAdUnavailable() {
            Log.d(TAG, "onAdUnavailable: ");
        }

        /**
         * Called when the user clicks on a rewarded video.
         */
        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            Log.d(TAG, "onAdClicked: ");
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            Log.d(TAG, "onAdRewarded: ");
            OnRewardVideoAdLoadEvent("onRewardVerify",null);
        }

        /**
         * Invoked when showing a rewarded video has failed.
         */
        @Override
        public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
            Log.d(TAG, "onAdShowFailed: ");
            OnRewardVideoAdLoadEvent("onVideoError",null);
        }
    };
    //endregion
    public static void ShowFiveStar()//调起评分对话框
    {
        Log.d(TAG, "ShowFiveStar: ");
        MFSdk.getInstance().showEvaluationDialog(app, "com.hermes.latmnq", "",
                "去商店好评", "按钮", new OnEvaluationDialogClickListener() {
                    @Override
                    public void onEvaluat(float star) {
                        // The rating goes to JS as a quoted string, e.g. 4.0f becomes '4.0';
                        // cancel and unopened send nothing.
                        String fiveStar = js_checkNJBridge + "NativeJavaBridge.instance.CallBack_FiveStarBack('" + star +"');";
                        CallBackTS(fiveStar);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onUnopened() {

                    }
                });
    }

    /**
     * Called from onCreate after app is set and JSNativeCommon.init has run.
     */
    private void SDKInit()
    {
        MFSdk.getInstance().setOnReceiveMessageListener(receiveMessageListener);
        JSNativeCommon.SDKInit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to SDKWrapper after the default handling.
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onBackPressed() {
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        SDKWrapper.getInstance().onConfigurationChanged(config);
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the task-root instance initializes the SDKs and becomes app; other instances return
        // right after super.onCreate and leave app unchanged.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().init(this);
        app = this;
        JSNativeCommon.init(this);
        SDKInit();
        // Initializes only the rewarded-video unit without a user ID; the listener is attached
        // right after so ShowVideoAd outcomes reach JS.
        AdsManager.initAdsWithoutUserId(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
        AdsManager.setRewardedVideoListener(rewardedVideoListener);
        Main.Start(this);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB 5-6-5 color, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        // MFSdk and banner cleanup run for every instance, but SDKWrapper teardown runs only for
        // the task root, matching onCreate, which initialized it only there.
        MFSdk.getInstance().onDestroy(this);
        AdsManager.destroyBanner(this);
        super.onDestroy();
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // The SDK pause calls come after super, mirroring the resume calls in onResume.
        super.onPause();
        SDKWrapper.getInstance().onPause();
        MFSdk.getInstance().onPause(this);
        AdsManager.pauseIronSource(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // SDKWrapper restores and saves state before super in both methods.
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
        MFSdk.getInstance().onResume(this);
        AdsManager.resumeIronSource(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // The Tapjoy session is started here and stopped in onStop, both through AdsManager.
        SDKWrapper.getInstance().onStart();
        super.onStart();
        AdsManager.startTapjoy(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
        AdsManager.stopTapjoy(this);
    }
}
