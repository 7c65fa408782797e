/*
 * Drives InstantAppActivity end to end through GameHost. Each test starts the activity against a
 * new GameServer and calls bridge methods by name, as the game's JavaScript would. Results are
 * read from the scripts the engine bridge logged, or from log counts, server parameters and stored
 * state. Tests that need a player call logIn first, which waits for CallBack_DdmLogin and parses
 * its JSON. Screens the app launches are created by polling GameHost.launchStarted, and tearDown
 * stops the activity and the server after each test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.dropbox.mfsdk.utils.Crypto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.Predicate;

import app.model.GlobalConfig;
import app.net.SdkConfig;
import app.util.MfResourceUtil;
import app.util.MfStorage;
import app.util.OrderStorage;

@RunWith(RobolectricTestRunner.class)
public class InstantAppActivityTest {
    /**
     * JUnit builds a new test instance per test, so every test gets its own GameHost and
     * GameServer.
     */
    private final GameHost host = new GameHost();

    /**
     * GameHost.stop skips the activity when it was never started, so tests that fail before start
     * still stop the server.
     */
    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Waits up to 30 seconds for a matching script. On timeout the failure message lists every
     * script received, which shows what the game was told instead.
     */
    private static String answer(Predicate<String> script) throws InterruptedException {
        String found = GameHost.await(script, 30);
        assertNotNull("no answer among " + GameHost.scripts(), found);
        return found;
    }

    /**
     * Counts log lines under the tag whose message contains the text, so exact counts catch calls
     * made twice.
     */
    private static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /**
     * The callback script wraps JSON in ('...'), for example CallBack_DdmLogin('{"token":...}').
     * The text between the first "('" and the last "')" is parsed as the user.
     */
    private JSONObject logIn() throws Exception {
        host.call("DdmLogin", null);
        String script = answer(s -> s.contains("CallBack_DdmLogin"));
        return JSON.parseObject(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')")));
    }

    @Test
    public void startWiresTheEngineSdkAndAdsAndLifecycleReachesThem() throws Exception {
        host.start(true);
        assertEquals(1, logged("SDKWrapper", "init"));
        assertEquals(1, logged("Main", "Start"));
        // One pause and resume cycle must reach both the SDK wrapper and the ad SDK exactly once.
        host.controller.pause().resume();
        assertEquals(1, logged("SDKWrapper", "onPause"));
        assertEquals(1, logged("IronSource", "onPause"));
        host.controller.pause().stop().destroy();
        assertEquals(1, logged("SDKWrapper", "onDestroy"));
    }

    @Test
    public void loginAnswersTheIssuedUserAndShowsTheFloatView() throws Exception {
        Activity game = host.start(true);
        JSONObject user = logIn();
        assertEquals(MfStorage.getInstance(game).getString("token"), user.getString("token"));
        assertTrue(user.getString("userId").length() > 0);
        String hub = MfResourceUtil.getString(game, "mf_game_hub");
        assertTrue(hasButton(game.getWindow().getDecorView(), hub));
    }

    private static boolean hasButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasButton(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void loginFailsAfterSixTriesWhenTheServerIsDown() throws Exception {
        // With false, GameHost stops the server before the activity is created, so every entry
        // request fails.
        host.start(false);
        host.call("DdmLogin", null);
        answer(s -> s.contains("CallBack_DdmLoginFail"));
        // The failure callback must come only after six requests to the entry path were logged.
        assertEquals(6, logged("RequestQueue", "/rest/v3/entry"));
    }

    @Test
    public void anUnknownTokenQuitsToTheSwitchScreenWhereASwitchReachesTheGame() throws Exception {
        Activity game = host.start(true);
        host.server.addAccount("MBean", "player01", "secret1", "");
        // The stored token was never issued by the server, so login must open another activity,
        // which the loop polls for over up to 1000 idle rounds.
        MfStorage.getInstance(game).putString("token", "never-issued");
        host.call("DdmLogin", null);
        Activity login = null;
        for (int i = 0; i < 1000 && login == null; i++) {
            GameHost.idle();
            login = GameHost.launchStarted();
        }
        assertNotNull(login);
        ((CheckBox) login.findViewById(MfResourceUtil.getId(login, "cb_agreement"))).setChecked(true);
        ((EditText) login.findViewById(MfResourceUtil.getId(login, "account"))).setText("player01");
        ((EditText) login.findViewById(MfResourceUtil.getId(login, "password"))).setText("secret1");
        login.findViewById(MfResourceUtil.getId(login, "login_more_fun")).performClick();
        answer(s -> s.contains("CallBack_AccountChange"));
        // A switch from that screen must answer only with CallBack_AccountChange and never with a
        // login callback.
        assertFalse(GameHost.scripts().stream().anyMatch(s -> s.contains("CallBack_DdmLogin")));
    }

    @Test
    public void pricesOfKnownProductsReachTheGame() throws Exception {
        host.start(true);
        // 990000 micros is 0.99 USD. Products that were not added stay unknown to the stub store,
        // so exactly one price comes back.
        BillingClient.addProduct("comiclockyoyolatmnqitem3", BillingClient.ProductType.INAPP, 990000, "USD");
        host.call("GetPaySymbol", null);
        // The regex keeps only the text inside ('...') of the callback, and that text is parsed as
        // a map from product id to price text.
        JSONObject prices = JSON.parseObject(answer(s -> s.contains("CallBack_GetSkuPriceInfo")).replaceAll(".*\\('(.*)'\\);", "$1"));
        assertEquals(1, prices.size());
        assertTrue(prices.getString("comiclockyoyolatmnqitem3").contains("0.99"));
    }

    @Test
    public void payCreatesAnOrderAndEndsUnpaid() throws Exception {
        Activity game = host.start(true);
        logIn();
        // payCents 99 and extStr role-1 become an order stored under "Google" plus the product id,
        // which is read back below.
        host.call("YouLongPay", "{\"payCents\":99,\"productID\":\"comiclockyoyolatmnqitem1\",\"extStr\":\"role-1\"}");
        Activity payCenter = null;
        for (int i = 0; i < 1000 && payCenter == null; i++) {
            GameHost.idle();
            payCenter = GameHost.launchStarted();
        }
        assertNotNull(payCenter);
        assertEquals("role-1", OrderStorage.load(game, "Googlecomiclockyoyolatmnqitem1").getExtInfo());
        // Choosing Google Play opens the billing screen. No completePurchase was called, so the
        // stub store ends the flow as cancelled and the game must hear only the failure callback.
        GameHost.choosePlayPay(payCenter);
        GameHost.launchStarted();
        answer(s -> s.contains("CallBack_YouLongPayFail("));
        assertFalse(GameHost.scripts().stream().anyMatch(s -> s.contains("CallBack_YouLongPaySucc")));
    }

    @Test
    public void roleUploadSendsTheServerAndNewRoleFlag() throws Exception {
        host.start(true);
        logIn();
        // The upload is read back from the last XTJ_Event parameters on the server. The username
        // must equal the SdkConfig value set by the login above.
        host.call("DdmUploadRole", "{\"serverID\":\"s7\",\"serverName\":\"Seven\",\"roleName\":\"Hero\",\"roleType\":2}");
        for (int i = 0; i < 1000 && host.server.lastParams("XTJ_Event") == null; i++) {
            GameHost.idle();
        }
        JSONObject data = JSON.parseObject(host.server.lastParams("XTJ_Event").get("data"));
        assertEquals("s7", data.getString("server_id"));
        assertEquals("Seven", data.getString("server_name"));
        assertEquals("1", data.getString("serv_new"));
        assertEquals(SdkConfig.username, data.getString("username"));
    }

    @Test
    public void rewardedVideoAndRatingAnswerTheGame() throws Exception {
        host.start(true);
        host.call("ShowVideoAd", null);
        // Each answer call waits separately and searches all scripts, so both callbacks must
        // arrive but their order is not checked.
        answer(s -> s.contains("'onRewardVerify'"));
        answer(s -> s.contains("'onAdClose'"));

        host.call("ShowFiveStar", null);
        GameHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is searched for its RatingBar. Within the RatingBar's parent, the first child
        // is the bar and the last child is taken as the submit button.
        ViewGroup content = (ViewGroup) ((RatingBar) findRating(dialog.getWindow().getDecorView())).getParent();
        ((RatingBar) content.getChildAt(0)).setRating(4);
        content.getChildAt(content.getChildCount() - 1).performClick();
        // A rating of 4 reaches the game as the float text '4.0'.
        answer(s -> s.contains("CallBack_FiveStarBack('4.0')"));
    }

    private static View findRating(View view) {
        if (view instanceof RatingBar) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRating(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void verifySignatureAcceptsOnlyMessagesSignedWithTheSalt() throws Exception {
        InstantAppActivity game = host.start(true);
        // The message lists b before a, yet the signed text is 7, then hero, then the salt, so a
        // signature made this way passes. The second call changes a to 8, and the same signature
        // must then fail.
        String signature = Crypto.MD5("7" + "hero" + "YOUR_SIGN_SALT").toLowerCase();
        assertTrue(game.verifySignature("{\"b\":\"hero\",\"a\":7,\"signature\":\"" + signature + "\"}"));
        assertFalse(game.verifySignature("{\"b\":\"hero\",\"a\":8,\"signature\":\"" + signature + "\"}"));
    }

    @Test
    public void entryConfigRules() throws Exception {
        // Config is set on the server before start, so the entry response at login carries it.
        host.server.config("dr_limit", "5,20.5,10");
        host.server.config("purchase_push_rate", "{\"appsflyer\":50,\"facebook\":70}");
        host.start(true);
        logIn();
        // The dr_limit text "5,20.5,10" is parsed into numbers and ordered from highest to lowest.
        // purchase_push_rate gives two percentages, and firebase, absent there, stays 0.
        assertArrayEquals(new Double[]{20.5, 10.0, 5.0}, GlobalConfig.prices);
        assertEquals(50, GlobalConfig.appsflyerPercent);
        assertEquals(70, GlobalConfig.facebookPercent);
        assertEquals(0, GlobalConfig.firebasePercent);

        // Without a notice the config is refused as a whole.
        host.server.notice(null, "", "off");
        // Clearing the log drops the earlier scripts and logs, so the wait and the count below see
        // only the second login.
        ShadowLog.clear();
        host.call("DdmLogin", null);
        answer(s -> s.contains("CallBack_DdmLoginFail"));
        assertEquals(1, logged("js=================InstantAppActivity================", "1002"));
    }
}
