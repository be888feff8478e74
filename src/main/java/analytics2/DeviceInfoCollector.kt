/*
 * Gathers device, OS, app, screen, channel and locale values into the flat property object that
 * ShenceTracker keeps as its common properties. Most values are written twice, under a $-prefixed
 * key and an xm_-prefixed key. ShenceTracker calls collectDeviceInfo once, when it is built, but
 * calls addNetworkInfo on each upload copy, so network values reflect the time of each send.
 */
package analytics2

import android.content.Context
import android.os.Build
import app.common.ApiFacade
import org.json.JSONObject
import config.AppConfig
import java.util.Locale

object DeviceInfoCollector {

    fun collectDeviceInfo(context: Context, eventReportParams: EventReportParams): JSONObject {
        val properties = JSONObject()
        properties.put("\$os", "Android")
        properties.put("xm_os", "Android")
        // A missing release string becomes UNKNOWN, so both OS version keys are always present.
        val osVersion = if (Build.VERSION.RELEASE == null) "UNKNOWN" else Build.VERSION.RELEASE
        properties.put("\$os_version", osVersion)
        properties.put("xm_os_version", osVersion)
        properties.put("\$manufacturer", ApiFacade.getManufacturer())
        properties.put("xm_manufacturer", ApiFacade.getManufacturer())
        properties.put("\$brand", Build.BRAND)
        val model = Build.MODEL
        if (!model.isNullOrEmpty()) {
            // The trim predicate strips leading and trailing characters at or below a space,
            // covering whitespace and control characters; a null or empty model falls back to
            // UNKNOWN.
            properties.put("\$model", model.trim { it <= ' ' })
            properties.put("xm_model", model.trim { it <= ' ' })
        } else {
            properties.put("\$model", "UNKNOWN")
            properties.put("xm_model", "UNKNOWN")
        }
        properties.put("\$app_version", ApiFacade.getAppVersionName(context))
        properties.put("app_version", ApiFacade.getAppVersionCode(context))
        properties.put("app_version_name", ApiFacade.getAppVersionName(context))
        properties.put("\$screen_width", ApiFacade.getScreenWidth(context))
        properties.put("\$screen_height", ApiFacade.getScreenHeight(context))
        properties.put("xm_screen_width", ApiFacade.getScreenWidth(context))
        properties.put("xm_screen_height", ApiFacade.getScreenHeight(context))
        val deviceId = ApiFacade.getDeviceId(context)
        properties.put("device_id", deviceId)
        properties.put("\$device_id", deviceId)
        properties.put("prd_id", AppConfig.prdId)
        properties.put("sdk_version", AppConfig.sdkVersion)
        properties.put("sdk_version_name", AppConfig.sdkVersionName)
        properties.put("xm_lib", "Android")
        properties.put("xm_lib_version", AppConfig.sdkVersionName)
        properties.put("is_first_day", ApiFacade.isSameDayAsToday(context))
        val country = ApiFacade.getCountryCode(context)
        val language = ApiFacade.getLanguage(context)
        // Country name shown in Chinese, e.g. language en with country US gives the Chinese name
        // for the United States; country keeps the raw code while $country gets this name.
        val formatCountry = Locale(language, country).getDisplayCountry(Locale.CHINA)
        properties.put("country", country)
        properties.put("\$country", formatCountry)
        properties.put("b_channel", eventReportParams.channel)
        properties.put("s_channel", AppConfig.sChannel)
        properties.put("b_channel_name", ApiFacade.getAppName(context))
        return properties
    }

    fun addNetworkInfo(context: Context, jsonObject: JSONObject) {
        val networkTypeName = ApiFacade.getNetworkTypeName(context)
        // The $wifi flag is true only for an exact, case-sensitive WIFI match.
        jsonObject.put("\$wifi", "WIFI" == networkTypeName)
        jsonObject.put("\$network_type", networkTypeName)
        jsonObject.put("xm_network_type", networkTypeName)
    }
}
