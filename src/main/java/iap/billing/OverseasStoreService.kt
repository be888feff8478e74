/*
 * Sends purchase requests to the server endpoints below this API path, through getUrl and
 * sendEncrypted from BaseApi. One shared instance is built lazily from the application context.
 * checkTestDevice fills a flag that callers read through getIsTestDevice. verify, claim and
 * deliver each wrap their arguments in a JSON body and hand the caller's listeners to post, so
 * results reach the caller directly.
 */
package iap.billing

import android.content.Context
import appinfo.EssentialInfo
import app.common.LogUtils
import app.net.BaseApi
import app.net.NetRequest
import org.json.JSONObject

class OverseasStoreService(context: Context) : BaseApi(context) {

    override fun getApiPath() : String {
        return "/overseas_store_service";
    }

    companion object {
        /**
         * SYNCHRONIZED lazy means the first access from any thread creates the only instance.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            OverseasStoreService(EssentialInfo.getApplication().applicationContext)
        }
    }

    // 测试 Sandbox
    private var testDevice = false
    /**
     * Reads false until a checkTestDevice response sets it.
     */
    fun getIsTestDevice() = testDevice

    var number = ""

    // ================================ 网络请求 ==========================================================

    fun checkTestDevice() {
        val builder = NetRequest.Builder()
        builder.setUrl(getUrl("/api/purchases/isTestMachine"))
                .setData(JSONObject())

        builder.setSuccessListener(object : NetRequest.SuccessListener {
            override fun onSuccess(json: JSONObject?) {
                // A response of {"data":{"testDevice":true}} gives true; a missing data object or
                // field gives false.
                testDevice = json?.optJSONObject("data")?.optBoolean("testDevice") ?: false
                LogUtils.instance.logWarn("IAP", "Test Device:$testDevice")
            }
        }).setFailureListener (object : NetRequest.FailureListener {
            override fun onFailure(json: JSONObject?) {
                // Failure resets the flag so that an earlier true result does not stay in effect.
                testDevice = false
                LogUtils.instance.logWarn("IAP", "Test Device:$testDevice")
            }
        })

        // Only this request sets a retry count; requests built in post do not.
        builder.setRetryCount(3)
        sendEncrypted(builder, true)
    }

    fun verify(productId: String, purchaseToken: String, type: String,
               successListener: NetRequest.SuccessListener, failureListener: NetRequest.FailureListener) {
        // The three values go into a single JSON object, for example
        // {"productId":"p1","purchaseToken":"t","type":"INAPP"}.
        val data = JSONObject().put("productId", productId).put("purchaseToken", purchaseToken).put("type", type)
        post("/api/purchases/verify", data, successListener, failureListener)
    }

    fun claim(purchaseToken: String,
              successListener: NetRequest.SuccessListener, failureListener: NetRequest.FailureListener) {
        post("/api/purchases/claim", JSONObject().put("purchaseToken", purchaseToken), successListener, failureListener)
    }

    fun deliver(orderId: String,
                successListener: NetRequest.SuccessListener, failureListener: NetRequest.FailureListener) {
        post("/api/purchases/deliver", JSONObject().put("orderId", orderId), successListener, failureListener)
    }

    /**
     * Shared by verify, claim and deliver: it builds the URL from the path and passes the
     * listeners through unchanged.
     */
    private fun post(path: String, data: JSONObject,
                     successListener: NetRequest.SuccessListener, failureListener: NetRequest.FailureListener) {
        val builder = NetRequest.Builder()
        builder.setUrl(getUrl(path))
                .setData(data)
                .setSuccessListener(successListener)
                .setFailureListener(failureListener)
        sendEncrypted(builder, true)
    }
}
