/*
 * Builds JSON requests for the account service. BaseApi.getUrl joins the service base path from
 * getApiPath with each endpoint. login sends the device's default time zone ID through
 * sendEncrypted, while uploadConversionInfo sends a conversion string through plain send. Both
 * requests set three retries and report through the caller's listeners.
 */
package app.sdk.impl;

import android.content.Context;
import android.text.TextUtils;

import app.net.BaseApi;
import app.net.NetRequest;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountApiClient extends BaseApi {

    private final String loginPath = "/v1/extra/login";
    private final String updatePath = "/api/account/updateFields";
    private final String transformPath = "/api/appsflyer/uploadTransformInfo";

    @Override
    protected String getApiPath() {
        return "/overseas_account_service";
    }

    public AccountApiClient(Context context) {
        super(context);
    }

    public void login(NetRequest.SuccessListener success, NetRequest.FailureListener failure) {
        JSONObject data = new JSONObject();
        try {
            data.put("timezone", TimeZone.getDefault().getID());
        } catch (JSONException e) {
            // The exception is only printed, so the request is still sent, with whatever the
            // object holds.
            e.printStackTrace();
        }
        NetRequest.Builder builder = new NetRequest.Builder();
        builder.setUrl(getUrl(loginPath)).setData(data);
        builder.setSuccessListener(success).setFailureListener(failure);
        builder.setRetryCount(3);
        sendEncrypted(builder, true);
    }

    public void uploadConversionInfo(String conversionInfo, NetRequest.SuccessListener success, NetRequest.FailureListener failure) {
        // Null or empty conversion data sends nothing and calls neither listener, so the caller
        // gets no callback in that case.
        if (TextUtils.isEmpty(conversionInfo)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("conversionInfo", conversionInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequest.Builder builder = new NetRequest.Builder();
        builder.setUrl(getUrl(transformPath)).setData(data);
        builder.setSuccessListener(success).setFailureListener(failure);
        builder.setRetryCount(3);
        send(builder);
    }

}
