// Stand-in for the ThinkingData SDK's ThinkingAnalyticsSDK: identity, super properties, tracked
// events (super properties with the event's own over them), first events, set-once user properties
// and the auto-track list, all in memory and logged; nothing is sent.
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static boolean trackLog;
    private static ThinkingAnalyticsSDK lastInstance;

    public enum AutoTrackEventType {
        APP_INSTALL,
        APP_START,
        APP_END,
        APP_CRASH
    }

    private final TDConfig config;
    private String distinctId = UUID.randomUUID().toString();
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject userProperties = new JSONObject();
    private final List<JSONObject> trackedEvents = new ArrayList<>();
    private final Set<String> firstCheckIds = new HashSet<>();
    private final List<AutoTrackEventType> autoTrackEventTypes = new ArrayList<>();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public static boolean isTrackLogEnabled() {
        return trackLog;
    }

    /**
     * Every call builds a fresh instance and replaces the last one. ThinkingData's sharedInstance
     * returns the same instance again for a repeated app id.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        lastInstance = new ThinkingAnalyticsSDK(config);
        return lastInstance;
    }

    public static synchronized ThinkingAnalyticsSDK getLastInstance() {
        return lastInstance;
    }

    public synchronized void identify(String id) {
        distinctId = id;
        Log.i(TAG, "identify " + id);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        copy(properties, superProperties, false);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        copy(properties, userProperties, true);
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrackEventTypes.addAll(types);
    }

    /**
     * Events only go into an in-memory list and the log here. ThinkingData queues them for upload
     * to the configured server.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        copy(superProperties, merged, false);
        copy(properties, merged, false);
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName).put("distinct_id", distinctId).put("properties", merged);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        trackedEvents.add(event);
        Log.i(TAG, config.getMode() + " track " + (trackLog ? event.toString() : eventName));
    }

    public synchronized void track(TDFirstEvent event) {
        // An unset first-check id counts as the text "null", so all such events share one slot
        // here, where ThinkingData would use the device id.
        if (!firstCheckIds.add(String.valueOf(event.getFirstCheckId()))) {
            Log.i(TAG, "first event " + event.getEventName() + " already tracked for " + event.getFirstCheckId());
            return;
        }
        track(event.getEventName(), event.getProperties());
    }

    public TDConfig getConfig() {
        return config;
    }

    public synchronized String getDistinctId() {
        return distinctId;
    }

    public synchronized JSONObject getSuperProperties() {
        JSONObject copy = new JSONObject();
        copy(superProperties, copy, false);
        return copy;
    }

    public synchronized JSONObject getUserProperties() {
        JSONObject copy = new JSONObject();
        copy(userProperties, copy, false);
        return copy;
    }

    public synchronized List<JSONObject> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }

    public synchronized List<AutoTrackEventType> getAutoTrackEventTypes() {
        return new ArrayList<>(autoTrackEventTypes);
    }

    private static void copy(JSONObject from, JSONObject to, boolean onlyNew) {
        if (from == null) return;
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!onlyNew || !to.has(key)) to.put(key, from.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
