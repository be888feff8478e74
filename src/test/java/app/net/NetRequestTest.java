/*
 * Runs AttributionApiClient and AccountApiClient against TestBackend's local BackendServer to pin
 * down the request layer. It checks how many times a request is sent under each kind of failure,
 * what reaches the failure callback, and that the encrypted body and reply decode on both ends.
 * backend.served is one growing log for the whole test, so the request counts are cumulative.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import app.sdk.impl.AccountApiClient;
import app.sdk.impl.AttributionApiClient;
import backend.BackendServer;
import sdkcore.SdkImpl;

import com.telredex.network.R;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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

    /**
     * Counts served requests whose path ends with the given suffix, across every request the
     * backend has served so far.
     */
    private static long count(BackendServer backend, String path) {
        return backend.served.stream().filter(s -> s.path.endsWith(path)).count();
    }

    @Test
    public void failedRequestRetriesItsCountThenGetsNetworkError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = TestBackend.start();
        AttributionApiClient client = new AttributionApiClient(app);
        AtomicReference<JSONObject> failure = new AtomicReference<>();
        // The next four replies fail with code 0. Four sends followed by the network error show
        // that the client makes up to four attempts.
        backend.failNext(4, 0);
        client.queryConfig(data -> { }, failure::set);
        TestBackend.await(() -> failure.get() != null);
        // After four failed attempts, the failure callback receives the network_error string as
        // msg.
        assertEquals(4, count(backend, "/queryConfig"));
        assertEquals(app.getString(R.string.network_error), failure.get().getString("msg"));

        // A reply with another code is a failure with that reply, not retried.
        failure.set(null);
        // Only the next reply carries code 5, and the total goes from 4 to 5, so it was one send
        // with no retry.
        backend.failNext(1, 5);
        client.queryConfig(data -> { }, failure::set);
        TestBackend.await(() -> failure.get() != null);
        assertEquals(5, failure.get().getInt("code"));
        assertEquals(5, count(backend, "/queryConfig"));

        // A server error is retried like a broken reply, then gets the network error.
        failure.set(null);
        // Four replies with status 500 take the count from 5 to 9, again four attempts before the
        // network error.
        backend.failNext(4, 500);
        client.queryConfig(data -> { }, failure::set);
        TestBackend.await(() -> failure.get() != null);
        assertEquals(app.getString(R.string.network_error), failure.get().getString("msg"));
        assertEquals(9, count(backend, "/queryConfig"));
        backend.stop();

        // A reply that is not JSON, such as a proxy's page, gets the network error too.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with an HTML body, so the failure comes from reading the reply
        // rather than from the HTTP status.
        page.createContext("/", ex -> {
            byte[] html = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
        page.start();
        // Setting the app config's custom base URL to this server redirects later requests; port 0
        // above let the system pick a free one.
        SdkImpl.INSTANCE.getConfig().getAppConfig().setCustomBaseUrl("http://127.0.0.1:" + page.getAddress().getPort());
        failure.set(null);
        client.queryConfig(data -> { }, failure::set);
        TestBackend.await(() -> failure.get() != null);
        assertEquals(app.getString(R.string.network_error), failure.get().getString("msg"));
        page.stop(0);
    }

    @Test
    public void encryptedRequestAndReplyRoundTrip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-crypt");
        BackendServer backend = TestBackend.start();
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        new AccountApiClient(app).login(reply::set, data -> { });
        TestBackend.await(() -> reply.get() != null);
        // The client sends the default time zone id, and the reply's data is expected to carry the
        // same id back.
        String zone = TimeZone.getDefault().getID();
        // The backend read the encrypted body, and the client read the encrypted reply.
        assertEquals(zone, backend.served.get(backend.served.size() - 1).data.getString("timezone"));
        assertEquals(zone, reply.get().getJSONObject("data").getString("timezone"));
        backend.stop();
    }
}
