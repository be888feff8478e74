/*
 * Thin wrappers over android.util.Log, one per level. Through instance, Java code calls them as
 * LogUtils.instance, as AdvertisingIdClient does.
 */
package app.common

import android.util.Log

/**
 * SDK log output through android.util.Log.
 */
object LogUtils {
    @JvmField
    val instance = this

    fun logVerbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun logDebug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun logInfo(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun logWarn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun logError(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
