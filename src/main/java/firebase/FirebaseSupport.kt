package firebase

import analytics.AnalyticsReporter
import push.PushFeature

/**
 * Implementations return null features when the matching flag is off.
 */
interface FirebaseSupport {
    val isEnabled: Boolean
    val isMessagingEnabled: Boolean
    val messagingFeature: AnalyticsReporter?
    val pushFeature: PushFeature?
}
