/*
 * Serializable configuration record with one getter and setter per field and no logic beyond that.
 * Accessors keep the fields' snake_case spelling, for example getCache_time and setCache_time.
 * Every field except cache_time is a String and starts null until set. No value is validated, so
 * callers must handle null or unexpected text themselves.
 */
package app.model;

import java.io.Serializable;

public class AppConfig implements Serializable {

    private String app_id;

    private String theme;

    /**
     * Control values such as verify_mode, cs_ctrl and assess_ctrl are stored as text rather than
     * booleans or ints, so callers compare or parse the string. GlobalConfig has static fields
     * with some of the same names (cs_ctrl, assess_ctrl, with_messenger, theme) that default to
     * "0" or empty, while these default to null.
     */
    private String verify_mode;
    private String verify_version;
    private String sandbox_version;
    private String gamehub_url;
    private String user_center;
    private String dr_limit;
    private String cs_ctrl;
    private String customer;
    private String assess_ctrl;
    private String facebook_page;

    private String with_messenger;

    private String login_portal;

    /**
     * Kept as a String; any numeric use needs parsing, which throws on text that is not a number.
     */
    private String purchase_push_rate;

    /**
     * The only non-string field; it is 0 when never set.
     */
    private int cache_time;

    public String getApp_id() {
        return app_id;
    }

    public String getAssess_ctrl() {
        return assess_ctrl;
    }

    public int getCache_time() {
        return cache_time;
    }

    public String getCs_ctrl() {
        return cs_ctrl;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDr_limit() {
        return dr_limit;
    }

    public String getFacebook_page() {
        return facebook_page;
    }

    public String getGamehub_url() {
        return gamehub_url;
    }

    public String getLogin_portal() {
        return login_portal;
    }

    public String getPurchase_push_rate() {
        return purchase_push_rate;
    }

    public String getSandbox_version() {
        return sandbox_version;
    }

    public String getTheme() {
        return theme;
    }

    public String getUser_center() {
        return user_center;
    }

    public String getVerify_mode() {
        return verify_mode;
    }

    public String getVerify_version() {
        return verify_version;
    }

    public String getWith_messenger() {
        return with_messenger;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setAssess_ctrl(String assess_ctrl) {
        this.assess_ctrl = assess_ctrl;
    }

    public void setCache_time(int cache_time) {
        this.cache_time = cache_time;
    }

    public void setCs_ctrl(String cs_ctrl) {
        this.cs_ctrl = cs_ctrl;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setDr_limit(String dr_limit) {
        this.dr_limit = dr_limit;
    }

    public void setFacebook_page(String facebook_page) {
        this.facebook_page = facebook_page;
    }

    public void setGamehub_url(String gamehub_url) {
        this.gamehub_url = gamehub_url;
    }

    public void setLogin_portal(String login_portal) {
        this.login_portal = login_portal;
    }

    public void setPurchase_push_rate(String purchase_push_rate) {
        this.purchase_push_rate = purchase_push_rate;
    }

    public void setSandbox_version(String sandbox_version) {
        this.sandbox_version = sandbox_version;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setUser_center(String user_center) {
        this.user_center = user_center;
    }

    public void setVerify_mode(String verify_mode) {
        this.verify_mode = verify_mode;
    }

    public void setVerify_version(String verify_version) {
        this.verify_version = verify_version;
    }

    public void setWith_messenger(String with_messenger) {
        this.with_messenger = with_messenger;
    }
}
