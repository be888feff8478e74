/*
 * Reads SdkImpl's current activity on every access and never caches it. start falls back to the
 * application, and an intent started from there needs FLAG_ACTIVITY_NEW_TASK.
 */
package app

import android.app.Activity
import android.content.Intent
import sdkcore.SdkImpl

/**
 * The activity the SDK's ActivityTracker follows, and a way to start another from it.
 */
object ActivityHolder {
    val currentActivity: Activity?
        get() = SdkImpl.INSTANCE?.currentActivity

    fun getActivity(): Activity? = currentActivity

    /** Starts from the current activity, or from the application when none is showing. */
    fun start(intent: Intent) {
        (currentActivity ?: SdkImpl.INSTANCE.application).startActivity(intent)
    }
}
