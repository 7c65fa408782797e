/*
 * Keeps four shared integer settings, each defaulting to 10, plus a single callback. loadConfig
 * overwrites the settings from JSON without firing the callback, so callers invoke notifyListener
 * separately.
 */
package app.ads4;

import org.json.JSONObject;

import app.callback.AdCallback;

public class AdConfig {
    public static int splash = 10;
    public static int reward = 10;
    public static int brand = 10;
    public static int other = 10;
    private static AdCallback listener;

    public static void notifyListener() {
        // Does nothing when no listener has been set.
        if (listener!=null){
            listener.onNotify();
        }
    }

    public static void loadConfig(JSONObject jsonObject) {
        // A null object keeps the previous values.
        if (jsonObject == null)  return;
        try {
            splash = jsonObject.optInt("splash", 10);
            reward = jsonObject.optInt("reward", 10);
            brand = jsonObject.optInt("brand", 10);
            other = jsonObject.optInt("other", 10);
            // Missing keys and negative numbers fall back to 10, so {"splash": -3, "reward": 5}
            // yields 10, 5, 10, 10. Zero is kept.
            if (splash < 0) {
                splash = 10;
            }
            if (reward < 0) {
                reward = 10;
            }
            if (brand < 0) {
                brand = 10;
            }
            if (other < 0) {
                other = 10;
            }
        } catch (Throwable throwable) {
            throwable.getMessage();
        }
    }

    public static void setListener(AdCallback callback) {
        listener = callback;
    }

    public static int getOther() {
        return other;
    }

    public static int getBrand() {
        return brand;
    }

    public static int getReward() {
        return reward;
    }

    public static int getSplash() {
        return splash;
    }
}
