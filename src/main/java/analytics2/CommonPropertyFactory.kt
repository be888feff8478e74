/*
 * Builds JSON property sets that ThinkingDataTracker registers with its SDK: a base set of
 * identity, channel, version, app and country values, and a set holding only the product id. Each
 * builder catches JSONException, prints it and returns whatever was put before the failure.
 */
package analytics2

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import config.AppConfig
import app.common.ApiFacade

object CommonPropertyFactory {
    fun buildBaseProperties(context: Context, eventReportParams: EventReportParams): JSONObject {
        val baseProperties = JSONObject()
        try {
            baseProperties.apply {
                put("distinct_id", AppConfig.getDistinctId())
                put("b_channel", eventReportParams.channel)
                put("s_channel", AppConfig.sChannel)
                // org.json removes a key when put is given null, so cur_channel, idfa, idfv and
                // receive_time are left out of the result.
                put("cur_channel", null)
                put("idfa", null)
                put("idfv", null)
                put("prd_id", AppConfig.prdId)
                put("sdk_version_name", AppConfig.sdkVersionName)
                put("sdk_version", AppConfig.sdkVersion)
                put("app_version_name", ApiFacade.getAppVersionName(context))
                put("app_version", ApiFacade.getAppVersionCode(context))
                put("app_name", ApiFacade.getAppName(context))
                put("receive_time", null)
                put("country", ApiFacade.getCountryCode(context))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return baseProperties
    }

    /**
     * Holds only prd_id; ThinkingDataTracker passes it to user_setOnce during setup.
     */
    fun buildPrdIdProperties(
        context: Context,
        eventReportParams: EventReportParams
    ): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.apply {
                put("prd_id", AppConfig.prdId)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
