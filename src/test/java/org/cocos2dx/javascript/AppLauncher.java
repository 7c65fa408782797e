package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric and calls one bridge method, as the game's JavaScript would:
 * mvn -B -q test -Dtest=AppLauncher -Dbridge=METHOD [-Dbridge.arg=JSON] [-Dserver=off]
 * Prints each script the engine's JavaScript bridge receives. YouLongPay and DdmUploadRole log in first; for
 * YouLongPay the launcher also picks Google Play on the pay center page, as the player would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String method = System.getProperty("bridge", "DdmLogin");
        String argument = System.getProperty("bridge.arg");
        GameHost host = new GameHost();
        host.start(!"off".equals(System.getProperty("server")));
        if (method.equals("YouLongPay") || method.equals("DdmUploadRole")) {
            // Both need a logged-in player, as in the game.
            host.call("DdmLogin", null);
            GameHost.await(script -> script.contains("CallBack_DdmLogin"), 60);
        }
        host.call(method, argument);
        if (method.equals("YouLongPay")) {
            // The host opens the pay center, the player picks Google Play, and the host opens the billing screen.
            Activity payCenter = null;
            for (int i = 0; i < 500 && payCenter == null; i++) {
                GameHost.idle();
                payCenter = GameHost.launchStarted();
            }
            if (payCenter != null) {
                GameHost.choosePlayPay(payCenter);
                GameHost.launchStarted();
            }
        }
        if (method.equals("ShowFiveStar")) {
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(ShadowDialog.getLatestDialog() != null ? "rating dialog shown" : "no rating dialog");
        } else if (method.equals("DdmUploadRole")) {
            for (int i = 0; i < 100 && host.server.lastParams("XTJ_Event") == null; i++) {
                GameHost.idle();
            }
            System.out.println("server got " + host.server.lastParams("XTJ_Event"));
        } else {
            // The answer is the first script that calls back into the game for this method.
            GameHost.await(script -> script.contains(method.equals("GetPaySymbol") ? "CallBack_GetSkuPriceInfo" : "CallBack_Ddm")
                    || script.contains("CallBack_YouLongPay") || script.contains("'onAdClose'") || script.contains("'onVideoError'"), 60);
        }
        for (String script : GameHost.scripts()) {
            System.out.println("JS> " + script);
        }
        host.stop();
    }
}
