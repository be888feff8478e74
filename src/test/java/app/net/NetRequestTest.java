package app.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import app.sdk.impl.AccountApiClient;
import app.sdk.impl.AttributionApiClient;
import backend.BackendServer;

import com.telredex.network.R;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {

    private static long count(BackendServer backend, String path) {
        return backend.served.stream().filter(s -> s.path.endsWith(path)).count();
    }

    @Test
    public void failedRequestRetriesItsCountThenGetsNetworkError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = TestBackend.start();
        AttributionApiClient client = new AttributionApiClient(app);
        AtomicReference<JSONObject> failure = new AtomicReference<>();
        backend.failNext(4, 0);
        client.queryConfig(data -> { }, failure::set);
        TestBackend.await(() -> failure.get() != null);
        assertEquals(4, count(backend, "/queryConfig"));
        assertEquals(app.getString(R.string.network_error), failure.get().getString("msg"));

        // A reply with another code is a failure with that reply, not retried.
        failure.set(null);
        backend.failNext(1, 5);
        client.queryConfig(data -> { }, failure::set);
        TestBackend.await(() -> failure.get() != null);
        assertEquals(5, failure.get().getInt("code"));
        assertEquals(5, count(backend, "/queryConfig"));
        backend.stop();
    }

    @Test
    public void encryptedRequestAndReplyRoundTrip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-crypt");
        BackendServer backend = TestBackend.start();
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        new AccountApiClient(app).login(reply::set, data -> { });
        TestBackend.await(() -> reply.get() != null);
        String zone = TimeZone.getDefault().getID();
        // The backend read the encrypted body, and the client read the encrypted reply.
        assertEquals(zone, backend.served.get(backend.served.size() - 1).data.getString("timezone"));
        assertEquals(zone, reply.get().getJSONObject("data").getString("timezone"));
        backend.stop();
    }
}
