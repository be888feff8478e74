// Stand-in for the SDK's backend (account, store, attribution callback and Sensors services): a
// JDK HttpServer on 127.0.0.1 with in-memory state. It reads requests and answers in the
// encodings RequestFactory / NetRequest use, with the key scheme of shadows.ShadowEncodeUtils.
package backend;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shadows.ShadowEncodeUtils;

public class BackendServer {

    /** One served request: its path, decoded Authorization header and decoded body data. */
    public static class Served {
        public final String path;
        public final JSONObject header;
        public final JSONObject data;

        Served(String path, JSONObject header, JSONObject data) {
            this.path = path;
            this.header = header;
            this.data = data;
        }
    }

    public final List<Served> served = new CopyOnWriteArrayList<>();
    public final Set<String> testDevices = ConcurrentHashMap.newKeySet();
    /** Device id to its latest conversion info. */
    public final Map<String, String> conversions = new ConcurrentHashMap<>();
    /** Uploaded Sensors events: {deviceId, eventName, params}. */
    public final List<JSONObject> sensorsEvents = new CopyOnWriteArrayList<>();
    /** Device id to its merged Sensors user properties. */
    public final Map<String, JSONObject> userProperties = new ConcurrentHashMap<>();
    public final List<String> ackedEventIds = new CopyOnWriteArrayList<>();
    public volatile boolean refuseLogin;
    public volatile int callbackFlag = 1;
    public volatile String mediaSource = "";
    public volatile String promotionPlatform = "";

    private final String secret;
    private final HttpServer server;
    private final Map<String, JSONObject> events = new LinkedHashMap<>();
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private long nextId = 1;
    private int failLeft;
    private int failStatus;

