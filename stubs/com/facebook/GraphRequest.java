// Stand-in for the Facebook SDK's GraphRequest (not served here): the "me" request, answered on the main looper
// from the logged-in account with its id and the asked "fields" it has.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here, while the Facebook SDK's executeAsync returns a GraphRequestAsyncTask,
     * and answers from the token's stored profile without calling the Graph API, so only fields in
     * that profile come back besides "id".
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    callback.onCompleted(null, new GraphResponse(null, new FacebookException("An active access token must be used")));
                    return;
                }
                try {
                    JSONObject me = new JSONObject();
                    me.put("id", accessToken.getUserId());
                    String fields = parameters.getString("fields", "name");
                    for (String field : fields.split(",")) {
                        if (accessToken.profile.has(field.trim())) {
                            me.put(field.trim(), accessToken.profile.get(field.trim()));
                        }
                    }
                    callback.onCompleted(me, new GraphResponse(me, null));
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(null, new FacebookException(e.getMessage())));
                }
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
