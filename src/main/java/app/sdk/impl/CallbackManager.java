/*
 * An eager singleton with no state: each start call hands the given context to AppsFlyerReporter
 * and asks it to fetch events.
 */
package app.sdk.impl;

import android.content.Context;

/**
 * Started when the attribution config enables callbacks: fetches the pending callback events.
 */
public class CallbackManager {
    private static final CallbackManager instance = new CallbackManager();

    public static CallbackManager getInstance() {
        return instance;
    }

    public void start(Context context) {
        AppsFlyerReporter.getInstance(context).fetchEvents();
    }
}
