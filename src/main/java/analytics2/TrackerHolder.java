/*
 * Holds one process-wide EventTracker and the ReportChannel it was built for. create builds the
 * tracker once under the class lock, choosing ShenceTracker for SENSOR and ThinkingDataTracker
 * otherwise; later calls return the first tracker and ignore their arguments. getMode and
 * getInstance throw IllegalArgumentException until create has run.
 */
package analytics2;

import android.app.Application;

public class TrackerHolder {

    private static EventTracker tracker = null;
    private static ReportChannel mode;

    public static ReportChannel getMode() {
        if (null == tracker) {
            throw new IllegalArgumentException();
        }
        return mode;
    }

    public static EventTracker getInstance() {
        if (tracker == null) {
            throw new IllegalArgumentException();
        }
        return tracker;
    }

    public static EventTracker create(Application app, ReportChannel channel, EventReportParams params) {
        synchronized (TrackerHolder.class) {
            if (tracker == null) {
                mode = channel;
                tracker = channel == ReportChannel.SENSOR
                        ? new ShenceTracker(app, params)
                        : new ThinkingDataTracker(app, params);
            }
            return tracker;
        }
    }
}
