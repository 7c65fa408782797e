/*
 * Serializable user profile read and written through fastjson, holding ids, token, signature,
 * contact, country and timestamp fields. Accessors keep the snake_case field names, for example
 * getCountry_code. The one exception is the new_ field, which the JSONField annotation maps to the
 * JSON key new. Ints default to 0 and strings to null when a value is absent.
 */
package app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserProfile implements Serializable {

    /**
     * status and phone_bind are ints, so an absent value reads as 0 rather than null.
     */
    private int status;

    private String app_id;
    private String dv_id;
    private String token;
    private String signature;
    private int phone_bind;
    private String username;

    private String email;
    private String nickname;
    private String uuid;
    private String user_type;

    private String country_code;
    private String country_name;
    /**
     * created_at and updated_at are kept as raw strings; no date parsing happens here.
     */
    private String created_at;
    private String updated_at;
    private String ip;

    /**
     * new is a reserved word in Java, so the field is named new_ and the annotation maps it to the
     * key new. Being public, it can be read directly as well as through getNew and setNew.
     */
    @JSONField(name="new")
    public int new_;

    public String getApp_id() {
        return app_id;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDv_id() {
        return dv_id;
    }

    public String getEmail() {
        return email;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Exposes new_ under the bean name new, matching the annotation's key.
     */
    public int getNew() {
        return new_;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPhone_bind() {
        return phone_bind;
    }

    public String getSignature() {
        return signature;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDv_id(String dv_id) {
        this.dv_id = dv_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNew(int new_) {
        this.new_ = new_;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone_bind(int phone_bind) {
        this.phone_bind = phone_bind;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
