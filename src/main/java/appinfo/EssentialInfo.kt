/*
 * A read-only view onto AppConfig and app.net.UserSession, evaluated on every call, so AppConfig
 * must be configured first. With no user id, both user-id accessors return an empty string.
 */
package appinfo

import android.app.Application
import app.net.UserSession
import config.AppConfig

/**
 * Basic app facts the SDK's parts read: application, product id, user and logging switches.
 */
object EssentialInfo {
    fun getApplication(): Application = AppConfig.application

    fun getPrdId(): String = AppConfig.prdId

    fun getUserId(): String = if (UserSession.hasUserId) UserSession.userId.toString() else ""

    val customerUserId: String get() = getUserId()

    val isDebugLog: Boolean get() = AppConfig.isDebug

    fun isVerboseLogging(): Boolean = AppConfig.isDebug
}
