// Stand-in for the IronSource mediation SDK's IronSource facade: keeps the user id and the
// network-state tracking switch it is given.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.util.Log;

public class IronSource {
    private static String userId;
    private static boolean trackNetworkState;

    public static void setUserId(String id) {
        userId = id;
        Log.i("IronSource", "user id " + id);
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static String getUserId() {
        return userId;
    }

    public static boolean isTrackingNetworkState() {
        return trackNetworkState;
    }
}
