/*
 * Pulls attribution callback config and pending events from AttributionApiClient and forwards each
 * new event to two sinks. start queries the config and starts CallbackManager when the config's
 * callbackFlag is 1. fetchEvents queries events. Each event whose eventId is not already stored in
 * SessionStore is recorded there, sent to the analytics reporter and to AppsFlyer, and then
 * acknowledged to the server.
 */
package app.sdk.impl;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.common.LogUtils;
import iap.billing.OverseasStoreService;
import sdkcore.SdkFacade;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyerReporter {
    private static AppsFlyerReporter instance;
    private AttributionApiClient attributionClient;
    private SessionStore sessionStore;
    private Context context;

    /**
     * Only the first call's context is kept; the argument of any later call is ignored.
     */
    public static AppsFlyerReporter getInstance(Context context) {
        synchronized (AppsFlyerReporter.class) {
            if (instance == null) {
                instance = new AppsFlyerReporter(context);
            }
            return instance;
        }
    }

    private void handleCallbackFlag(AttributionData data) {
        if (data.callbackEnabled) {
            CallbackManager.getInstance().start(context);
        }
    }

    public void reportToAppsFlyer(String eventName, String eventValue) {
        // Test devices skip only this AppsFlyer report; sendEventToAnalytics is a separate call
        // and still runs for them.
        if (OverseasStoreService.Companion.getInstance().getIsTestDevice()) {
            LogUtils.instance.logDebug("Tai_Chi", "This is Test Device, not report AF event");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Both sinks tag the event value with USD as its currency, whatever the event is.
        params.put("af_content", eventValue);
        params.put("af_currency", "USD");
        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
    }

    public void sendEventToAnalytics(String eventName, String eventValue) {
        try {
            JSONObject data = new JSONObject();
            data.put("value", eventValue);
            data.put("currency", "USD");
            SdkFacade.getAnalyticsReporter().reportEvent(eventName, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ackEvent(String eventId) {
        // The client drops an empty ID without sending a request; either result is only logged.
        attributionClient.ackEvent(eventId,
                AppsFlyerReporter::onEventAckSuccess,
                AppsFlyerReporter::onEventAckError);
    }

    private AppsFlyerReporter(Context context) {
        this.context = context;
        this.attributionClient = new AttributionApiClient(context);
        this.sessionStore = SessionStore.getInstance(context);
    }

    /**
     * Failures of the events query are ignored, and nothing is retried here.
     */
    private static void onEventsError(JSONObject data) {
    }

    private static void onEventAckError(JSONObject data) {
        LogUtils.instance.logDebug("Tai_Chi", "TaiChi event ack error!");
    }

    private static void onEventAckSuccess(JSONObject data) {
        LogUtils.instance.logDebug("Tai_Chi", "TaiChi event ack successful!");
    }

    private void processEvents(JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject dataObject = data.optJSONObject("data");
            if (dataObject != null) {
                JSONArray events = dataObject.optJSONArray("events");
                if (events != null) {
                    ArrayList<String> list = sessionStore.getAckedEventIds();
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject event = events.optJSONObject(i);
                        String eventId = event.optString("eventId");
                        if (!list.contains(eventId)) {
                            // The ID is stored before the event is reported, so a later fetch
                            // skips it however the reports and the ack turn out.
                            sessionStore.addAckedEventId(eventId);
                            String eventName = event.optString("event");
                            String eventValue = event.optString("eventValue");
                            sendEventToAnalytics(eventName, eventValue);
                            reportToAppsFlyer(eventName, eventValue);
                            ackEvent(eventId);
                        } else {
                            LogUtils.instance.logDebug("Tai_Chi", "Duplicate eventId");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ConfigCallback {
        void onResult(AttributionData data);
    }

    private static void parseConfig(ConfigCallback callback, JSONObject response) {
        AttributionData data = new AttributionData();
        // A null response or a missing data object still calls back, with the defaults: callbacks
        // off and empty strings.
        if (response != null) {
            JSONObject dataObj = response.optJSONObject("data");
            if (dataObj != null) {
                // Only a callbackFlag of exactly 1 enables callbacks; a missing flag or any other
                // value gives false.
                data.callbackEnabled = dataObj.optInt("callbackFlag") == 1;
                data.mediaSource = dataObj.optString("mediaSource");
                data.promotionPlatform = dataObj.optString("promotionPlatform");
            }
        }
        callback.onResult(data);
    }

    private static void onConfigError(ConfigCallback callback, JSONObject response) {
        // On error the callback still runs, with default data, so handleCallbackFlag does nothing.
        callback.onResult(new AttributionData());
    }

    public void start() {
        requestConfig(this::handleCallbackFlag);
    }

    private void requestConfig(ConfigCallback callback) {
        attributionClient.queryConfig(response -> parseConfig(callback, response),
                response -> onConfigError(callback, response));
    }

    public void fetchEvents() {
        attributionClient.queryEvents(this::processEvents,
                AppsFlyerReporter::onEventsError);
    }
}
