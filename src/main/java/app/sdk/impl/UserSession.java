/*
 * The reply is parsed once in the constructor, missing keys read as 0 or empty strings, and the
 * fields are final afterwards. Construction also writes the user id into app.net.UserSession, so
 * creating an instance changes global state.
 */
package app.sdk.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session parsed from the login reply's data; its user id goes into the common request
 * params.
 */
public class UserSession {
    private final long userId;
    private final long expireTime;
    private final String token;
    private final String number;
    private final String avatar;
    private final String email;

    public UserSession(String data) throws JSONException {
        // Throws JSONException when data is not a JSON object, before any field or the global user
        // id is set.
        JSONObject json = new JSONObject(data);
        userId = json.optLong("userId");
        expireTime = json.optLong("expireTime");
        token = json.optString("token");
        number = json.optString("number");
        avatar = json.optString("avatar");
        email = json.optString("email");
        // This runs even when userId is missing, and in that case it stores 0.
        app.net.UserSession.INSTANCE.setUserId(userId);
    }

    public long getUserId() {
        return userId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getToken() {
        return token;
    }

    public String getNumber() {
        return number;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }
}
