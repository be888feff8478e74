/*
 * Reports events, user properties and app start events to the Shence backend through
 * ShenceService. Values collected once at construction form commonProperties, and super properties
 * are merged into it; each upload sends a fresh copy of it with the event's own keys and current
 * network info. appStartSent, startPending and resumeFromBackground decide whether a cold start is
 * sent once, retried by the next tracked event after failing, or left alone.
 */
package analytics2

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.core.app.util.EncodeUtils
import app.common.ApiFacade
import app.net.NetRequest
import org.json.JSONObject
import config.AppConfig
import app.ActivityHolder

class ShenceTracker(application: Application, eventReportParams: EventReportParams) : EventTracker {

    private lateinit var shenceService: ShenceService
    private lateinit var commonProperties: JSONObject
    private var resumeFromBackground = false
    private lateinit var applicationContext: Context
    private lateinit var eventReportParams: EventReportParams
    /**
     * These fields sit above the init block, so their initial values are set before init runs;
     * declared below it, a start sent during init would be reset to unsent.
     */
    private var appStartSent = false
    private var enabled = true

    // False until an app start upload begins, and cleared again when one fails, so the next
    // tracked event sends it
    private var startPending: Boolean = false

    init {
        init(application, eventReportParams)
    }

    /**
     * Order matters: commonProperties must exist before setSuperProperties merges into it, and
     * shenceService must exist before any upload, since reading an unset lateinit field throws.
     */
    private fun init(application: Application, eventReportParams: EventReportParams) {
        this.applicationContext = application.applicationContext
        this.eventReportParams = eventReportParams
        this.commonProperties = DeviceInfoCollector.collectDeviceInfo(applicationContext, eventReportParams)
        this.shenceService = ShenceService(applicationContext)
        eventReportParams.extraProperties?.let { setSuperProperties(it) }
        AppConfig.googleId.let { googleId ->
            if (!TextUtils.isEmpty(googleId)) {
                val property = JSONObject().apply {
                    put("xm_googleId", EncodeUtils.androidSin(googleId))
                }
                setSuperProperties(property)
                setUserProperties(property)
            }
        }
        // Sent during construction only if an activity is already showing; otherwise the first
        // track call sends it.
        if (!appStartSent && ActivityHolder.currentActivity != null) {
            trackAppStart(false)
        }
    }

    override fun track(eventName: String, properties: JSONObject?) {
        // Before any start upload, or after one failed, startPending is false, so the next event
        // tries a cold start first. Failed resumes from background don't trigger this.
        if (!startPending && !resumeFromBackground) {
            trackAppStart(false)
        }
        if (!enabled) {
            return
        }
        if (properties!!.has("\$device_id")) {
            properties.remove("\$device_id")
        }
        // Parsing the string form yields a separate object, so per-event keys and network info go
        // into the copy rather than commonProperties.
        val uploadProperties = JSONObject(commonProperties.toString())
        ApiFacade.copyJson(properties, uploadProperties)
        DeviceInfoCollector.addNetworkInfo(applicationContext, uploadProperties)
        shenceService.uploadEvent(eventName, uploadProperties, EventSuccessHandler(), EventFailureHandler())
    }

    override fun setSuperProperties(properties: JSONObject) {
        if (properties.has("\$device_id")) {
            properties.remove("\$device_id")
        }
        ApiFacade.copyJson(properties, commonProperties)
    }

    override fun trackAppStart(fromBackground: Boolean) {
        if (!fromBackground) {
            if (appStartSent) {
                return
            }
            appStartSent = true
        }
        resumeFromBackground = fromBackground
        val properties = JSONObject(commonProperties.toString())
        properties.put("\$resume_from_background", fromBackground)
        DeviceInfoCollector.addNetworkInfo(applicationContext, properties)
        // Set before the upload, so track calls made while it is in flight do not send a second
        // start.
        startPending = true

        shenceService.uploadEvent("\$AppStart", properties, AppStartSuccessHandler(), object : NetRequest.FailureListener {
            override fun onFailure(json: JSONObject?) {
                startPending = false
                // Only a failed cold start clears appStartSent so it can be resent; background
                // starts are never blocked by it.
                if (!fromBackground) {
                    appStartSent = false
                }
            }

        })
    }

    fun setUserProperties(property: JSONObject) {
        if (!enabled) {
            return
        }
        shenceService.uploadUserProperty(property, PropertySuccessHandler(), PropertyFailureHandler())
    }
}
