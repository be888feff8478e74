/*
 * Reports events through the ThinkingData SDK. Construction configures the SDK instance,
 * identifies the user, and registers super properties and set-once user properties. It then
 * enables auto-tracked install, start and end events, plus crash events when requested, and
 * records a first-install event. Every later call goes through the nullable SDK handle, so a call
 * made while the handle is null does nothing.
 */
package analytics2

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.core.app.util.EncodeUtils
import app.common.ApiFacade
import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.TDFirstEvent
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import org.json.JSONObject
import config.AppConfig

class ThinkingDataTracker(application: Application, eventReportParams: EventReportParams) :
    EventTracker {

    private lateinit var applicationContext: Context
    private lateinit var eventReportParams: EventReportParams
    private var thinkingAnalytics: ThinkingAnalyticsSDK? = null

    init {
        initSdk(application, eventReportParams)
    }

    private fun trackFirstInstall() {
        if (ApiFacade.isSimReady(applicationContext)) {
            val event = TDFirstEvent("first_install", JSONObject())
            // The check id joins product id and device id with a dash, e.g. prdId 12 and device id
            // abc give 12-abc; nothing is recorded when the SIM is not ready.
            event.setFirstCheckId(AppConfig.prdId + '-' + ApiFacade.getDeviceId(applicationContext))
            this.thinkingAnalytics?.track(event)
        }
    }

    private fun initSdk(application: Application, eventReportParams: EventReportParams) {
        this.applicationContext = application.applicationContext
        this.eventReportParams = eventReportParams
        val td_config = TDConfig.getInstance(
            applicationContext,
            eventReportParams.channel,
            "https://analytics-receiver.example",
            "free_statistics"
        )
        // When AppConfig.isDebug is set, the SDK's track logging and DEBUG mode are turned on.
        if (AppConfig.isDebug) {
            ThinkingAnalyticsSDK.enableTrackLog(true)
            td_config.setMode(TDConfig.ModeEnum.DEBUG)
        }
        thinkingAnalytics = ThinkingAnalyticsSDK.sharedInstance(td_config)
        // initUserProperties must follow sharedInstance, since identify and the super property
        // calls are skipped while thinkingAnalytics is null.
        initUserProperties()
        setUserOnce(
            CommonPropertyFactory.buildPrdIdProperties(
                applicationContext,
                this.eventReportParams
            )
        )
        val autoTrackList: MutableList<ThinkingAnalyticsSDK.AutoTrackEventType> = ArrayList()
        autoTrackList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL)
        autoTrackList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START)
        autoTrackList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END)
        // APP_CRASH is tracked only when crashTrackingEnabled was set on the params.
        if (this.eventReportParams.crashTrackingEnabled) {
            autoTrackList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH)
        }
        thinkingAnalytics?.enableAutoTrack(autoTrackList)
        trackFirstInstall()
    }

    private fun initUserProperties() {
        thinkingAnalytics?.identify(AppConfig.getDistinctId())
        this.setSuperProperties(
            CommonPropertyFactory.buildBaseProperties(
                applicationContext,
                eventReportParams
            )
        )
        // Registered in the order base set, extra properties, then the Google id property when
        // AppConfig.googleId is neither null nor empty.
        this.eventReportParams.extraProperties?.let { this.setSuperProperties(it) }
        AppConfig.googleId.let { googleId ->
            if (!TextUtils.isEmpty(googleId)) {
                val property = JSONObject()
                property.put("xm_googleId", EncodeUtils.androidSin(googleId))
                this.setSuperProperties(property)
                this.setUserOnce(property)
            }
        }
    }

    override fun track(eventName: String, properties: JSONObject?) {
        // A null properties argument is sent as an empty object.
        this.thinkingAnalytics?.track(eventName, properties ?: JSONObject())
    }

    override fun setSuperProperties(superProperties: JSONObject) {
        this.thinkingAnalytics?.setSuperProperties(superProperties)
    }

    /**
     * Does nothing; start events come from the APP_START auto-tracking enabled in initSdk.
     */
    override fun trackAppStart(fromBackground: Boolean) {
    }

    fun setUserOnce(property: JSONObject) {
        this.thinkingAnalytics?.user_setOnce(property)
    }
}
