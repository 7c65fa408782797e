/*
 * Process-wide settings held in public static fields, which any code in the app can read or
 * overwrite without synchronization. The string fields start at empty or fixed defaults, and the
 * three percentages start at 100.
 */
package app.model;

public class GlobalConfig {

    public static String content = "";
    public static String href = "";
    public static String force = "";
    public static String moneyCode = "USD";
    public static String cs_ctrl = "0";
    public static String assess_ctrl = "0";
    public static String with_messenger = "0";
    public static String theme = "";
    /**
     * prices is null until assigned, so readers must check before indexing it.
     */
    public static Double[] prices;
    public static int appsflyerPercent = 100;
    public static int facebookPercent = 100;
    public static int firebasePercent = 100;

    /**
     * Labels such as mContent differ from the field names. prices and the three percentages are
     * not included.
     */
    public static String describe() {
        return "mContent:" + content
                + ",mHref:" + href
                + ",mForce:" + force
                + ",moneyCode:" + moneyCode
                + ",cs_ctrl:" + cs_ctrl
                + ",assess_ctrl:" + assess_ctrl
                + ",theme:" + theme
                + ",with_messenger:" + with_messenger;
    }
}
