package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dropbox.mfsdk.request.RemoteRequestUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import server.GameServer;

/**
 * Does the Android host's part for the game activity: the game-services server stand-in on a
 * loopback port, the SDK pointed at it, InstantAppActivity created, started and resumed, and the
 * bridge methods the game's JavaScript calls.
 */
public class GameHost {
    /** The app key InstantAppActivity gives the SDK, which the server signs with. */
    public static final String APP_KEY = "YOUR_MF_APP_KEY";

    public final GameServer server = new GameServer(APP_KEY);
    public ActivityController<InstantAppActivity> controller;

    public InstantAppActivity start(boolean serverUp) throws Exception {
        server.start(0);
        // The SDK's debug mode: the entry request goes to this single host, as -Dmfsdk.host does at start.
        RemoteRequestUrl.IsDebug = true;
        RemoteRequestUrl.setHOST(server.host());
        if (!serverUp) {
            server.stop();
        }
        controller = Robolectric.buildActivity(InstantAppActivity.class).create().start().resume();
        return controller.get();
    }

    /** Calls a bridge method by name, with its JSON argument when it takes one. */
    public void call(String method, String argument) throws Exception {
        Method bridge = argument == null ? InstantAppActivity.class.getMethod(method)
                : InstantAppActivity.class.getMethod(method, String.class);
        bridge.invoke(null, argument == null ? new Object[0] : new Object[]{argument});
    }

    /** Every script the engine's JavaScript bridge received so far. */
    public static List<String> scripts() {
        return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** Lets the main looper run for a moment. */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** Runs the main looper until a received script matches, for at most the given seconds. */
    public static String await(Predicate<String> answer, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String script : scripts()) {
                if (answer.test(script)) {
                    return script;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Creates, starts and resumes the activity the app last asked the system to open, if any. */
    public static Activity launchStarted() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The player's tap on the pay center page's Google Play button: its "Morefun" call. */
    public static void choosePlayPay(Activity payCenter) throws Exception {
        WebView page = findWebView(payCenter.getWindow().getDecorView());
        Object morefun = shadowOf(page).getJavascriptInterface("Morefun");
        Method tap = morefun.getClass().getMethod("onCallGooglePay", String.class);
        tap.setAccessible(true);
        tap.invoke(morefun, "");
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void stop() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }
}
