/*
 * Runs the login flow for a single process-wide instance. startLogin reuses a session that has a
 * nonzero expire time. Otherwise it checks Play services through ApiFacade, calls
 * AccountApiClient.login, stores the returned UserSession, pushes its token to AppConfig and
 * uploads the conversion data. Each step is logged as a SeaHorseSdk_Login event, and the outcome
 * goes to the SDK result callback. Any failure starts a loop that waits ten seconds and tries
 * again until a login succeeds.
 */
package app.sdk.impl;

import android.content.Context;

import app.appsflyer.AppsFlyerManager;
import callback.ResultCallback;
import app.common.ApiFacade;
import config.AppConfig;
import app.model.ResultBuilder;
import iap.billing.OverseasStoreService;
import sdkcore.SdkFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager implements LoginController {

    private static LoginManager instance;
    /**
     * startLogin sets this and nothing clears it, so ensureLogin starts a login at most once.
     */
    private boolean started = false;
    private UserSession session;
    private AccountApiClient api;
    private Context context;

    /**
     * 获取会话管理实例
     */
    public static LoginController getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private LoginManager(Context context) {
        this.context = context;
    }

    private void uploadConversionInfo() {
        api.uploadConversionInfo(AppsFlyerManager.INSTANCE.getConversionData(), LoginManager::onUploadSuccess, LoginManager::onUploadError);
    }

    private static void onUploadSuccess(JSONObject data) {
    }

    private static void onUploadError(JSONObject data) {
    }


    @Override
    public void setApi(AccountApiClient api) {
        this.api = api;
    }

    @Override
    public void startLogin() {
        started = true;
        // A stored session counts only if its expire time is nonzero; in that case start and
        // success are both logged without a network call.
        if (hasSession()) {
            reportLoginStatus(0);
            reportLoginStatus(1);
            notifyResult(true);
            return;
        }
        ApiFacade.instance.checkGooglePlayServices(this::onPlayServicesResult);
    }

    @Override
    public void ensureLogin() {
        if (!started) {
            startLogin();
        }
    }

    /**
     * 上报登录状态
     *
     * @param status 0-开始,1-成功,2-失败
     */
    private void reportLoginStatus(int status) {
        JSONObject params = new JSONObject();
        try {
            params.put("login_status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            SdkFacade.logEvent("SeaHorseSdk_Login", params);
        }
    }

    private void onLoginSuccess(JSONObject json) throws JSONException {
        reportLoginStatus(1);
        // A missing data field gives "{}" for UserSession to parse.
        String data = json.optString("data", "{}");
        this.session = new UserSession(data);
        // The sync runs before notifyResult so that AppConfig already holds the token when the
        // callback sees success.
        syncSession();
        notifyResult(true);
    }

    private void onPlayServicesResult(boolean success) {
        if (!success) {
            // Only the first attempt reports failure to the callback; retries notify the callback
            // only on success and log failures as events.
            notifyResult(false);
            scheduleRetry();
            return;
        }
        reportLoginStatus(0);
        api.login(this::onLoginSuccess, this::onLoginError);
    }

    private void onLoginError(JSONObject json) {
        reportLoginStatus(2);
        notifyResult(false);
        scheduleRetry();
    }

    private void onRetryPlayServicesResult(boolean success) {
        if (!success) {
            scheduleRetry();
            return;
        }
        reportLoginStatus(0);
        api.login(this::onRetryLoginSuccess, this::onRetryLoginError);
    }

    private void onRetryLoginSuccess(JSONObject json) throws JSONException {
        reportLoginStatus(1);
        String data = json.optString("data", "{}");
        this.session = new UserSession(data);
        syncSession();
        notifyResult(true);
    }

    private void syncSession() {
        if (session != null) {
            AppConfig.instance.setToken(session.getToken());
            // Every successful login, first or retried, uploads the current conversion data; the
            // client skips empty data.
            uploadConversionInfo();
        }
    }

    /**
     * Does nothing when no result callback is set. On success, the session must be non-null.
     */
    private void notifyResult(boolean success) {
        ResultCallback resultCallback = SdkFacade.getResultCallback();
        if (null == resultCallback) {
            return;
        }
        ResultBuilder result = new ResultBuilder();
        if (!success) {
            // Every failure, whether from the Play services check or from the login request,
            // carries this same error text.
            result.setError("ping Google failed");
        } else {
            OverseasStoreService.Companion.getInstance().setNumber(session.getNumber());

            result.setUserId(session.getUserId());
            result.setExpireTime(session.getExpireTime());
            result.setToken(session.getToken());
            result.setAvatar(session.getAvatar());
            result.setEmail(session.getEmail());
        }
        resultCallback.onResult(success, result);
    }

    private void onRetryLoginError(JSONObject json) {
        reportLoginStatus(2);
        scheduleRetry();
    }

    private void scheduleRetry() {
        // The ten-second sleep runs on a new thread so the calling thread is not blocked.
        new Thread(this::retryAfterDelay).start();
    }

    private void retryAfterDelay() {
        try {
            // Each attempt waits ten seconds, and there is no cap on the number of attempts.
            Thread.sleep(10000);
            ApiFacade.instance.checkGooglePlayServices(this::onRetryPlayServicesResult);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean hasSession() {
        return session != null && session.getExpireTime() != 0;
    }

}
