/*
 * Starts the AppsFlyer SDK and turns its conversion callbacks into AppFlyerDataBeans for one
 * BeansListener. When init finds no network and no conversion has ever succeeded, it hands off to
 * NetworkReceiver, which later calls resumeInit to replay init with the stored arguments;
 * otherwise it configures and starts the SDK with a ConversionListener. On success that listener
 * saves the success flag, converts and stores the data, notifies the BeansListener, then reports
 * analytics and uploads the raw map; on failure it reports analytics and notifies with a default
 * bean.
 */
package app.appsflyer

import android.content.Context
import analytics2.TrackerHolder
import app.ActivityHolder
import app.common.ApiFacade
import app.common.LogUtils
import appinfo.EssentialInfo
import app.utils.JsonUtils
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import firebase.FirebaseHelper
import org.json.JSONException
import org.json.JSONObject

object AppsFlyerHelper {

    /**
     * Kept so resumeInit can repeat init with the same arguments once the network returns.
     */
    private var devKey = ""
    private var prdId = ""
    private var listener: BeansListener? = null

    fun resumeInit(applicationContext: Context) {
        val listener = listener
        // Does nothing unless init has run at least once.
        if (listener != null) {
            init(applicationContext, devKey, prdId, listener)
        }
    }

    /**
     * Arguments are saved before the network check so a deferred start can be replayed by
     * resumeInit.
     */
    fun init(applicationContext: Context, devKey: String, prdId: String, listener: BeansListener) {
        this.devKey = devKey
        this.prdId = prdId
        this.listener = listener
        // Once AppFlyerSp.isInitialized is true the SDK starts even offline; only a device that
        // has never had a successful conversion waits for connectivity.
        if (!ApiFacade.isNetworkConnected(applicationContext) && !AppFlyerSp.instance.isInitialized) {
            LogUtils.logError("AppFlyerApi", "AppFlyerNetworkReceiver")
            NetworkReceiver(applicationContext).register()
        } else {
            LogUtils.logError("AppFlyerApi", "initAFSDK")
            val startTime = System.currentTimeMillis()
            // startTime lets the listener log how long the conversion took.
            val conversionListener = ConversionListener(startTime, listener, applicationContext)
            TrackerHolder.getInstance().track("AFStart", JSONObject())
            FirebaseHelper.analyticsFeature?.reportEvent("AFStart", JSONObject())
            AppsFlyerLib.getInstance().setDebugLog(EssentialInfo.isDebugLog)
            AppsFlyerLib.getInstance().init(devKey, conversionListener, applicationContext)
            AppsFlyerLib.getInstance().setCustomerUserId(EssentialInfo.customerUserId)
            val activity = ActivityHolder.currentActivity
            // Prefers the current activity as the start context, falling back to the application
            // context when none is held.
            AppsFlyerLib.getInstance().start(activity ?: applicationContext)
        }
    }

