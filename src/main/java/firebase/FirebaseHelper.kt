/*
 * Singleton that keeps the Application and FirebaseConfig passed to init and exposes feature entry
 * points based on them. Every feature is off unless the config has auto-init set and the matching
 * flag on. Before init, the features report disabled and applicationContext throws. When init runs
 * with auto-init set, it requests the FCM registration token and only logs the outcome.
 */
package firebase

import analytics.AnalyticsReporter
import analytics.FirebaseAnalyticsReporter
import android.app.Application
import app.common.LogUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import push.PushFeature
import push.PushFeatureImpl

object FirebaseHelper : FirebaseSupport {
    /**
     * Stays null until init; init may be called again and replaces it.
     */
    private var application: Application? = null
    private var config: FirebaseConfig? = null

    private fun logTokenResult(task: Task<String>) {
        // On failure the exception is logged, and on success the token itself goes to the log.
        val msg = if (!task.isSuccessful) "Fetching FCM registration token failed " + task.exception
        else "Fetching FCM registration token success. token = " + task.result
        LogUtils.logInfo("FirebaseHelper", msg)
    }

    /**
     * False before init, because config is null and isConfigured is false.
     */
    override val isMessagingEnabled: Boolean
        get() = isConfigured && config?.isMessagingEnabled() == true

    override val isAnalyticsEnabled: Boolean
        get() = isConfigured && config?.isAnalyticsEnabled() == true

    override val analyticsFeature: AnalyticsReporter?
        get() = if (isAnalyticsEnabled) FirebaseAnalyticsReporter.instance else null

    override val pushFeature: PushFeature?
        get() = if (isMessagingEnabled) PushFeatureImpl.instance else null

    /**
     * Throws RuntimeException when init has not run.
     */
    val applicationContext: Application
        get() = application ?: throw RuntimeException("Please initialize the Firebase SDK first")

    fun init(application: Application, params: FirebaseConfig) {
        this.application = application
        config = params
        // The token request is asynchronous, so init returns before logTokenResult runs.
        if (isConfigured) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener<String>(FirebaseHelper::logTokenResult))
        }
    }

    /**
     * Auto-init doubles as the master switch for every feature getter above.
     */
    val isConfigured: Boolean
        get() = config?.isAutoInit() ?: false
}
