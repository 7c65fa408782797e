// Stand-in for the Facebook SDK's LoginManager (not served here): a login succeeds only for the account set by
// setAccount (a test's call) or the run's "facebook.account" property ("id,name,email"); with none it is
// cancelled. The result reaches the registered callback on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;
    private static String[] account;

    private FacebookCallback<LoginResult> callback;
    private String messengerPageId;
    private AccessToken accessToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The Facebook account the next logins sign in as; null id for none. For tests. */
    public static synchronized void setAccount(String id, String name, String email) {
        account = id == null ? null : new String[]{id, name, email};
    }

    private static synchronized String[] account() {
        if (account == null && System.getProperty("facebook.account") != null) {
            return System.getProperty("facebook.account").split(",", 3);
        }
        return account;
    }

    public void logOut() {
        accessToken = null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** The page whose messages the login also asks to receive. */
    public LoginManager setMessengerPageId(String messengerPageId) {
        this.messengerPageId = messengerPageId;
        return this;
    }

    /** Logs in with the permissions; the profile shows the email only when "email" is among them. */
    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final String[] user = account();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (user == null) {
                    callback.onCancel();
                    return;
                }
                JSONObject profile = new JSONObject();
                try {
                    profile.put("name", user.length > 1 ? user[1] : "");
                    if (user.length > 2 && permissions.contains("email")) {
                        profile.put("email", user[2]);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                accessToken = new AccessToken(UUID.randomUUID().toString(), user[0], profile);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }
}
