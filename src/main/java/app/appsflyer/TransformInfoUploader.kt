/*
 * Sends AppsFlyer conversion data to the account service's upload endpoint after a successful
 * conversion.
 */
package app.appsflyer

import android.content.Context
import app.net.BaseApi
import app.net.NetRequest
import org.json.JSONException
import org.json.JSONObject

class TransformInfoUploader(context: Context) : BaseApi(context) {

    override fun getApiPath() = "/overseas_account_service"

    fun uploadConversionInfo(afData: String) {
        val data = JSONObject()
        // The conversion JSON is placed as a string value under conversionInfo, not as a nested
        // object.
        try {
            data.put("conversionInfo", afData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val request = NetRequest.Builder()
        request.setUrl(getUrl("/api/appsflyer/uploadTransformInfo")).setData(data)
        send(request)
    }
}