    /** Starts on an ephemeral port; secret is the app's configured secret key. */
    public BackendServer(String secret) throws IOException {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The next n requests fail: status 0 breaks the reply (the client's IOException path, which
     * retries), 400 and above answer that HTTP status, anything else answers that code in the body.
     */
    public synchronized void failNext(int n, int status) {
        failLeft = n;
        failStatus = status;
    }

    /** Adds a callback event, served by queryEvents until acked. */
    public synchronized void addEvent(String eventId, String event, String eventValue) {
        JSONObject e = new JSONObject();
        try {
            e.put("eventId", eventId).put("event", event).put("eventValue", eventValue);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        events.put(eventId, e);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        boolean encrypted = body.startsWith("\"");
        JSONObject header = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject reply = new JSONObject();
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String plainAuth = auth == null ? null : ShadowEncodeUtils.crypt(false, auth,
                    ShadowEncodeUtils.headerKeyFor(secret), ShadowEncodeUtils.headerIvFor(secret));
            if (plainAuth != null) header = new JSONObject(plainAuth);
            String plain = encrypted ? ShadowEncodeUtils.crypt(false, body.substring(1, body.length() - 1),
                    ShadowEncodeUtils.keyFor(secret), ShadowEncodeUtils.ivFor(secret)) : body;
            JSONObject wrapper = plain == null || plain.isEmpty() ? null : new JSONObject(plain);
            if (wrapper != null && wrapper.optJSONObject("data") != null) data = wrapper.getJSONObject("data");
            System.out.println("[backend] " + path + " " + data);
            served.add(new Served(path, header, data));
            if (failLeft > 0) {
                failLeft--;
                if (failStatus == 0 || failStatus >= 400) {
                    // A four-digit status line is unparseable: OkHttp fails the call with a
                    // ProtocolException and, unlike a dropped connection, does not retry it itself.
                    ex.sendResponseHeaders(failStatus == 0 ? 1000 : failStatus, -1);
                    ex.close();
                    return;
                }
                reply.put("code", failStatus).put("msg", "failure injected");
            } else if (plain == null || wrapper == null) {
                reply.put("code", 400).put("msg", "undecodable body");
            } else if (plainAuth == null || !ShadowEncodeUtils.signFor(secret, header.optString("prdId"),
                    header.optString("deviceId"), header.optLong("timestamp")).equals(header.optString("signature"))) {
                reply.put("code", 401).put("msg", "bad authorization");
            } else {
                route(path, header.optString("deviceId"), data, reply);
            }
        } catch (JSONException e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        if (!reply.has("code")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String out = reply.toString();
        if (encrypted) {
            out = ShadowEncodeUtils.crypt(true, out, ShadowEncodeUtils.keyFor(secret), ShadowEncodeUtils.ivFor(secret));
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void route(String path, String deviceId, JSONObject in, JSONObject reply) throws JSONException {
        JSONObject out = new JSONObject();
        String error = null;
        switch (path) {
            case "/overseas_account_service/v1/extra/login": {
                JSONObject s = sessions.get(deviceId);
                if (refuseLogin || deviceId.isEmpty()) {
                    error = "login refused";
                } else if (s == null || s.getLong("expireTime") <= System.currentTimeMillis()) {
                    long userId = 100000 + nextId++;
                    s = new JSONObject().put("token", UUID.randomUUID().toString().replace("-", ""))
                            .put("userId", userId)
                            .put("expireTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000)
                            .put("number", String.valueOf(userId * 7 % 100000000))
                            .put("avatar", "").put("email", "")
                            .put("timezone", in.optString("timezone"));
                    sessions.put(deviceId, s);
                }
                out = s;
                break;
            }
            case "/overseas_account_service/api/appsflyer/uploadTransformInfo":
                if (in.optString("conversionInfo").isEmpty()) error = "no conversionInfo";
                else conversions.put(deviceId, in.getString("conversionInfo"));
                break;
            case "/overseas_store_service/api/purchases/isTestMachine":
                out.put("testDevice", testDevices.contains(deviceId));
                break;
            case "/overseas_store_service/api/purchases/verify": {
                String token = in.optString("purchaseToken");
                boolean valid = !in.optString("productId").isEmpty() && BillingClient.isIssuedToken(token);
                JSONObject order = orders.get(token);
                if (valid && order == null) {
                    String orderId = in.optString("orderId", "GPA." + nextId++);
                    order = new JSONObject().put("orderId", orderId).put("productId", in.getString("productId"))
                            .put("purchaseToken", token).put("quantity", in.optInt("quantity", 1))
                            .put("type", in.optString("type")).put("purchaseTime", System.currentTimeMillis());
                    orders.put(token, order);
                }
                out = valid ? new JSONObject(order.toString()) : new JSONObject().put("purchaseToken", token);
                out.put("valid", valid);
                break;
            }
            case "/overseas_store_service/api/purchases/claim": {
                JSONObject order = orders.get(in.optString("purchaseToken"));
                if (order == null) error = "unknown purchase";
                else out = order.put("claimed", true);
                break;
            }
            case "/overseas_store_service/api/purchases/deliver": {
                JSONObject order = null;
                for (JSONObject o : orders.values()) {
                    if (o.getString("orderId").equals(in.optString("orderId"))) order = o;
                }
                if (order == null) error = "unknown order";
                else out.put("orderId", order.getString("orderId")).put("productId", order.put("delivered", true).getString("productId"));
                break;
            }
            case "/overseas_attribution_callback_service/api/cb/queryConfig":
                out.put("callbackFlag", callbackFlag).put("mediaSource", mediaSource)
                        .put("promotionPlatform", promotionPlatform);
                break;
            case "/overseas_attribution_callback_service/api/cb/queryEvents":
                out.put("events", new JSONArray(new ArrayList<>(events.values())));
                break;
            case "/overseas_attribution_callback_service/api/cb/ack":
                if (events.remove(in.optString("eventId")) == null) error = "unknown event";
                else ackedEventIds.add(in.getString("eventId"));
                break;
            case "/overseas_shence_service/api/shence/uploadEvent":
                if (in.optString("eventName").isEmpty()) error = "no eventName";
                else sensorsEvents.add(new JSONObject().put("deviceId", deviceId)
                        .put("eventName", in.getString("eventName")).put("params", in.optJSONObject("params")));
                break;
            case "/overseas_shence_service/api/shence/uploadUserProperty": {
                JSONObject params = in.optJSONObject("params");
                JSONObject props = userProperties.get(deviceId);
                if (props == null && !in.optBoolean("create")) {
                    error = "no such user";
                    break;
                }
                if (props == null) props = new JSONObject();
                for (java.util.Iterator<String> it = params == null ? null : params.keys(); it != null && it.hasNext(); ) {
                    String k = it.next();
                    props.put(k, params.get(k));
                }
                userProperties.put(deviceId, props);
                break;
            }
            default:
                return;
        }
        reply.put("code", error == null ? 0 : 1).put("msg", error == null ? "ok" : error);
        if (error == null) reply.put("data", out);
    }
}
