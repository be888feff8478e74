/*
 * Reads from two sources: the AppSettings passed to configure, and SdkImpl's SdkConfig, which is
 * fetched fresh on every access. configure must run before any settings-backed property is read,
 * because the lateinit fields throw until then. token and the two advertising ids are plain
 * mutable fields set from outside, and AdvertisingIdClient writes them from a background thread.
 */
package config

import android.app.Application
import android.content.Context
import app.common.ApiFacade
import app.net.UserSession
import sdkcore.SdkConfig
import sdkcore.SdkImpl
import settings.AppSettings

/**
 * The SDK's runtime configuration: the settings SdkImpl configures, read together with the app's
 * SdkConfig.
 */
object AppConfig {
    @JvmField
    val instance = this

    lateinit var application: Application
    private lateinit var settings: AppSettings

    fun configure(app: Application, settings: AppSettings) {
        application = app
        this.settings = settings
    }

    /**
     * Not cached, so SdkImpl.INSTANCE must be configured, and the value always reflects its
     * current config.
     */
    private val sdkConfig: SdkConfig get() = SdkImpl.INSTANCE.config

    val appContext: Context get() = application.applicationContext

    /** 0 selects the test host (SdkConfig mode). */
    val environment: Int get() = sdkConfig.mode
    /**
     * Empty unless the app's SdkSettings sets it.
     */
    val customBaseUrl: String get() = sdkConfig.appConfig.customBaseUrl
    val httpDnsAccountId: String get() = sdkConfig.appConfig.httpDnsAccountId

    val prdId: String get() = settings.appId
    val productId: String get() = prdId
    val channel: String get() = sdkConfig.channel
    val sChannel: String get() = sdkConfig.channel
    val sdkVersion: Int get() = settings.sdkVersionCode
    val sdkVersionName: String get() = settings.sdkVersion
    /**
     * The version code and name are the SDK's, taken from settings, not the app's own.
     */
    val versionCode: Int get() = sdkVersion
    val versionName: String get() = sdkVersionName
    val isDebug: Boolean get() = settings.debugMode
    val signKey: String get() = sdkConfig.secretKey

    var token: String = ""
    var advertisingId: String = ""
    var googleId: String = ""

    /**
     * Returns the logged-in user id when one is set, and otherwise the ANDROID_ID, which may be
     * empty.
     */
    fun getDistinctId(): String =
        if (UserSession.hasUserId) UserSession.userId.toString() else ApiFacade.getDeviceId(appContext)
}
