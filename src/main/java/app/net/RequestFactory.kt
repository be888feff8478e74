/*
 * Builds the OkHttp POST requests that NetRequest executes. Every request gets newly computed
 * headers: the common device and app parameters plus a timestamp and a signature, encoded into the
 * Authorization header next to a fixed xmC header. The JSON payload is wrapped as {"data": ...}.
 * When encryption is requested, that wrapper is AES-encrypted and sent as a quoted string instead.
 * buildRequest always sends the plain form, while buildEncryptedRequest lets the caller choose.
 */
package app.net

import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.core.app.util.AESUtils
import androidx.core.app.util.EncodeUtils
import app.common.ApiFacade
import app.common.LogUtils
import com.google.gson.Gson
import config.AppConfig
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

class RequestFactory {

    private val logTag = "NetRequest"

    private val gson: Gson by lazy { Gson() }

    /**
     * The headers are rebuilt for each request so the timestamp is current.
     */
    private fun buildHeaders(): Headers = Headers.Builder().also {
        try {
            val jsonObject = buildCommonParams(AppConfig.appContext)
            jsonObject.put("timestamp", System.currentTimeMillis())
            // The signature is computed over the parameters and timestamp before the signature
            // field itself is added, so this order determines what is signed.
            jsonObject.put(
                "signature",
                EncodeUtils.buildSign(jsonObject))
            val authorization = EncodeUtils.aEn4(jsonObject.toString())
            LogUtils.logVerbose(logTag, "请求头加密前: $jsonObject")
            LogUtils.logVerbose(logTag, "请求头加密后: $authorization")
            it.add("xmC", "1")
            it.add("Authorization", authorization)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }.build()

    /**
     * For example, {"a":1} becomes {"data":{"a":1}}, or the quoted ciphertext of that text when
     * encrypted is true. If wrapping or encryption throws, the original unwrapped data is sent,
     * because request is reassigned only after both steps succeed.
     */
    private fun encodeBody(requestData: JSONObject, encrypted: Boolean): String {
        var request = requestData
        val wrapper = JSONObject()
        try {
            wrapper.put("data", requestData)
            if (encrypted) {
                val encode = AESUtils.encrypt(wrapper.toString())
                return StringBuffer().append("\"").append(encode).append("\"").toString()
            }
            request = wrapper
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return request.toString()
    }

    private fun buildRequestBody(requestData: JSONObject, encrypted: Boolean): RequestBody =
        encodeBody(requestData, encrypted).let {
            // Whatever encodeBody returns is sent with a JSON UTF-8 media type, including the
            // quoted ciphertext.
            it.toRequestBody("application/json; charset=utf-8".toMediaType()).also { body ->
                LogUtils.logVerbose(logTag, "RequestData:$it")
            }
        }

    fun buildRequest(url: String, requestData: JSONObject): Request {
        LogUtils.logVerbose(
            logTag,
            "============================")
        LogUtils.logVerbose(logTag, "RequestUrl:$url")
        return Request.Builder()
            .url(url)
            .headers(buildHeaders())
            .post(buildRequestBody(requestData, false))
            .build()
    }

    fun buildEncryptedRequest(
        url: String,
        requestData: JSONObject,
        encrypted: Boolean
    ): Request {
        LogUtils.logVerbose(
            logTag,
            "============================")
        LogUtils.logVerbose(logTag, "RequestUrl:$url")
        return Request.Builder()
            .url(url)
            .headers(buildHeaders())
            .post(buildRequestBody(requestData, encrypted))
            .build()
    }

    /**
     * buildCommonParams also provides the base object for the Authorization header in
     * buildHeaders.
     */
    companion object CommonParams {
        fun buildCommonParams(context: Context): JSONObject {
            val json = JSONObject()
            try {
                json.put("deviceId", ApiFacade.getDeviceId(context))
                json.put("platform", "android")
                json.put("prdId", AppConfig.productId)
                json.put("currentChannel", AppConfig.channel)
                json.put("version", AppConfig.versionName)
                json.put("versionCode", AppConfig.versionCode)
                json.put("appVersion", ApiFacade.getAppVersionName(context))
                json.put("appVersionCode", ApiFacade.getAppVersionCode(context))
                json.put("phone", Build.BRAND)
                json.put("manufacturer", Build.MANUFACTURER)
                json.put("sysVersion", Build.VERSION.RELEASE)
                json.put("pkgName", context.packageName)
                // gaid is added only when an advertising id exists, and userId only when
                // UserSession holds a non-zero id.
                if (!TextUtils.isEmpty(AppConfig.advertisingId)) {
                    json.put("gaid", EncodeUtils.androidSin(AppConfig.advertisingId))
                }
                if (UserSession.hasUserId) json.put("userId", UserSession.userId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return json
        }

        /**
         * Builds a smaller parameter set with lowercase keys that differ from the common
         * parameters.
         */
        fun buildPhoneParams(context: Context): JSONObject {
            val json = JSONObject()
            try {
                json.put("phoneid", ApiFacade.getDeviceId(context))
                json.put("prdid", AppConfig.productId)
                json.put("platform", "android")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }
    }

}