    /**
     * A null map yields the all-default bean (organic, "unknown" channel and media source, "None"
     * campaign) and leaves the stored JSON untouched; a non-null map resets media source and
     * campaign to empty strings unless present.
     */
    fun convertConversionData(context: Context, conversionData: Map<String, Any?>?): AppFlyerDataBeans {
        var tempBeans: AppFlyerDataBeans? = null
        conversionData?.let { data ->
            var isFirstLaunch = false
            var installTime = ""
            var mediaSource = ""
            var campaign = ""
            var adgroup = ""
            var afStatus = "Organic"
            var afChannel = ""
            // Values are stringified with null as ""; unknown keys are only logged. Example:
            // {af_status=Non-organic, media_source=x} gives isOrganic false, mediaSource "x",
            // isFirstLaunch false.
            data.entries.forEach { entry ->
                val value = entry.value?.toString() ?: ""
                LogUtils.logInfo("AppFlyerApi", "conversion_attribute: " + " ${entry.key} = $value")
                when (entry.key) {
                    "af_status" -> afStatus = value
                    "media_source" -> mediaSource = value
                    "campaign" -> campaign = value
                    "install_time" -> installTime = value
                    "is_first_launch" -> isFirstLaunch = value.equals("true", ignoreCase = true)
                    "af_channel" -> afChannel = value
                    "adgroup" -> adgroup = value
                }
            }

            // Serialization failure stores an empty string in place of the previous data.
            val conversionDataJsonStr = try {
                JSONObject(data).toString()
            } catch (t: Throwable) {
                LogUtils.logError("AppFlyerApi", "warning-->" + t)
                ""
            }
            LogUtils.logInfo("AppFlyerApi", "AppsFlyer，conversionDataJsonStr: $conversionDataJsonStr")
            AppFlyerSp.instance.conversionData = conversionDataJsonStr
            tempBeans = AppFlyerDataBeans()
            // A missing af_status keeps "Organic", so the result counts as organic.
            tempBeans!!.isOrganic = afStatus.equals("Organic", ignoreCase = true)
            tempBeans!!.isFirstLaunch = isFirstLaunch
            tempBeans!!.installTime = installTime
            tempBeans!!.mediaSource = mediaSource
            tempBeans!!.campaign = campaign
            tempBeans!!.adgroup = adgroup
            // An empty or missing af_channel keeps the default "unknown" channel.
            if (afChannel.isNotEmpty()) {
                tempBeans!!.channel = afChannel
            }
        }
        return tempBeans ?: AppFlyerDataBeans()
    }

    private class ConversionListener(private val startTime: Long, private val listener: BeansListener,
                                     private val context: Context) : AppsFlyerConversionListener {
        /**
         * Order: the flag is saved before the listener is notified, then analytics and the upload
         * follow.
         */
        override fun onConversionDataSuccess(conversionData: Map<String, Any?>?) {
            LogUtils.logError("AppFlyerApi", "onConversionDataSuccess")
            // The stored flag stops init from waiting for the network on later launches.
            if (!AppFlyerSp.instance.isInitialized) {
                AppFlyerSp.instance.isInitialized = true
            }
            val endTime = System.currentTimeMillis()
            // Integer division truncates: 2500 ms logs as 2s.
            val costTime = (endTime - startTime) / 1000
            LogUtils.logDebug("AppFlyerApi", "the time cost ${costTime}s")
            listener.onDataReceived(convertConversionData(context, conversionData))
            TrackerHolder.getInstance().track("AFSuccess", JSONObject())
            FirebaseHelper.analyticsFeature?.reportEvent("AFSuccess", JSONObject())
            // Uploads the raw map as JSON rather than the converted bean.
            TransformInfoUploader(context).uploadConversionInfo(JsonUtils.toJSONString(conversionData))
        }

        override fun onConversionDataFail(errorMessage: String?) {
            LogUtils.logError("AppFlyerApi", "error onAttributionFailure :  $errorMessage")
            val eventParams = JSONObject()
            try {
                eventParams.put("error_message", errorMessage)
            } catch (e: JSONException) {
                e.printStackTrace()
            } finally {
                TrackerHolder.getInstance().track("AFFail", eventParams)
                FirebaseHelper.analyticsFeature?.reportEvent("AFFail", eventParams)
            }
            // The listener is still notified on failure, with the default organic bean.
            listener.onDataReceived(AppFlyerDataBeans())
        }

        /**
         * Deep-link attribution and its failure are only logged; they never reach the listener.
         */
        override fun onAppOpenAttribution(attributionData: Map<String, String>?) {
            attributionData?.forEach { (key, value) ->
                LogUtils.logDebug("AppFlyerApi", "onAppOpen_attribute: " + "$key = $value")
            }
        }

        override fun onAttributionFailure(errorMessage: String?) {
            LogUtils.logError("AppFlyerApi", "error onAttributionFailure :  $errorMessage")
        }
    }
}
