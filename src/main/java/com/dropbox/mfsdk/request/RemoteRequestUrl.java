package com.dropbox.mfsdk.request;

/**
 * The SDK server's addresses. Each endpoint is the current host plus "/rest/v3/" and the endpoint's
 * name. The system property "mfsdk.host", when set, replaces the host and turns on IsDebug, so the
 * entry request goes to that single host only.
 */
public class RemoteRequestUrl {

    public static boolean IsDebug = false;
    public static boolean IsChessClass = false;
    public static boolean IsTwCheck = false;
    public static boolean IsKoLocal = false;
    public static boolean IsUsEu = false;
    public static boolean IsTh = false;

    private static String HOST = "https://sdk.example";

    /**
     * Pages named by the entry config.
     */
    public static String FB_Page;
    public static String Customer;
    public static String User_Center;
    public static String gameHubUrl;

    static {
        String host = System.getProperty("mfsdk.host");
        if (host != null && !host.isEmpty()) {
            HOST = host;
            IsDebug = true;
        }
    }

    public static String getHOST() {
        return HOST;
    }

    public static void setHOST(String host) {
        HOST = host;
    }

    private static String rest(String name) {
        return getHOST() + "/rest/v3/" + name;
    }

    public static String Log() {
        return rest("Log");
    }

    public static String CsMsgNew() {
        return rest("CsMsgNew");
    }

    public static String XTJ_Event() {
        return rest("XTJ_Event");
    }

    public static String XTJ_Init() {
        return rest("XTJ_Init");
    }

    public static String localCountry() {
        return rest("localCountry");
    }

    public static String googleNotify() {
        return rest("googleNotify");
    }

    public static String mfBind() {
        return rest("mfBind");
    }

    public static String mfSwitch() {
        return rest("mfSwitch");
    }

    public static String ForgotPassword() {
        return rest("ForgotPassword");
    }

    public static String localAccount() {
        return rest("localAccount");
    }

    public static String extra() {
        return rest("extra");
    }

    public static String createOrder() {
        return rest("createOrder");
    }

    public static String sendCode() {
        return rest("sendCode");
    }

    public static String associatePhone() {
        return rest("associatePhone");
    }

    public static String setGameData() {
        return rest("setGameData");
    }

    public static String getGameData() {
        return rest("getGameData");
    }

    public static String fcmToken() {
        return rest("fcmToken");
    }

    public static String plugin() {
        return rest("plugin");
    }

    public static String agreement() {
        return rest("agreement");
    }
}
