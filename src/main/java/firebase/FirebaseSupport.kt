/*
 * Contract for asking which Firebase-backed features are on and getting their entry points.
 */
package firebase

import analytics.AnalyticsReporter
import push.PushFeature

interface FirebaseSupport {
    val isMessagingEnabled: Boolean
    val isAnalyticsEnabled: Boolean
    val analyticsFeature: AnalyticsReporter?
    val pushFeature: PushFeature?
}
