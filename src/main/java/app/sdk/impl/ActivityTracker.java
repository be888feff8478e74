package app.sdk.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import sdkcore.SdkFacade;

/**
 * The Class ActivityTracker. Tracker for activity lifecycle callbacks.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private WeakReference<Activity> activityRef = null;
    private int startedCount = 0;
    private boolean wasBackgrounded = false;
    private boolean firstLaunch = true;

    /**
     * Holds only a weak reference, so a finished activity can still be collected. Clearing a
     * different activity lets the null check below replace it.
     */
    private void trackActivity(Activity activity) {
        if (activityRef != null && activityRef.get() != activity) {
            activityRef.clear();
        }
        if ((activityRef == null || activityRef.get() == null)) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Get current Activity
     *
     * @return The Activity
     */
    public Activity getCurrentActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Event handler onActivityCreated.
     *
     * @param activity           The activity that was created.
     * @param savedInstanceState The bundle with instance data.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the first created activity reports a start with false; later returns from
        // background report true in onActivityStarted.
        if (firstLaunch) {
            firstLaunch = false;
            SdkFacade.getEventTracker().trackAppStart(false);
        }
        trackActivity(activity);
    }

    /**
     * Event handler onActivityDestroyed.
     *
     * @param activity The activity that was destroyed.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the held activity is the destroyed one, so a newer activity stays
        // tracked.
        if (activityRef != null && activityRef.get() == activity) {
            activityRef.clear();
        }
    }

    /**
     * Event handler onActivityPaused.
     *
     * @param activity The activity that was paused.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Event handler onActivityResumed.
     *
     * @param activity The activity that was resumed.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        trackActivity(activity);
    }

    /**
     * Event handler onActivitySaveInstanceState.
     *
     * @param activity The activity that was saved.
     * @param outState The bundle for the state.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Event handler onActivityStarted.
     *
     * @param activity The activity that was started.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        trackActivity(activity);
        startedCount++;
        // The count reaching 1 after a stop brought it to 0 is a return to the foreground. The
        // first launch never reports here.
        if (startedCount == 1) {
            if (wasBackgrounded) {
                wasBackgrounded = false;
                SdkFacade.getEventTracker().trackAppStart(true);
            }
        }
    }

    /**
     * Event handler onActivityStopped.
     *
     * @param activity The activity that was stopped.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // Zero started activities means the app is in the background.
        startedCount--;
        if (startedCount == 0) {
            wasBackgrounded = true;
        }
    }
}
