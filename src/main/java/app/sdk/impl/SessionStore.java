/*
 * A lazily created singleton over the attribution_callback preferences that keeps the acknowledged
 * ids as one comma-joined string. Both methods lock the instance, so the read-modify-write inside
 * an add never interleaves with another call.
 */
package app.sdk.impl;

import android.content.Context;

import app.common.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Persists the ids of attribution callback events already reported, so none is reported twice.
 */
public class SessionStore {
    private static SessionStore instance;
    private final PrefsStore store;

    private SessionStore(Context context) {
        // Uses the application context, so this process-wide singleton never keeps an activity
        // alive.
        store = new PrefsStore(context.getApplicationContext(), "attribution_callback");
    }

    public static synchronized SessionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SessionStore(context);
        }
        return instance;
    }

    public synchronized ArrayList<String> getAckedEventIds() {
        String ids = store.getString("acked_event_ids", "");
        // Splitting an empty string would give one empty id, hence the check. An empty string
        // gives an empty list, and "a,b" gives [a, b].
        return ids.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ids.split(",")));
    }

    public synchronized void addAckedEventId(String eventId) {
        ArrayList<String> ids = getAckedEventIds();
        // There is no duplicate check, so adding the same id twice stores it twice. Ids must not
        // contain commas, or they read back split apart.
        ids.add(eventId);
        store.putString("acked_event_ids", String.join(",", ids));
    }
}
