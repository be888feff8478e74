/*
 * Declares what each ad source exposes: readiness, eCPM, its ad format flags and session id, plus
 * calls to show, close, name a scene, attach to a container, register impression listeners and
 * destroy.
 */
package com.ad.provider.core

import android.app.Activity
import android.view.ViewGroup
import com.ad.provider.core.listener.GeekAdImpressionDataListener

abstract class AdSource {

    abstract val adEcpm: Double?

    abstract val isReady: Boolean

    abstract val isInterstitial: Boolean

    abstract val isBanner: Boolean

    abstract val isNative: Boolean

    abstract val isRewardVideo: Boolean

    abstract val sessionId: String

    abstract fun show(activity: Activity)

    abstract fun setClose(close: Boolean)

    abstract fun setSceneName(sceneName: String)

    abstract fun destroy()

    abstract fun addImpressionDataListener(geekAdImpressionDataListener: GeekAdImpressionDataListener)

    abstract fun addViewContainer(container: ViewGroup, layoutParams: ViewGroup.LayoutParams)
}
