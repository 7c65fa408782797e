// Stand-in for the Facebook SDK's AccessToken (not served here): the token a login grants, for one user.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private final String token;
    private final String userId;
    /** What the Graph API answers about the user. */
    final JSONObject profile;

    public AccessToken(String token, String userId, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
