/*
 * Runs LoginManager.startLogin against the test backend with an SDK re-initialised to carry a
 * ResultCallback. Logins are refused first and accepted after. The test checks what reaches the
 * callback and the Firebase log, and what ends up in the shared AppConfig and the common request
 * params. It also checks that SdkFacade calls made while its static instance is unset fail with
 * the Please_Init message.
 */
package app.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.provider.Settings;

import app.appsflyer.AppFlyerDataBeans;
import app.model.ResultBuilder;
import app.net.RequestFactory;
import backend.BackendServer;
import callback.ResultCallback;
import config.AppConfig;
import sdkcore.SdkConfig;
import sdkcore.SdkFacade;
import sdkcore.SdkImpl;

import com.telredex.positive_sdk.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import support.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Refused first (status 2, a retry waiting), then a login that hands the session over. */
    @Test
    public void refusedLoginRetriesAndLoginHandsSessionToResultCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-login");
        BackendServer backend = TestBackend.start();
        // CopyOnWriteArrayList, because the callback adds results from SDK threads while the test
        // thread reads them.
        List<ResultBuilder> results = new CopyOnWriteArrayList<>();
        // The app's config sets no ResultCallback: start the SDK as an app that sets one does.
        SdkConfig running = SdkImpl.INSTANCE.getConfig();
        // Every setting is copied from the running config, so only the ResultCallback differs.
        SdkConfig config = new SdkConfig.Builder().setMode(running.getMode()).setAppId(running.getAppId())
                .setChannel(running.getChannel()).setAppKey(running.getAppKey())
                .setSecretKey(running.getSecretKey()).setReportChannel(running.getReportChannel())
                .setAppConfig(running.getAppConfig()).setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, ResultBuilder result) {
                        results.add(result);
                    }

                    @Override
                    public void onDataReceived(AppFlyerDataBeans beans) {
                    }
                }).build();
        // Set before init and startLogin so that the first login attempt is refused.
        backend.refuseLogin = true;
        // The running SdkImpl instance is cleared first, so SdkFacade.init starts from no instance
        // and takes the new config.
        SdkImpl.INSTANCE = null;
        SdkFacade.init(app, config);

        LoginManager.getInstance(app).startLogin();
        // The refusal shows in the Firebase log as a SeaHorseSdk_Login event with login_status 2.
        TestBackend.await(() -> ShadowLog.getLogsForTag("FirebaseAnalyticsApi").stream().anyMatch(l ->
                l.msg.contains("SeaHorseSdk_Login") && l.msg.contains("\"login_status\":2")));
        // Scans every thread's stack for retryAfterDelay to see that a retry is pending.
        TestBackend.await(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getMethodName().equals("retryAfterDelay"))));
        // The callback received the refusal with a non-empty error.
        assertFalse(results.get(0).getError().isEmpty());

        backend.refuseLogin = false;
        // With refusals off, a new startLogin succeeds. The wait looks at the newest result
        // because the pending retry may add results as well.
        LoginManager.getInstance(app).startLogin();
        TestBackend.await(() -> !results.get(results.size() - 1).getToken().isEmpty());
        ResultBuilder session = results.get(results.size() - 1);
        // The token passed to the callback is the one stored in AppConfig, and its user id is what
        // buildCommonParams puts on later requests.
        assertEquals(session.getToken(), AppConfig.INSTANCE.getToken());
        assertEquals(session.getUserId(), RequestFactory.CommonParams.buildCommonParams(app).getLong("userId"));
        backend.stop();
    }

    @Test
    public void callBeforeInitEndsInPleaseInitMessage() throws Exception {
        // The private static instance field is cleared by reflection and restored in finally, so
        // later tests still find an initialised SDK.
        Field instance = SdkFacade.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object running = instance.get(null);
        instance.set(null, null);
        try {
            // With no instance set, getAppKey throws a NullPointerException carrying the
            // SeaHorseSdk_Please_Init string.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SeaHorseSdk_Please_Init),
                    assertThrows(NullPointerException.class, SdkFacade::getAppKey).getMessage());
        } finally {
            instance.set(null, running);
        }
    }
}
