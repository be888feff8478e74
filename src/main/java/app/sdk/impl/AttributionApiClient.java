/*
 * Sends requests to the attribution callback service; BaseApi joins the base path from getApiPath
 * with each endpoint. All three calls go through sendEncrypted and pass the response to the
 * caller's listeners. queryConfig and queryEvents post an empty JSON object, and ackEvent posts
 * the eventId.
 */
package app.sdk.impl;

import android.content.Context;
import android.text.TextUtils;

import app.net.BaseApi;
import app.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class AttributionApiClient extends BaseApi {

    private final String configPath = "/api/cb/queryConfig";
    private final String eventsPath = "/api/cb/queryEvents";
    private final String ackPath = "/api/cb/ack";

    @Override
    protected String getApiPath() {
        return "/overseas_attribution_callback_service";
    }

    public AttributionApiClient(Context context) {
        super(context);
    }

    public void queryConfig(NetRequest.SuccessListener success, NetRequest.FailureListener failure) {
        NetRequest.Builder builder = new NetRequest.Builder();
        JSONObject data = new JSONObject();
        builder.setUrl(getUrl(configPath)).setData(data);
        builder.setSuccessListener(success).setFailureListener(failure);
        // Only the config query sets three retries; queryEvents and ackEvent keep the builder's
        // default.
        builder.setRetryCount(3);
        sendEncrypted(builder, true);
    }

    public void ackEvent(String eventId, NetRequest.SuccessListener success, NetRequest.FailureListener failure) {
        // A null or empty ID returns without a request, and neither listener is called.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("eventId", eventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequest.Builder builder = new NetRequest.Builder();
        builder.setUrl(getUrl(ackPath)).setData(data);
        builder.setSuccessListener(success).setFailureListener(failure);
        // The true flag matches queryConfig, queryEvents and AccountApiClient.login.
        sendEncrypted(builder, true);
    }

    public void queryEvents(NetRequest.SuccessListener success, NetRequest.FailureListener failure) {
        NetRequest.Builder builder = new NetRequest.Builder();
        JSONObject data = new JSONObject();
        builder.setUrl(getUrl(eventsPath)).setData(data);
        builder.setSuccessListener(success).setFailureListener(failure);
        sendEncrypted(builder, true);
    }

}
