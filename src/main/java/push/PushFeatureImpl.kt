/*
 * The single instance is created lazily on first access through Kotlin's synchronised lazy, and
 * the private constructor blocks any other instance. initialize only sets the auto-init flag, so
 * repeat calls change nothing.
 */
package push

import app.common.LogUtils
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Firebase Cloud Messaging push: turns on automatic registration so messages reach
 * SeaHorseMessagingService.
 */
class PushFeatureImpl private constructor() : PushFeature {
    override fun initialize() {
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        LogUtils.logInfo("PushFeature", "Firebase messaging auto init enabled")
    }

    companion object {
        val instance: PushFeatureImpl by lazy { PushFeatureImpl() }
    }
}
