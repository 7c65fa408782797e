package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dropbox.mfsdk.request.RemoteRequestUrl;

import org.robolectric.Robolectric;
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

    public void stop() {
        server.stop();
    }
}
