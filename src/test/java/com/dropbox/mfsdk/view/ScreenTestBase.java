/*
 * Base for the SDK screen tests. Before each test it sets the static SdkConfig values, starts a
 * new GameServer and points RemoteRequestUrl at it. It also installs a game listener that appends
 * one line per call to heard and stores an AppConfig under mf_config. After each test it stops the
 * server. Subclasses open MFActivity on a view and use the helpers, which look views up by
 * resource name, type, click and run the main looper, waiting with waitFor for replies that come
 * later.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.model.AppConfig;
import app.net.SdkConfig;
import app.util.MfResourceUtil;
import app.util.MfStorage;
import server.GameServer;

/** Runs the server stand-in on loopback, records what the game's listener hears, opens MFActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected GameServer server;
    /** "ok code msg" or "fail code subCode msg" for each listener call. */
    protected final List<String> heard = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // These are static fields read by the SDK, so they stay set across tests. Only xtjEnabled
        // is put back in stopServer.
        SdkConfig.appKey = "test-key";
        SdkConfig.appId = "app1";
        SdkConfig.dvId = "device-1";
        // analytics are not set up here
        SdkConfig.xtjEnabled = false;
        // The server is built with the same key the SDK holds in SdkConfig.appKey, and a new one
        // is started for every test.
        server = new GameServer(SdkConfig.appKey);
        server.start(0);
        RemoteRequestUrl.setHOST(server.host());
        MF.mHandler = null;
        // Each listener call becomes one line in heard, in call order, and tests read the lines by
        // index. Purchase updates are not recorded.
        MF.imfListener = new IMFListener() {
            public void onSuccess(int code, String msg) { heard.add("ok " + code + " " + msg); }
            public void onFailed(int code, int subCode, String msg) { heard.add("fail " + code + " " + subCode + " " + msg); }
            public void onQuit(int code, String msg) { heard.add("quit " + code + " " + msg); }
            public void onPurchasesUpdate(Purchase purchase) { }
        };
        // The config is stored before any activity opens, so screens that read mf_config find
        // these three login portals.
        AppConfig config = new AppConfig();
        config.setLogin_portal("google,facebook,playgame");
        MfStorage.getInstance(RuntimeEnvironment.getApplication()).putObject("mf_config", config);
    }

    @After
    public void stopServer() {
        server.stop();
        // The flag is static, so restoring it keeps the false value from leaking into test classes
        // that do not extend this base.
        SdkConfig.xtjEnabled = true;
    }

    protected MFActivity open(int view) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFActivity.class).putExtra("view", view);
        return Robolectric.buildActivity(MFActivity.class, intent).setup().get();
    }

    /**
     * Ids are resolved by name at run time through MfResourceUtil. A name with no view under root
     * gives whatever findViewById returns for that id.
     */
    protected static <T extends View> T find(View root, String id) {
        return root.findViewById(MfResourceUtil.getId(root.getContext(), id));
    }

    protected static <T extends View> T find(Activity activity, String id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    protected static void type(Activity activity, String id, String text) {
        ((EditText) find(activity, id)).setText(text);
    }

    /**
     * One idle runs work that the click posted to the main looper. Network replies that arrive
     * later need waitFor instead.
     */
    protected static void click(Activity activity, String id) {
        find(activity, id).performClick();
        idle();
    }

    protected static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    protected static String text(Activity activity, String id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String string(String name) {
        return MfResourceUtil.getString(RuntimeEnvironment.getApplication(), name);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is polled every 10 ms while the main looper runs. After 10 seconds the
        // final assert fails the test rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Logs in with an account through the login screen, agreement ticked. */
    protected MFActivity logIn(String account, String password) throws InterruptedException {
        MFActivity activity = open(MFActivity.VIEW_LOGIN);
        ((CheckBox) find(activity, "cb_agreement")).setChecked(true);
        type(activity, "account", account);
        type(activity, "password", password);
        click(activity, "login_more_fun");
        return activity;
    }
}
